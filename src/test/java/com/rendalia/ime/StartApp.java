/*
 * Walks the app under Robolectric with native graphics, from the splash screen to the main screen,
 * then the custom-skin screen and settings. Each step builds the activity that the previous one
 * started and idles the main looper. It then prints the visible texts of that activity's window
 * and saves a PNG of it.
 */
package com.rendalia.ime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import skinserver.SkinServer;
import unnamed.PrefUtils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher intent, with the stubs/ skin server, and prints each screen.
 * Run: mvn -q test -Dtest=StartApp (screenshots go to target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SkinServer server = new SkinServer();
        // Set before the splash is built, so it is in place from the first screen; the port comes
        // from server.start(0).
        PrefUtils.putString("skin_server_url", "http://127.0.0.1:" + server.start(0));
        Intent launch = MainApp.getInstance().getPackageManager().getLaunchIntentForPackage(MainApp.getInstance().getPackageName());
        Activity splash = show(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get());
        // Moves the looper clock on five seconds so that delayed work posted by the splash runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("5 s later, splash finishing: " + splash.isFinishing());
        // next needs the splash to have started an activity; without one, the intent is null and
        // the call fails.
        Activity main = show(next(splash));
        // Both buttons are clicked on the main activity, and each next call reads the activity
        // that click started.
        main.findViewById(R.id.btn_custom_skin).performClick();
        show(next(main));
        main.findViewById(R.id.btn_settings).performClick();
        show(next(main));
        server.stop();
    }

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the started component by name, so any activity class can be built with the same
        // intent and its extras.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Activity show(Activity activity) throws Exception {
        // Idling first lets layout and posted work finish before the view tree is read.
        shadowOf(getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The decor view needs a non-zero size after setup, because createBitmap throws for a
        // width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity class, so a second visit to the same class overwrites its
        // screenshot.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
        return activity;
    }

    static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views that hold text are printed, indented under the activity name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Fades an attached activity's content view from transparent to opaque over 600 ms. attach must be
 * called before start; start does nothing when no activity is held or the activity has been
 * collected.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

public class SplashController {
    private static final long FADE_IN_MS = 600;
    private static final SplashController sInstance = new SplashController();
    /**
     * Weak, so the shared instance does not keep a finished activity alive; it stays empty until
     * attach.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static SplashController getInstance() {
        return sInstance;
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Fades the attached splash's content in. */
    public void start() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(FADE_IN_MS);
    }
}

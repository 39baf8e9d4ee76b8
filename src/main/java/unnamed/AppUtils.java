package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.rendalia.ime.MainApp;

import java.io.File;

public class AppUtils {

    /** Sends the broadcast from the handler's thread. */
    public static void sendBroadcast(final Context context, Handler handler, Bundle extras, String action) {
        final Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    public static File getDownloadDir() {
        File dir = MainApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(MainApp.getInstance().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }

    public static void logException(Throwable e) {
        Log.w("AppUtils", e);
    }
}

/*
 * Asks only for the permissions an activity lacks and routes the outcome to a callback keyed by
 * request code. The activity must forward its permission result here so the stored callback is
 * found, removed and told granted or denied. Callbacks are held statically until that result
 * arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public interface Callback {
        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }

    private static final SparseArray<Callback> pending = new SparseArray<>();

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, Callback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When nothing is missing the callback runs at once, before this method returns.
            callback.onGranted(requestCode);
            return;
        }
        // A new request with the same code replaces the callback still waiting.
        pending.put(requestCode, callback);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty result array counts as denied; otherwise every single result must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(requestCode);
        } else {
            callback.onDenied(requestCode);
        }
    }
}

/*
 * Shared permission arrays; the camera set requests only the camera permission.
 */
package unnamed;

import android.Manifest;

public class Permissions {
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
}

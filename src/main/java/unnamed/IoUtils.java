/*
 * Closes a resource if present, ignoring any exception the close throws.
 */
package unnamed;

import java.io.Closeable;

public class IoUtils {

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }
}

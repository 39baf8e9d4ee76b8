/*
 * Null-tolerant text helpers, plus a reader that collects a whole stream into one string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Compares contents, so a String and a StringBuilder with the same text are equal; two
        // nulls are equal, but one null is not.
        return a == b || (a != null && b != null && a.toString().equals(b.toString()));
    }

    public static String valueOf(Object o) {
        // Keeps null as null instead of turning it into the text "null".
        return o == null ? null : String.valueOf(o);
    }

    public static String valueOf(long l) {
        return String.valueOf(l);
    }

    public static String readString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops at -1 and also on a read of 0; the stream is left open for the caller.
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(charset);
    }
}

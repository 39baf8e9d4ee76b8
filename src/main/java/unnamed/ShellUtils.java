package unnamed;

public class ShellUtils {

    /** Runs cmd through sh -c (su -c when root); returns the exit code, -1 when it could not run. */
    public static int exec(String cmd, boolean root) {
        try {
            Process p = Runtime.getRuntime().exec(new String[] {root ? "su" : "sh", "-c", cmd});
            return p.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}

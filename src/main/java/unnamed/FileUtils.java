package unnamed;

import java.io.File;

public class FileUtils {

    public static boolean delete(File file) {
        return file != null && file.delete();
    }
}

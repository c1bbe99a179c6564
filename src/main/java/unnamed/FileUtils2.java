package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2 {

    /**
     * Writes data to file, replacing its content and creating missing parent directories.
     */
    public static void writeBytes(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }
}

/*
 * Extracts each zip entry into a target directory, creating parent directories as needed and
 * replacing existing files. Entries that would resolve outside the target are skipped. Other files
 * already in the target are left in place.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * 文件解压
     * <p>
     * 不会清空原 unzipFilePath 目录
     */
    public static void unzip(String zipFilePath, String unzipFilePath) throws IOException {
        if (TextUtils.isEmpty(zipFilePath)) {
            throw new InvalidParameterException("zipFilePath and unzipFilePath cant be empty!");
        }
        File zipFile = new File(zipFilePath);
        File unzipFile = new File(unzipFilePath);
        String zipFileName = unzipFile.getAbsolutePath();
        if (!unzipFile.exists() || !unzipFile.isDirectory()) {
            unzipFile.mkdirs();
        }
        // A single 1 KB buffer is reused for every entry.
        byte[] buffer = new byte[1024];
        try (ZipFile zf = new ZipFile(zipFile);) {
            Enumeration entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                // For example, target /data/out with entry "a/b.txt" gives "/data/out/a/b.txt".
                String path = zipFileName + File.separator + ze.getName();
                // 跳过会解压到目标目录之外的条目
                if (!new File(path).getCanonicalPath().startsWith(unzipFile.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // For "a/b.txt" this gives "/data/out/a". For a directory entry "a/" the path ends
                // with the separator, so it also gives "/data/out/a".
                String dirs = path.lastIndexOf(File.separator) != -1 ?
                        path.substring(0, path.lastIndexOf(File.separator)) : "";
                File dirPath = new File(dirs);
                if (!dirPath.exists() || !dirPath.isDirectory()) {
                    dirPath.mkdirs();
                }
                // 目录条目已由上面的 mkdirs 创建
                if (ze.isDirectory()) {
                    continue;
                }
                File file = new File(path);
                // A file already at the path is replaced by the entry's content.
                if (file.exists()) {
                    file.delete();
                }
                // Both streams are closed after each entry. The ZipFile is closed when the outer
                // try exits, even on an exception.
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                     InputStream in = new BufferedInputStream(zf.getInputStream(ze));) {
                    int len;
                    while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            }
        }
    }
}

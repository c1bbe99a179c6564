/*
 * Static file helpers: reading and writing whole files behind an external storage check, saving a
 * bitmap as an image file, downloading an image and saving it, zipping files, reading asset text,
 * copying files, and keeping two string settings in the "test" SharedPreferences file. Most
 * methods catch their own exceptions and report failure as a null or false result after logging;
 * the zip methods instead throw IOException to the caller. downloadImage builds on downloadBitmap,
 * and both preference pairs share one preferences file under different keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件处理工具类
 */
public class FileUtils {

    private static String dirPath = null;
    private static String filePath = null;
    private static String tempPath = null;
    private static String cachePath = null;
    private static String backupPath = null;

    private static int maxFileSize = 200 * 1024 * 1024;


    /**
     * 从文件中读取bytes[]
     *
     * @param filePath
     * @return
     */
    public static byte[] readFileBytes(String filePath) {
        ByteArrayOutputStream baos = null;
        byte[] readData = null;
        try {
            File file = new File(filePath);
            // The check does not look at the path, so null is returned whenever external storage
            // is not mounted, even for a file stored elsewhere.
            if (!isExternalStorageMounted()) {
                return readData;
            }
            if (!file.exists()) {
                return readData;
            } else {
                // A byte array cannot hold more than Integer.MAX_VALUE (2147483647) bytes, so
                // larger files give null instead of being read.
                if (file.length() > 2147483647L) {
                    return readData;
                }
            }

            FileInputStream fis = new FileInputStream(filePath);
            baos = new ByteArrayOutputStream(1024);
            // Copies in 1024-byte chunks until read returns -1; the output buffer grows as needed,
            // so the result holds exactly the file's bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            readData = baos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ignored) {
            }
        }
        return readData;
    }

    /**
     * 将数据保存到文件中
     *
     * @param filePath
     * @param data
     * @param createIfMissing 文件不存在时是否创建
     */
    public static boolean writeFileBytes(String filePath, byte[] data, boolean createIfMissing) {
        // Existing content is always replaced, because the stream is opened without append mode;
        // createIfMissing only decides whether a missing file may be created.
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            if (!isExternalStorageMounted()) {
                return false;
            }
            // When createIfMissing is true but the parent directory already exists, no file is
            // created here; opening the FileOutputStream below creates it.
            if (!file.exists()) {
                if (!createIfMissing) {
                    return false;
                } else {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                        file.createNewFile();
                    }
                }
            }
            fos = new FileOutputStream(filePath);
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
                // 关闭失败视为写入失败
                return false;
            }
        }
        return true;
    }

    /**
     * SD卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        try {
            // Only MEDIA_MOUNTED counts as available; a read-only or any other state, or an
            // exception, gives false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mExternalStorageAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mExternalStorageAvailable;
    }


    /**
     * Writes the bitmap as PNG to the given path, replacing any existing file; a failure to create
     * the file is only logged, and opening the stream then decides the result. Returns true when
     * compress, flush and close finish without throwing.
     */
    public static boolean saveBitmap(Bitmap liquidImage, String brush) {

        Log.d("Com", "start save");
        String path = brush;
        File fZoomPath = new File(path);
        if (fZoomPath.exists()) {
            fZoomPath.delete();
        }
        try {
            fZoomPath.createNewFile();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Com", "createNewFile() e:" + e1.getMessage());
        }

        boolean result;

        try {
            FileOutputStream out = new FileOutputStream(fZoomPath);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            liquidImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            Log.d("Com", "save e:" + e.getMessage());
        }
        return result;
    }

    /**
     * 压缩文件
     *
     * @param file
     * @param zos
     * @throws IOException
     */
    public static void addFileToZip(File file, ZipOutputStream zos) throws IOException {

        byte[] buffer = new byte[1024];
        BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), 1024);
        try {
            // Entries are named by the file's bare name with no directory, so two files with the
            // same name in one archive make putNextEntry throw ZipException.
            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);
            int count;
            while ((count = origin.read(buffer)) != -1) {
                zos.write(buffer, 0, count);
            }
        } finally {
            origin.close();
        }

        // Only the input file is closed here; the zip stream stays open for further entries, and
        // its owner, such as zipFiles, closes it.
        zos.flush();
        zos.closeEntry();
    }

    /**
     * 压缩文件
     *
     * @param files
     * @param zipFile
     * @throws IOException
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        // The archive at zipFile is created or overwritten, and the finally block closes it even
        // when adding a file throws.
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1024));
        try {
            for (File file : files) {
                addFileToZip(file, zos);
            }
        } finally {
            zos.close();
        }
    }

    /**
     * 根据url下载bitmap
     *
     * @param httpurl
     * @return
     */
    public static Bitmap downloadBitmap(String httpurl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(httpurl);
            // decodeStream returns null for data it cannot decode, and any exception also leaves
            // the result null.
            InputStream input = url.openStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            Log.d("loaderr", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 下载图片并且保存
     *
     * @param imgUrl
     * @return
     */
    public static boolean downloadImage(String imgUrl, String fileName) {
        // Replaces the target with an empty file before downloading, then writes the decoded image
        // as JPEG at quality 100; result turns true only after compress and flush finish, and
        // stays false if the image cannot be fetched or decoded.
        String path = fileName;
        File fZoomPath = new File(path);
        if (fZoomPath.exists()) {
            fZoomPath.delete();
        }
        try {
            fZoomPath.createNewFile();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("loaderr", e1.getMessage());
        }

        boolean result = false;
        FileOutputStream fos = null;
        try {
            Bitmap liquidImage = downloadBitmap(imgUrl);
            if (liquidImage == null) {
                return result;
            }
            fos = new FileOutputStream(fZoomPath);
            liquidImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            result = true;
        } catch (Exception e) {
            Log.d("getHttpBitmap loaderr", e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String readAssetText(Context context, String filename) {
        InputStream is = null;
        String string = null;
        try {
            is = context.getResources().getAssets().open(filename);
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder readString = new StringBuilder();
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with no separator: an asset
                // holding "a", a newline and "b" gives "ab".
                readString.append(data);
            }
            string = readString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Null when the asset cannot be opened or read.
        return string;
    }

    public static void setChannelId(Context context, String value) {
        // channelId and confvel share the private "test" preferences file; commit writes
        // synchronously before returning.
        SharedPreferences.Editor prefs = context.getSharedPreferences("test",
                Context.MODE_PRIVATE).edit();
        prefs.putString("channelId", value);
        prefs.commit();
    }

    public static String getChannelId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("test",
                Context.MODE_PRIVATE);
        // An unset channel id reads as the empty string.
        return prefs.getString("channelId", "");
    }


    public static void setConfValue(Context context, String value) {
        String temp = "0";
        // Null or empty input is stored as "0".
        if (!TextUtils.isEmpty(value)) {
            temp = value;
        }
        SharedPreferences.Editor prefs = context.getSharedPreferences("test",
                Context.MODE_PRIVATE).edit();
        prefs.putString("confvel", temp);
        prefs.commit();
    }


    public static String getConfValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("test",
                Context.MODE_PRIVATE);
        String value = prefs.getString("confvel", "0");
        String temp = "0";
        // Both a missing key and a stored empty string read as "0".
        if (!TextUtils.isEmpty(value)) {
            temp = value;
        }

        return temp;
    }

    /**
     * Copies byte for byte into toFile, creating or truncating it; the result is true only when
     * the whole copy ran without an exception, and errors while closing either stream are logged
     * without changing it.
     */
    public static boolean copyFile(String fromFile, String toFile) {
        boolean result = false;
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte[] bt = new byte[1024];
            int c;
            // With a 1024-byte buffer read never returns 0, so > 0 stops at the same point as !=
            // -1.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            try {
                if (fosfrom != null) {
                    fosfrom.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fosto != null) {
                    fosto.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

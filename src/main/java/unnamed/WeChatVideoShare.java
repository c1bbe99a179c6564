package unnamed;

import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * WeChat takes no video from other apps for its Moments, so the video and its cover are put in the
 * public camera folder, where WeChat's own picker finds them once WeChat is opened.
 */
public class WeChatVideoShare {

    public static void shareFromWeChat(String videoPath, String coverPath) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        List<String> copies = new ArrayList<>();
        for (String path : new String[]{videoPath, coverPath}) {
            if (path != null) {
                String target = new File(dir, new File(path).getName()).getAbsolutePath();
                if (FileUtils.copyFile(path, target)) {
                    copies.add(target);
                }
            }
        }
        MediaScannerConnection.scanFile(AppUtils.getApplication(), copies.toArray(new String[0]), null, null);
    }
}

package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Downloads a work's resource zip into targetDir and unpacks it beside, into targetDir + the zip's
 * base name (e.g. ".../res123.zip" into targetDir + "res123").
 */
public class ResourceUnzipTask extends NetworkUtils.FileDownloadTask {
    private final String url;
    private final String zipPath;
    private final String unzipPath;

    public ResourceUnzipTask(String url, String targetDir, Context context) {
        super(targetDir + url.substring(url.lastIndexOf("/") + 1), null);
        this.url = url;
        this.zipPath = targetDir + url.substring(url.lastIndexOf("/") + 1);
        this.unzipPath = zipPath.substring(0, zipPath.lastIndexOf("."));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (!super.doInBackground(url)) {
            return false;
        }
        try {
            new File(unzipPath).mkdirs();
            ZipUtils.unzip(zipPath, unzipPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

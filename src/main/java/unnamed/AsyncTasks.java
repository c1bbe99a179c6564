/*
 * Three AsyncTask subclasses, each doing its work in doInBackground and handing the result back on
 * the UI thread. Each routes both steps through protected hooks (runTask and finishTask,
 * saveToPath and onSaved, downloadFile and onDownloaded), so a subclass changes behavior by
 * overriding a hook rather than the AsyncTask methods. The file tasks delegate the real I/O to
 * FileUtils and report failure as a null File.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

public class AsyncTasks {

    public static class ProgressTask extends AsyncTask<String, Integer, String> {
        private TaskCallback callback;

        public ProgressTask(TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.callback.onFinish();
        }

        @Override
        protected String doInBackground(String... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(String s) {
            finishTask(s);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected String runTask(String... params) {
            // Reads text only when exactly one argument is passed to execute; zero or several
            // arguments give null without calling the callback.
            return params.length == 1 ? this.callback.readText(params[0]) : null;
        }

        protected void finishTask(String s) {
            super.onPostExecute(s);
            this.callback.onStart();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first published value reaches the callback, so publishProgress must be
            // given at least one value or this throws ArrayIndexOutOfBoundsException.
            this.callback.onProgress(values[0]);
        }
    }

    public static class BitmapSaveTask extends AsyncTask<String, Void, File> {

        private final Bitmap bitmap;

        public BitmapSaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected File doInBackground(String... params) {
            return saveToPath(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onSaved(file);
        }

        /**
         * Returns the saved file, or null when saveBitmap reports a failure; at least one path is
         * required.
         */
        protected File saveToPath(String... path) {
            // Paths after the first are ignored.
            String filePath = path[0];
            try {
                if (FileUtils.saveBitmap(bitmap, filePath)) {
                    return new File(filePath);
                }
            } catch (Exception e) {
            }
            // Reached both when saveBitmap returns false and when it throws, so callers cannot
            // tell the two apart.
            return null;
        }

        /**
         * Runs on the UI thread with the saved file or null, and does nothing unless overridden.
         */
        protected void onSaved(File file) {
        }
    }

    public static class ImageDownloadTask extends AsyncTask<String, Void, File> {

        private final String savePath;

        public ImageDownloadTask(String savePath) {
            this.savePath = savePath;
        }

        @Override
        protected File doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onDownloaded(file);
        }

        protected File downloadFile(String... path) {
            String imageUrl = path[0];
            try {
                // The execute argument is used as the image URL and the constructor value as the
                // output file path, which is returned when the download succeeds.
                if (FileUtils.downloadImage(imageUrl, savePath)) {
                    return new File(savePath);
                }
            } catch (Exception e) {
            }
            return null;
        }

        protected void onDownloaded(File file) {
        }
    }
}

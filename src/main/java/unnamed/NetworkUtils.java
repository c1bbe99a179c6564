/*
 * Performs blocking HTTP GET and JSON POST calls and file downloads, and wraps them in AsyncTasks
 * that report to a ResultCallback. readUrl and postJson run on the calling thread, read the whole
 * body into one string and return null on any exception. HttpGetTask and HttpPostTask call these
 * in the background and turn an empty result into onError. ImageDownloadTask and FileDownloadTask
 * save a URL to a path, publishing the running byte count. Each task calls onStart before the work
 * and, after onResult or onError, calls onFinish. Request headers come from static AppConfig and
 * VBGApplication fields.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.mea.vbgvideo.VBGApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Common network helper for user-level http task.
 */
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Blocking GET that joins every body line into one string. Must not run on the main thread,
     * which is why HttpGetTask calls it from doInBackground.
     */
    public static String readUrl(String urlString) {

        BufferedReader reader = null;
        StringBuilder builer = new StringBuilder();
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(true);
            inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String str = null;
            // readLine drops line terminators and lines are appended with no separator, so a
            // two-line body "a" and "b" comes back as "ab".
            while ((str = reader.readLine()) != null) {
                builer.append(str);
            }
        } catch (Exception e) {
            if (AppConfig.isDebug) Log.d(TAG, "loginWeiXin LoadTask e:" + e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builer.toString();
    }

    /**
     * Blocking POST of a JSON string that returns the response body with line breaks removed, or
     * null on any exception.
     */
    public static String postJson(String urlString, String json) {
        BufferedReader reader = null;
        StringBuilder builer = new StringBuilder();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setAllowUserInteraction(true);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // Device and app identifiers go out as custom headers on every POST. Each value is
            // read from static config at call time.
            connection.addRequestProperty("channelid", AppConfig.yingyongbaoChannel);
            connection.addRequestProperty("productId", AppConfig.productId);
            connection.addRequestProperty("osid", "1");
            connection.addRequestProperty("imei", AppConfig.imei);
            connection.addRequestProperty("imsi", AppConfig.imsi);
            connection.addRequestProperty("mac", AppConfig.mac);
            connection.addRequestProperty("apn", AppConfig.apn);
            connection.addRequestProperty("adid", "");
            connection.addRequestProperty("version", VBGApplication.appVersion);

            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "application/json");
            // Content-Length is the byte count of json in the platform default charset, and the
            // same getBytes call supplies the bytes written below. The two therefore match, for
            // example 5 for "{\"a\"}".
            connection.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length));
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

            outputStream = connection.getOutputStream();
            outputStream.write(json.getBytes());
            outputStream.flush();

            // HttpURLConnection throws an IOException here for an error status such as 404 or 500.
            // That lands in the catch, so the method returns null rather than the error body.
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String str = null;
            while ((str = reader.readLine()) != null) {
                builer.append(str);
            }
            if (AppConfig.isDebug) Log.d(TAG, "builer:" + builer.toString());
            return builer.toString();
        } catch (Exception e) {
            if (AppConfig.isDebug) Log.d(TAG, "loginWeiXin LoadTask e:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception. A successful exchange returns inside the try block.
        return null;
    }

    /**
     * Builds a new task on each call, because an AsyncTask instance can be executed only once. The
     * listener's methods then run on the main thread.
     */
    public static void postJsonAsync(String url, String json, ResultCallback listener) {
        HttpPostTask task = new HttpPostTask(json, listener);
        task.execute(url);
    }


    /**
     * Same pattern as postJsonAsync, using readUrl for a GET.
     */
    public static void getAsync(String url, ResultCallback listener) {
        HttpGetTask task = new HttpGetTask(listener);
        task.execute(url);
    }


    /**
     * Runs readUrl off the main thread and delivers the outcome to the listener on the main
     * thread.
     */
    static class HttpGetTask extends AsyncTask<String, Integer, String> {

        private ResultCallback listener;

        public HttpGetTask(ResultCallback httpListener) {
            this.listener = httpListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so onStart is always the first
            // callback.
            listener.onStart();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetworkUtils.readUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Both null (a failure) and an empty body count as errors with code 1. A non-empty
            // body goes to onResult with code 0. onFinish follows either way.
            if (TextUtils.isEmpty(response)) {
                listener.onError(1, "null", new Throwable("null"));
                listener.onFinish();
            } else {
                listener.onResult(0, response);
                listener.onFinish();
            }
        }
    }


    /**
     * POST counterpart of HttpGetTask. The body is fixed at construction and the URL comes from
     * execute.
     */
    static class HttpPostTask extends AsyncTask<String, Integer, String> {
        private String body;
        private ResultCallback listener;

        public HttpPostTask(String json, ResultCallback httpListener) {
            this.body = json;
            this.listener = httpListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetworkUtils.postJson(params[0], body);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (TextUtils.isEmpty(response)) {
                listener.onError(1, "null", new Throwable("null"));
                listener.onFinish();
            } else {
                listener.onResult(0, response);
                listener.onFinish();
            }
        }
    }


    /*****
     * Download files with progress indicators.
     *****/
    public static class ImageDownloadTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Destination path. The file is created if missing, and FileOutputStream truncates it
         * before writing.
         */
        private String filePath;
        /**
         * Set in doInBackground and read in onProgressUpdate on the main thread. It is -1 when the
         * server sends no content length.
         */
        private int totalSize;
        private ResultCallback listener;

        public ImageDownloadTask(String path, ResultCallback httpListener) {
            this.filePath = path;
            this.listener = httpListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FileOutputStream fos = null;
            InputStream inputStream = null;
            String imgUrl = params[0];
            boolean result = false;
            try {
                File file = new File(filePath);
                Log.d(TAG, "doInBackground: mPath="+filePath);
                // Creates the file before connecting, so a failed download can leave an empty file
                // at filePath.
                file.createNewFile();
                URL url = new URL(imgUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setAllowUserInteraction(true);
                inputStream = urlConnection.getInputStream();

                totalSize = urlConnection.getContentLength();
                if (AppConfig.isDebug) Log.d(TAG, "toalsize:" + totalSize);
                fos = new FileOutputStream(file);
                // The whole image is buffered in memory before anything is written, because the
                // non-GIF path must decode the complete bytes.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                int l = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    l += len;
                    outStream.write(buffer, 0, len);

                    // Publishes the running byte total after each read of up to 1024 bytes, e.g.
                    // 1024, 2048 and then 2548 for a 2548-byte file.
                    publishProgress(l);

                }
                byte[] data = outStream.toByteArray();
                boolean isgiff = false;

                // Counts as GIF only when "gif" appears after the first character of the
                // lower-cased URL. Such data is written as received so the animation is kept.
                if (imgUrl.toLowerCase().indexOf("gif") > 0) {
                    isgiff = true;
                }
                if (isgiff) {
                    fos.write(data);
                } else {
                    // Any other image is decoded and re-encoded as JPEG at quality 100. If
                    // decoding fails, decodeByteArray returns null and compress throws, so the
                    // catch makes the result false.
                    Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
                result = true;
            } catch (Exception e) {
                if (AppConfig.isDebug)
                    Log.d(TAG, "loginWeiXin LoadTask e:" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Sends the byte count so far together with totalSize. The listener must allow a total
            // of -1.
            listener.onProgress(progress[0], totalSize);
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Success is reported as code 200 with "1" and failure as -1 with "0". onFinish is
            // called after either one.
            if (aBoolean) {
                listener.onResult(200, "1");
            } else {
                listener.onError(-1, "0", new Throwable("null"));
            }
            listener.onFinish();
        }

    }

    /****
     *download file 跟image不同的是 不压缩保存 保持原样
     */

    public static class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Same fields as ImageDownloadTask, except that the listener may be null here. Every
         * callback checks for null before use.
         */
        private String filePath;
        private int totalSize;
        private ResultCallback listener;

        public FileDownloadTask(String path, ResultCallback httpListener) {
            this.filePath = path;
            this.listener = httpListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FileOutputStream fos = null;
            InputStream inputStream = null;
            String imgUrl = params[0];
            boolean result = false;
            try {
                File file = new File(filePath);
                // Removes an old file first, so the output holds only the new download. The delete
                // result is not checked.
                if (file.exists()) {
                    file.delete();
                }
                URL url = new URL(imgUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setAllowUserInteraction(true);
                // Content length is read before the stream is opened. It is -1 when the server
                // does not send one.
                totalSize = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();

                if (AppConfig.isDebug) Log.d(TAG, "toalsize:" + totalSize);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[256];//256表示网络请求一次读取到内存里的字节数(初略的)
                int len;
                int l = 0;//代表累计下载字节
                while ((len = inputStream.read(buffer)) != -1) {
                    l += len;
                    // Each chunk goes straight to disk, so memory use stays at the 256-byte buffer
                    // whatever the file size.
                    fos.write(buffer, 0, len);

                    publishProgress(l);
                }

                fos.flush();
                result = true;
            } catch (Exception e) {
                if (AppConfig.isDebug)
                    Log.d(TAG, "loginWeiXin LoadTask e:" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The progress value is the cumulative byte count, not a percentage. A caller can work
            // one out from totalSize, e.g. 512 of 1024 is 50%.
            if (listener != null) {
                listener.onProgress(progress[0], totalSize);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Reports 200 with "1" on success and -1 with "0" on failure, then onFinish, each only
            // when a listener was given.
            if (aBoolean) {
                if (listener != null) {
                    listener.onResult(200, "1");
                }
            } else {
                if (listener != null) {
                    listener.onError(-1, "0", new Throwable("null"));
                }
            }
            if (listener != null) {
                listener.onFinish();
            }
        }

    }



}

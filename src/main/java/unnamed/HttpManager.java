/*
 * Sends GET, form POST and multipart file POST requests through OkHttpUtils, adding device and app
 * headers to each. A single instance, created on first use, builds an OkHttpClient with 30-second
 * timeouts, hands it to OkHttpUtils, and keeps the app version name for the version header. Before
 * each request, the three public methods write header values back into the shared AppConfig
 * fields: null or empty imei and imsi become empty strings, and channel, product id, user agent
 * and version are reduced to printable ASCII. When AppConfig.mac is set, the full header set with
 * apn and device ids is sent; otherwise only channel, product, osid, ua and version.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpManager {
    private OkHttpClient client;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HttpManager instance;
    private String version;

    public static HttpManager getInstance(Context context) {
        // Only the first call's context is used, to read the version name; later contexts are
        // ignored.
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }


    private HttpManager(Context context) {
        initClient();
        version = AppUtils.getVersionName(context);
    }

    private void initClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Hands the client with these timeouts to OkHttpUtils, through which every request below
        // is built.
        OkHttpUtils.getInstance(client);
    }

    public void setVersion(String context, String version) {
        // Replaces the version header value for later requests; it is filtered to printable ASCII
        // before being sent.
        this.version = version;
    }

    public void get(String url, StringCallback callback) {
        // Null or empty imei and imsi are stored back as empty strings so the header calls always
        // get a value.
        if (TextUtils.isEmpty(AppConfig.imei)) {
            AppConfig.imei = "";
        }
        if (TextUtils.isEmpty(AppConfig.imsi)) {
            AppConfig.imsi = "";
        }
        // Filtered values are written back into AppConfig, so later requests filter already
        // filtered strings; each of these fields must be non-null because filterAscii reads its
        // length.
        AppConfig.yingyongbaoChannel = filterAscii(AppConfig.yingyongbaoChannel);
        AppConfig.productId = filterAscii(AppConfig.productId);
        AppConfig.userAgent = filterAscii(AppConfig.userAgent);
        version= filterAscii(version);

        // imei and imsi were already made non-null, so only mac picks between
        // the full and the short header set.
        if (AppConfig.imei != null && AppConfig.imsi != null && AppConfig.mac != null) {
            OkHttpUtils.get()
                    .addHeader("channelid", AppConfig.yingyongbaoChannel)
                    .addHeader("productId", AppConfig.productId)
                    .addHeader("osid", "1")
                    .addHeader("apn", AppConfig.apn)
                    .addHeader("adid", "")
                    .addHeader("imei", AppConfig.imei)
                    .addHeader("imsi", AppConfig.imsi)
                    .addHeader("mac", AppConfig.mac)
                    .addHeader("ua", AppConfig.userAgent)
                    .addHeader("version", version)
                    .url(url)
                    .build()
                    .execute(callback);
        } else {
            OkHttpUtils.get()
                    .addHeader("channelid", AppConfig.yingyongbaoChannel)
                    .addHeader("productId", AppConfig.productId)
                    .addHeader("osid", "1")
                    .addHeader("ua", AppConfig.userAgent)
                    .addHeader("version", version)
                    .url(url)
                    .build()
                    .execute(callback);
        }
    }
    // 只保留可打印的 ASCII 字符，避免请求头非法
    private static String filterAscii(String str){
        StringBuffer sb = new StringBuffer();
        // A null str throws NullPointerException here.
        int length = str.length();
        for(int i=0; i<length; i++) {
            char c = str.charAt(i);
            // Keeps only 0x20 (space) through 0x7e (tilde); for example "v1.2" followed by a
            // newline becomes "v1.2", and Chinese characters in a name are dropped while its ASCII
            // letters and digits stay.
            if(c < 0x20 || c > 0x7e) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
    public void postFile(String url, Map<String, String> params, String key, File file, Callback
            callback) {
        // Same normalisation as in get. As in get, header values here are passed through
        // filterAscii.
        if (TextUtils.isEmpty(AppConfig.imei)) {
            AppConfig.imei = "";
        }
        if (TextUtils.isEmpty(AppConfig.imsi)) {
            AppConfig.imsi = "";
        }
        AppConfig.yingyongbaoChannel = filterAscii(AppConfig.yingyongbaoChannel);
        AppConfig.productId = filterAscii(AppConfig.productId);
        AppConfig.userAgent = filterAscii(AppConfig.userAgent);
        version= filterAscii(version);

        // The branch depends only on mac. The file goes under the form field key with its
        // own file name.
        if (AppConfig.imei != null && AppConfig.imsi != null && AppConfig.mac != null) {
            // params are sent as form fields next to the file part.
            OkHttpUtils.post()
                    .addHeader("channelid", AppConfig.yingyongbaoChannel)
                    .addHeader("productId", AppConfig.productId)
                    .addHeader("osid", "1")
                    .addHeader("apn", AppConfig.apn)
                    .addHeader("adid", "")
                    .addHeader("imei", AppConfig.imei)
                    .addHeader("imsi", AppConfig.imsi)
                    .addHeader("mac", AppConfig.mac)
                    .addHeader("ua", AppConfig.userAgent)
                    .addHeader("version", version)
                    .url(url)
                    .addFile(key, file.getName(), file.getAbsoluteFile())
                    .params(params)
                    .build()
                    .execute(callback);
        } else {
            OkHttpUtils.post()
                    .addHeader("channelid", AppConfig.yingyongbaoChannel)
                    .addHeader("productId", AppConfig.productId)
                    .addHeader("osid", "1")
                    .addHeader("ua", AppConfig.userAgent)
                    .addHeader("version", version)
                    .url(url)
                    .addFile(key, file.getName(), file.getAbsoluteFile())
                    .params(params)
                    .build()
                    .execute(callback);
        }
    }

    /**
     * Same header preparation and mac-based header choice as get, but sends params as a form POST.
     */
    public void post(String url, Map<String, String> params, Callback callback) {
        if (TextUtils.isEmpty(AppConfig.imei)) {
            AppConfig.imei = "";
        }
        if (TextUtils.isEmpty(AppConfig.imsi)) {
            AppConfig.imsi = "";
        }
        AppConfig.yingyongbaoChannel = filterAscii(AppConfig.yingyongbaoChannel);
        AppConfig.productId = filterAscii(AppConfig.productId);
        AppConfig.userAgent = filterAscii(AppConfig.userAgent);
        version= filterAscii(version);
        if (AppConfig.imei != null && AppConfig.imsi != null && AppConfig.mac != null) {
            OkHttpUtils.post()
                    .addHeader("channelid", AppConfig.yingyongbaoChannel)
                    .addHeader("productId", AppConfig.productId)
                    .addHeader("osid", "1")
                    .addHeader("apn", AppConfig.apn)
                    .addHeader("adid", "")
                    .addHeader("imei", AppConfig.imei)
                    .addHeader("imsi", AppConfig.imsi)
                    .addHeader("mac", AppConfig.mac)
                    .addHeader("ua", AppConfig.userAgent)
                    .addHeader("version", version)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(callback);
        } else {
            OkHttpUtils.post()
                    .addHeader("channelid", AppConfig.yingyongbaoChannel)
                    .addHeader("productId", AppConfig.productId)
                    .addHeader("osid", "1")
                    .addHeader("ua", AppConfig.userAgent)
                    .addHeader("version", version)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(callback);
        }
    }

}

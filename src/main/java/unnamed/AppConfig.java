/*
 * Holds app-wide state in public static fields: session and user values, video settings, storage
 * directories, and the server endpoint strings that network code reads. Most endpoint fields start
 * as paths relative to baseUrl and become full URLs only after prependBaseUrl runs, so code
 * reading them before that call gets a bare path. Some fields are computed when the class first
 * loads, including a lookup of the application context, so the class must not load before the
 * application has started. getAppPackageInfo separately asks the package manager about the running
 * app's own package.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;

public class AppConfig {

    /**
     * These fields start at Java defaults (null, false, 0), and nothing in this class writes them.
     */
    public static String userToken;
    public static boolean debugMode;
    public static int videoWidth;
    public static int videoHeight;
    public static int frameRate;
    public static TemplateDetail currentTemplate;
    public static long cacheStartTime;
    public static long cacheEndTime;
    public static String nickName;
    public static long lastSyncTime;
    public static long lastUpdateTime;
    public static String sessionId;
    public static String deviceId;
    public static String appVersion;
    public static String channelCode;

    /**
     * currentUserId starts null, and Java string concatenation turns null into the text "null" if
     * it is appended to a "userId=" path before it is set.
     */
    public static  String currentUserId = null;

    /**
     * Each directory string is built once, at class initialization, from the external storage root
     * and ends with a slash so file names can be appended directly. Later changes to storage state
     * do not update them.
     */
    public static  String appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/qupian/";
    /**
     * filesDirPath points to app-private internal storage and has no trailing slash, unlike the
     * external directories. getAppContext must return a non-null context when this class loads, or
     * initialization throws.
     */
    public static  String filesDirPath = VBGApplication.getAppContext().getFilesDir().getAbsolutePath();
    public static  String imagesDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/qupian/images/";
    public static  String filesDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/qupian/files/";
    public static  String videosDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/qupian/videos/";
    public static  String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/qupian/cache/";

    /**
     * prependBaseUrl adds baseUrl in front of each path, so baseUrl must hold its final value
     * before that call. Its trailing slash pairs with the paths, which have no leading slash.
     */
    public static String baseUrl = "http://192.168.57.167:2000/meav/";

    /**
     * Paths ending in "=" or "?" expect the caller to append a value or query pairs. For example,
     * after prefixing, recommendPath is baseUrl + "v14/template/recommend?userId=", and a user id
     * goes at the end.
     */
    public static String configPath = "v13/common/config?confVer=0";
    /**
     * updateUrl is already absolute, so prependBaseUrl leaves it unchanged; the version goes after
     * "version=".
     */
    public static String updateUrl = "http://api.vendor.example/ssp/common/update?version=";
    public static String recommendPath = "v14/template/recommend?userId=";
    public static String userDetailPath = "v13/uhome/userDetail?userId=";
    public static String txtKamYellowPath = "v14/production/txtkamyellow?userId=";
    public static String redoPath = "v14/production/redo?";
    public static String confirmPath =  "v14/production/confirm?userId=";
    /**
     * recommendUrl copies the value of AppUtils.recommendUrl when the class loads; if that field
     * is reassigned later, this copy does not change.
     */
    public static String recommendUrl = AppUtils.recommendUrl;
    public static String pendingUrl = null;
    /**
     * These flags are Boolean objects, not primitives, so unboxing one in a condition throws if it
     * is ever set to null.
     */
    public static Boolean isFirstLaunch = false;
    public static Boolean isLoggedIn = false;
    public static Boolean skipShareStepDialog = false;

    public static String templateDetailPath =  "v13/template/gettemplatedetail?id=";
    public static String bannerZbsqPath = "v13/sysconfig/getbanner?paramCategory=zbsq&paramName=zbsq";
    /**
     * insuranceShareUrl and videoSharePath are complete URLs, and prependBaseUrl does not touch
     * them.
     */
    public static String insuranceShareUrl = "http://baoxian.vendor.example/meap-spread/index?_c=H5_newchannel&_au=qupian#/index";
    public static String bannerDtgcPath =  "v13/sysconfig/getbanner?paramCategory=dtgc&paramName=dtgc";
    public static String categoryPath = "v13/template/getcategorys?scene=";
    public static String templatesByPagePath = "v13/template/gettemplatesbypage?";
    public static String bannerManualPath = "v13/sysconfig/getbanner?paramCategory=banner_manual&paramName=banner_manual";
    public static String bannerPersonalPath = "v13/sysconfig/getbanner?paramCategory=banner_personal&paramName=banner_personal";
    public static String bannerEnterprisePath = "v13/sysconfig/getbanner?paramCategory=banner_enterprise&paramName=banner_enterprise";
    public static String bannerPath = "v13/sysconfig/getbanner?paramCategory=banner&paramName=banner";

    public static String userInfoPath = "v13/uhome/userinfo?userId=";
    public static String logoutPath = "v13/uhome/logout";
    public static String submitPath = "v15/production/submit";
    public static String deleteRenderPath = "v14/production/delrender?userId=";
    public static String retryProductPath = "v14/production/retryproduct?userId=";
    public static String loginPath = "v14/uhome/login";
    public static String validateCodePath =  "v13/uhome/getvalidatecode?";
    public static String userVideoListPath =  "v13/uhome/uservideolist?";
    public static  String userVideoDetailPath = "v13/uhome/uservideodetail?userId=";
    public static  String videoSharePath = "http://video.vendor.example/web/static/mea-share/index_wsxsp.html?";
    public static  String renderingListPath =  "v13/uhome/renderingvideolist?userId=";


    public static String itemsPath = "v13/item/getitems?itemCategory=1";
    public static String itemOrdersPath = "v13/itemorder/getitemorders?";
    public static String payPath =  "v13/itemorder/pay";
    public static String payCheckPath = "v15/pay/check";
    public static String popActivityPath = "v13/activity/getpopactivity?";



    public static String deleteVideoPath = "v14/uhome/deleteVideo";
    public static String deleteMsgPath = "v13/uhome/deletemsg";
    public static String newVideoCountPath = "v13/uhome/newvideocount?userId=";
    public static String newMsgCountPath = "v13/uhome/newmsgcount?userId=";
    public static String setVideoReadPath = "v13/uhome/setvideoread";
    public static String setMsgReadPath = "v13/uhome/setmsgread";
    public static String userMsgPath = "v13/uhome/usermsg?userId=";
    public static String renderPayPath = "v15/pay/render";
    public static String feedbackPath = "v13/common/feedback";


    public static String vipsPath = "v14/vip/getvips?userId=";
    public static String vipOrderPayPath = "v15/viporder/pay";
    public static String anchorsPath = "v14/anchor/anchors?";
    public static String orderTotalPath =  "v14/uhome/getordertotalforvideo?userId=";
    public static String updateOrderNamePath = "v14/uVideo/updateordername?";
    public static String billValidateCodePath = "v14/billpointviporder/getvalidatecode?";
    public static String billCheckCodePath = "v14/billpointviporder/checkvalidatecode?";
    public static String billPointOrderPath = "v14/billpointviporder/getbillpointviporder?";
    /**
     * Same endpoint as deleteRenderPath, but it ends in "?", so the caller supplies every query
     * parameter, including the user id.
     */
    public static String deleteRenderSimplePath = "v14/production/delrender?";

    public static String favoriteAddPath = "v16/favorite/add?";
    public static String favoriteDeletePath = "v16/favorite/delete?";
    public static String favoriteGetPath = "v16/favorite/get?";
    public static String favoriteCheckPath = "v16/favorite/isCollected?";


    public static String searchPath = "v15/solr/search?content=";
    public static String categoryTemplatesPath = "v15/template/getcatetemplateswithSort?";
    public static String leadToLikePath =  "v14/uhome/isleadtolikeapp?userId=";
    public static String videoTagsPath =  "v15/videotag/gettags";
    public static String tagTemplatesPath =  "v15/videotag/gettagtemplateswithsort?";




    public static String yingyongbaoChannel = "yingyongbao";


    public static String productId = "prod_vbg";

    public static String pushChannelId = null;
    /**
     * Device fields default to empty strings rather than null, so concatenating them adds nothing
     * until they are filled in.
     */
    public static String apn = "";
    public static String imei = "";
    public static String imsi = "";
    public static String mac = "";
    public static String userAgent = "";


    public static String pendingShareId = null;
    public static String pendingShareName = null;

    /**
     * selectedIndex starts at -1, which is outside the valid index range that starts at 0.
     */
    public static int selectedIndex = -1;
    public static String lastError = null;

    public static String downloadedVersionName = null;

    public static boolean isWxLogin = true;
    public static boolean isDebug = true;

    // 将相对接口路径拼接为完整地址
    public  static void prependBaseUrl() {
        // Each assignment reads the current field and puts baseUrl in front of it, so this must
        // run only once. A second call would give baseUrl twice, e.g. B + B +
        // "v13/common/config?confVer=0". Every relative path field declared above is covered;
        // updateUrl, insuranceShareUrl and videoSharePath are skipped.
        AppConfig.configPath = baseUrl+AppConfig.configPath;
        AppConfig.recommendPath = baseUrl+AppConfig.recommendPath;
        AppConfig.templateDetailPath = baseUrl+templateDetailPath;
        AppConfig.bannerZbsqPath = baseUrl+bannerZbsqPath;

        AppConfig.userInfoPath = baseUrl+userInfoPath;
        AppConfig.logoutPath = baseUrl+logoutPath;
        AppConfig.submitPath = baseUrl+submitPath;
        AppConfig.deleteRenderPath = baseUrl+deleteRenderPath;
        AppConfig.retryProductPath = baseUrl+retryProductPath;
        AppConfig.loginPath = baseUrl+loginPath;
        AppConfig.validateCodePath = baseUrl+validateCodePath;
        AppConfig.userVideoListPath = baseUrl+userVideoListPath;

        AppConfig.userVideoDetailPath = baseUrl+userVideoDetailPath;
        AppConfig.renderingListPath = baseUrl+renderingListPath;

        AppConfig.deleteVideoPath = baseUrl+deleteVideoPath;
        AppConfig.deleteMsgPath = baseUrl+deleteMsgPath;
        AppConfig.newVideoCountPath = baseUrl+newVideoCountPath;
        AppConfig.newMsgCountPath = baseUrl+newMsgCountPath;
        AppConfig.setVideoReadPath = baseUrl+setVideoReadPath;
        AppConfig.setMsgReadPath = baseUrl+setMsgReadPath;
        AppConfig.userMsgPath = baseUrl+userMsgPath;
        AppConfig.feedbackPath = baseUrl+feedbackPath;

        AppConfig.bannerDtgcPath = baseUrl+bannerDtgcPath;
        AppConfig.bannerPersonalPath = baseUrl+bannerPersonalPath;
        AppConfig.bannerManualPath = baseUrl+bannerManualPath;
        AppConfig.templatesByPagePath = baseUrl+templatesByPagePath;
        AppConfig.categoryPath = baseUrl+categoryPath;
        AppConfig.bannerEnterprisePath = baseUrl+bannerEnterprisePath;
        AppConfig.bannerPath = baseUrl+bannerPath;

        AppConfig.userDetailPath = baseUrl+userDetailPath;
        AppConfig.itemsPath = baseUrl+itemsPath;
        AppConfig.itemOrdersPath = baseUrl+itemOrdersPath;
        AppConfig.payPath = baseUrl+payPath;
        AppConfig.payCheckPath = baseUrl+payCheckPath;
        AppConfig.renderPayPath = baseUrl+renderPayPath;

        AppConfig.popActivityPath = baseUrl+popActivityPath;
        AppConfig.txtKamYellowPath = baseUrl+txtKamYellowPath;
        AppConfig.redoPath = baseUrl+redoPath;
        AppConfig.confirmPath = baseUrl+confirmPath;
        AppConfig.vipsPath = baseUrl + vipsPath;
        AppConfig.vipOrderPayPath = baseUrl + vipOrderPayPath;
        AppConfig.anchorsPath =  baseUrl+ anchorsPath;

        AppConfig.orderTotalPath = baseUrl+orderTotalPath;
        AppConfig.updateOrderNamePath = baseUrl+updateOrderNamePath;
        AppConfig.billValidateCodePath = baseUrl+billValidateCodePath;
        AppConfig.billCheckCodePath = baseUrl+billCheckCodePath;
        AppConfig.billPointOrderPath = baseUrl+billPointOrderPath;
        AppConfig.deleteRenderSimplePath = baseUrl+deleteRenderSimplePath;

        AppConfig.favoriteAddPath = baseUrl+favoriteAddPath;
        AppConfig.favoriteDeletePath = baseUrl+favoriteDeletePath;
        AppConfig.favoriteGetPath = baseUrl+favoriteGetPath;
        AppConfig.favoriteCheckPath = baseUrl+favoriteCheckPath;

        AppConfig.searchPath = baseUrl+searchPath;
        AppConfig.categoryTemplatesPath =  baseUrl+categoryTemplatesPath;
        AppConfig.leadToLikePath = baseUrl + leadToLikePath;
        AppConfig.videoTagsPath =  baseUrl+videoTagsPath;
        AppConfig.tagTemplatesPath =  baseUrl+tagTemplatesPath;
    }

    /**
     * Asks the package manager for this app's own package with flags 0, so no optional sections
     * such as activities or signatures are filled in. Any exception, such as the name not being
     * found, is printed and the method returns null, so callers must null-check before reading
     * versionName or versionCode.
     */
    public static PackageInfo getAppPackageInfo() {
        PackageInfo pi = null;

        try{
            PackageManager pm = VBGApplication.getAppContext().getPackageManager();
            pi = pm.getPackageInfo(VBGApplication.getAppContext().getPackageName(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }

        return pi;
    }
}

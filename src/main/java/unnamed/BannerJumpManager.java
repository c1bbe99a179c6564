/*
 * Turns a tapped banner into a screen launch, branching on its video type string. Type "1" opens
 * the template detail screen with extras worked out from the banner, "2" opens the preview URL in
 * a browser, "4" and "5" open category screens, "6" opens the VIP or balance screen or the login
 * screen, and "7" opens the main screen on tab 2. A banner with any other video type, or a null
 * one, starts nothing. The three static helpers at the end build the main-screen and login Intents
 * that these branches share.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.LoginActivity;
import com.iflytek.mea.vbgvideo.activity.PersonOrEnterpriseActivity;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class BannerJumpManager {


    /**
     * Each branch calls startActivity on the given context directly. The list argument is not read
     * here.
     */
    public static void handleBannerClick(BannerBean.ResultItem.ParamValueItem banner, Context context, ArrayList<String> list) {

        String scene = banner.getScene();
        if ("1".equals(banner.getVideoType())) {
            // The scene extra is 2 only for "manual". "movieProduction", any other scene and a
            // null scene all give 1.
            int sceterType = 0;
            if ("manual".equals(scene)) {
                sceterType = 2;
            } else if ("movieProduction".equals(scene)) {
                sceterType = 1;
            } else {
                sceterType = 1;
            }
            // The flag is 1 only when the banner's value is exactly 1. Any other value, such as 0
            // or 2, gives 0.
            int is_vip_template = 0;
            if (banner.getIs_vip_template() == 1) {
                is_vip_template = 1;
            } else {
                is_vip_template = 0;
            }
            int reoslutionIndex = 0;
            List<BannerBean.ResultItem.ParamValueItem.MetadataBean> metadata = banner.getMetadata();
            // Only the first metadata entry is read, and resolution is "width*height". "1280*720"
            // and "720*720" give 1, "720*1280" gives 2. A null or empty list, a null resolution, a
            // value without "*" or a non-numeric part also gives 1.
            if(metadata != null && !metadata.isEmpty()){
                String resolution = metadata.get(0).getResolution();
                if (resolution !=null && resolution.indexOf("*") >= 0){
                    String widthS = resolution.substring(0,resolution.indexOf("*"));
                    String heightS = resolution.substring(resolution.indexOf("*")+1,resolution.length());
                    int width;
                    int height;
                    try {
                        width = Integer.parseInt(widthS);
                        height = Integer.parseInt(heightS);
                    } catch (NumberFormatException e) {
                        width = 0;
                        height = 0;
                    }
                    if(width>height||width==height){
                        reoslutionIndex = 1;
                    }else{
                        reoslutionIndex = 2;
                    }
                }else{
                    reoslutionIndex = 1;
                }
            }else{
                reoslutionIndex = 1;
            }
            // Extra keys are read by name on the detail screen, so renaming one here breaks that
            // lookup. The scene extra holds the computed 1 or 2, not the raw scene string.
            Intent intent = new Intent(context, TemplateDetailActivity.class);
            intent.putExtra("id", banner.getId());
            intent.putExtra("cover", banner.getCover());
            intent.putExtra("title", banner.getTitle());
            intent.putExtra("desc", banner.getDescription());
            intent.putExtra("tags", banner.getTags());
            intent.putExtra("scene", sceterType);
            intent.putExtra("reoslutionIndex",reoslutionIndex);
            intent.putExtra("is_vip_template",is_vip_template);
            context.startActivity(intent);

        } else if ("2".equals(banner.getVideoType())) {
            // 跳到浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getPreview()));
            // With no app able to handle ACTION_VIEW, the exception is caught and a short toast is
            // shown instead of crashing.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "您还未安装浏览器~", Toast.LENGTH_SHORT).show();
                ex.getMessage();
            }
        } else if ("4".equals(banner.getVideoType())) {
            // For type "4" the scene chooses the category tab: "personal" gives cataIndex 0 and
            // "enterprise" gives 1. Any other scene starts nothing.
            String belongMoudname = banner.getScene();
            String name = banner.getChildCategoryName();
            if ("personal".equals(belongMoudname)) {
                Intent intent = new Intent();
                intent.putExtra("cataIndex", 0);
                intent.putExtra("childCategoryName", name);
                intent.setClass(context, PersonOrEnterpriseActivity.class);
                context.startActivity(intent);

            } else if ("enterprise".equals(belongMoudname)) {
                Intent intent = new Intent();
                intent.putExtra("cataIndex", 1);
                intent.putExtra("childCategoryName", name);
                intent.setClass(context, PersonOrEnterpriseActivity.class);
                context.startActivity(intent);
            }
        } else if ("5".equals(banner.getVideoType())) {
            String belongMoudname = banner.getScene();
            String childname = banner.getChildCategoryName();
            // Type "5" opens main tab 1 and passes the banner's child category name along with it.
            openMainTab(context, 1, childname);

        } else if ("6".equals(banner.getVideoType())) {//需要登录 不登录弹出提示
            // An empty or null pendingShareId sends the user to login with index 3. Otherwise the
            // scene must be "vip" or "balance", and any other value is only logged.
            if (TextUtils.isEmpty(AppConfig.pendingShareId)) {
                //弹出登录框
                openLogin(3, context);
            } else {
                //已经登录
                String scene2 = banner.getScene();
                if ("vip".equals(scene2)) {
                    Intent intent1 = new Intent(context, VipActivity.class);
                    context.startActivity(intent1);
                } else if ("balance".equals(scene2)) {
                    Intent intent1 = new Intent(context, AccountBalanceActivity.class);
                    context.startActivity(intent1);
                } else {
                    Log.d("BannerJumpManager", "scene错误匹配异常 ");
                }
            }
        }else if("7".equals(banner.getVideoType())){
            Log.d("BannerJumpManager", "onClick: 跳转到恶搞神器");
            openMain(2,context);
        }
    }

    /**
     * Opens the main screen with an "index" extra for the tab and a "childCategoryName" extra.
     */
    public static void openMainTab(Context context, int tabIndex, String childname) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", tabIndex);
        intent.putExtra("childCategoryName", childname);
        context.startActivity(intent);
    }

    /**
     * The "from" extra is always 3. The caller's argument is stored as "index".
     */
    public static void openLogin(int from, Context context) {

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", 3);
        intent.putExtra("index", from);
        context.startActivity(intent);

    }

    /**
     * Same as openMainTab but without a child category extra.
     */
    public static void openMain(int index, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
}

/*
 * Status bar helpers. One sets the bar color from a color resource. The others switch status bar
 * icons to dark through hidden window APIs reached by reflection, and getStatusBarType reports
 * which of those attempts worked. The reflection helpers catch their exceptions and return false
 * instead of throwing when the hidden API is absent.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * statusColor is a color resource id resolved through Resources; below API 21 nothing happens.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Resources res = activity.getResources();
            window.setStatusBarColor(res.getColor(statusColor));
        }
    }

    /**
     * 返回 0: 默认, 1: 小米, 2: 魅族
     */
    public static int getStatusBarType(Activity activity) {
        int type = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Probing has a side effect: the first helper that succeeds leaves dark icons applied.
            // Below API 19 the result is 0 without any probing.
            if (setMiuiStatusBar(activity,true)){
                type = 1;
            }else if (setMeizuStatusBar(activity.getWindow(),true)){
                type = 2;
            }else {
                type = 0;
            }
        }
        return type;
    }

    /**
     * 魅族状态栏图标设置
     */
    public static boolean setMeizuStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // darkFlag is static, so it is read with a null instance, while meizuFlags is read
                // from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Sets the bit for dark icons and clears it otherwise, leaving other bits
                    // unchanged.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes are passed back to the window so it applies them.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
    /**
     * 修改小米手机，状态栏中图标颜色
     * @param dark true为深色
     */
    public static boolean setMiuiStatusBar(Activity activity, boolean dark) {
        // Starts as true, but any reflection failure returns false at once, and a null window also
        // gives false.
        boolean result = true;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // A static field, so the argument passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField ;
                extraFlagField = clazz.getMethod("setExtraFlags",int.class,int.class);
                // setExtraFlags takes a value and a mask: dark passes the flag as both to set it,
                // light passes 0 with the mask to clear it.
                if(dark){
                    extraFlagField.invoke(window,darkModeFlag,darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result=true;
            } catch (Exception e) {
                return false;
            }
            try{
                // From API 23 the platform light-status-bar flag is applied as well; any error in
                // this step is swallowed and the result stays true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        /**
                         * 亮色
                         */
                    }else{
                        // View.VISIBLE is 0, so this clears all system UI visibility flags,
                        // including the light status bar.
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE );
                        /**
                         * 正常
                         */
                    }
                }
            }catch(Exception e){

            }
        } else {
            result = false;
        }
        return result;
    }
}

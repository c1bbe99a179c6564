/*
 * Helpers for app-level tasks: listing the package names installed on the device, and opening an
 * app store page for a package, optionally in one chosen store app.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理跟应用相关的工具类
 * 比如打开市场安装应用等
 */
public class AppUtils2 {

    public static ArrayList<String> getInstalledPackageNames(Context context) {
        ArrayList<String> packageNames = new ArrayList<String>();
        // Flag 0 asks only for basic package info; each entry adds just its packageName, in the
        // order the package manager returns them.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            packageNames.add(packages.get(i).packageName);
        }
        return packageNames;
    }

    /**
     * 打开市场
     *
     * @param packageName
     * @param targetMarketPackageName
     */
    public static void openAppMarket(String packageName, String targetMarketPackageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(targetMarketPackageName)) {
                //指定市场
                intent.setPackage(targetMarketPackageName);
            }
            // Needed because the activity is started from the application context rather than from
            // an activity; a failure such as no app handling market links lands in the catch and
            // shows a toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.getApplication().startActivity(intent);
        } catch (Exception exception) {
            Toast.makeText(AppUtils.getApplication(), "抱歉，你没有安装应用市场", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }
    }
}

/*
 * Maps between Android package names and app-store display labels. getInstalledMarkets intersects
 * the device's installed package names, obtained from AppUtils2, with a fixed list of known store
 * packages. getMarketName turns one package name into a display label through a chain of substring
 * tests. The name and label fields form a plain holder that neither static method reads or writes.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class AppMarketInfo {

    private String name;
    private String label;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the known store packages that are installed, in the order of the installed list
     * rather than the order below. Each installed name is compared against every known name, so
     * the cost is the installed count times the list size. A package listed twice among the
     * installed names appears twice in the result, and an empty installed list gives an empty
     * result.
     */
    public static ArrayList<String> getInstalledMarkets(Context context) {
        ArrayList<String> installedPackages = AppUtils2.getInstalledPackageNames(context);
        ArrayList<String> marketPackages = new ArrayList<String>();

        marketPackages.add("com.tencent.android.qqdownloader"); // 腾讯应用宝
        marketPackages.add("com.xiaomi.market"); // 小米应用商店
        marketPackages.add("com.huawei.appmarket"); //华为应用市场
        marketPackages.add("com.wandoujia.phoenix2"); // 豌豆荚
        marketPackages.add("com.pp.assistant"); //PP助手
        marketPackages.add("com.oppo.market"); //OPPO
        marketPackages.add("com.lenovo.leos.appstore"); //联想应用商店
        marketPackages.add("com.hiapk.marketpho"); //安智市场
        marketPackages.add("com.qihoo.appstore"); //360手机助手
        marketPackages.add("com.baidu.appsearch"); //百度手机助手
        marketPackages.add("com.yingyonghui.market"); //应用汇
        marketPackages.add("com.coolapk.market"); //酷派商城
        marketPackages.add("com.nduoa.nmarket"); //N多网
        marketPackages.add("com.gionee.aora.market"); //金立商店
        marketPackages.add("com.sogou.androidtool"); //搜狗应用商店
        marketPackages.add("com.bbk.appstore"); //ViVo应用商店
        marketPackages.add("com.alibaba.aliyun"); // 阿里云
        marketPackages.add("com.infinit.wostore.ui"); // 沃商店
        marketPackages.add("com.eoemobile.netmarket"); // 优亿手机助手


        // Filled only with exact matches, so a store whose package name differs by any character
        // is not reported.
        ArrayList<String> installedMarketList = new ArrayList<>();
        for(String dpackage : installedPackages){
            for(String mpackage : marketPackages){
                if(mpackage.equals(dpackage)){
                    installedMarketList.add(dpackage);
                }
            }
        }
        return  installedMarketList;
    }

    /**
     * Returns a label when the known package name contains pkgName, so both an exact name and any
     * fragment of one match. Branches are tested top to bottom and the first hit wins; for
     * example, passing com.xiaomi.market lands in the second branch. The order here differs from
     * the list in getInstalledMarkets, which matters only for fragments found in more than one
     * name. A name matching no branch yields null, and a null pkgName makes String.contains throw
     * NullPointerException.
     */
    public static String getMarketName(String pkgName){
        String name = null;
        if ("com.tencent.android.qqdownloader".contains(pkgName)) {
            name = "腾讯应用宝";
        } else if("com.xiaomi.market".contains(pkgName)){
            name = "小米应用商店";
        } else if("com.huawei.appmarket".contains(pkgName)){
            name = "华为应用商店";
        } else if("com.baidu.appsearch".contains(pkgName)){
            name = "百度手机助手";
        } else if("com.wandoujia.phoenix2".contains(pkgName)){
            name = "豌豆荚";
        } else if("com.hiapk.marketpho".contains(pkgName)){
            name = "安智应用商店";
        } else if("com.pp.assistant".contains(pkgName)){
            name = "PP手机助手";
        } else if("com.bbk.appstore".contains(pkgName)){
            name = "ViVo应用商店";
        } else if("com.nduoa.nmarket".contains(pkgName)){
            name = "N多网";
        } else if("com.sogou.androidtool".contains(pkgName)){
            name = "搜狗应用商店";
        } else if("com.oppo.market".contains(pkgName)){
            name = "OPPO应用商店";
        } else if("com.lenovo.leos.appstore".contains(pkgName)){
            name = "联想应用商店";
        } else if("com.gionee.aora.market".contains(pkgName)){
            name = "金立商店";
        } else if("com.infinit.wostore.ui".contains(pkgName)){
            name = "沃商店";
        } else if("com.eoemobile.netmarket".contains(pkgName)){
            name = "优亿手机助手";
        } else if("com.coolapk.market".contains(pkgName)) {
            name = "酷派商城";
        } else if("com.alibaba.aliyun".contains(pkgName)) {
            name = "阿里云";
        } else if("com.qihoo.appstore".contains(pkgName)) {
            name = "360手机助手";
        }
        return name;
    }
}

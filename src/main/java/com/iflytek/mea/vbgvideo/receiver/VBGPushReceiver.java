/*
 * Handles Baidu push callbacks for binding, tags, messages and notifications. Bind, unbind and tag
 * results are logged and added to the in-memory history in UpdateConfig.value, and a successful
 * bind stores the channel id through FileUtils. Pass-through messages and arriving notifications
 * are parsed from customContentString into a UserMsgDTO and turned into app-wide broadcasts.
 * Clicked notifications are parsed the same way and routed to a screen by their type, object and
 * scene values. AppConfig.isDebug decides whether most logcat output is written, and
 * AppConfig.pendingShareId decides whether account screens open directly or go through
 * LoginActivity.
 */
package com.iflytek.mea.vbgvideo.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.ImageWebActivity;
import com.iflytek.mea.vbgvideo.activity.LoginActivity;
import com.iflytek.mea.vbgvideo.activity.PersonOrEnterpriseActivity;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.activity.UserVideoDetailActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.UserMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AppConfig;
import unnamed.FileUtils;
import unnamed.JsonUtils;
import unnamed.UpdateConfig;

public class VBGPushReceiver extends PushMessageReceiver {
    public static final String TAG = VBGPushReceiver.class.getSimpleName();



    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        // Logcat output depends on AppConfig.isDebug, but appendLog below records the result
        // either way.
        if (AppConfig.isDebug) {
            Log.d(TAG, responseString);
        }

        // An errorCode of 0 is the success case; a failed bind does not overwrite the channel id
        // through this call.
        if (errorCode == 0) {
            FileUtils.setChannelId(context, channelId);
            if(AppConfig.isDebug){
                Log.d(TAG,"绑定成功");
            }
        }
        appendLog(context,responseString);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // The message body itself is only logged; every decision below depends on
        // customContentString alone.
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        if (AppConfig.isDebug) {
            Log.d(TAG, messageString);
        }

        // If parsing yields null, nothing is broadcast. Only type "1" with object "1" leads to a
        // broadcast here, and other types are ignored.
        UserMessage.Result.UserMsgDTO userMsgDTO = JsonUtils.jsonToObject(customContentString, UserMessage.Result.UserMsgDTO.class);
        if (userMsgDTO!=null){
            // Type "1" with object "1" broadcasts the rendering-completed action to in-app
            // listeners.
            if ("1".equals(userMsgDTO.getType())){
                //视频渲染完成
                if ("1".equals(userMsgDTO.getObject())){
                    Intent intent = new Intent();
                    intent.setAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
                    context.sendBroadcast(intent);
                }
            }
        }
    }


    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        // This log is written whether or not AppConfig.isDebug is set.
        Log.d(TAG, notifyString);

        // The same parse as in onMessage. It also handles one more case: type "6" with object "5"
        // sends the pay-VIP action instead of the rendering action.
        UserMessage.Result.UserMsgDTO userMsgDTO = JsonUtils.jsonToObject(customContentString, UserMessage.Result.UserMsgDTO.class);
        if (userMsgDTO!=null){
             if ("1".equals(userMsgDTO.getType())){
                 //视频渲染完成
                 if ("1".equals(userMsgDTO.getObject())){
                     Log.d(TAG,"sendBoraot");
                     Intent intent = new Intent();
                     intent.setAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
                     context.sendBroadcast(intent);
                 }
             }else if ("6".equals(userMsgDTO.getType())) {
                 if ("5".equals(userMsgDTO.getObject())){
                    Intent intent = new Intent();
                    intent.setAction("com.iflytek.mea.video.ACTION_PAYVIP_SUCESS");
                    context.sendBroadcast(intent);
                }
             }
        }
    }



    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        if (AppConfig.isDebug) {
            Log.d(TAG, notifyString);
        }

        // A click only navigates. Any broadcasts for the same payload were already sent when the
        // notification arrived.
        routeNotification(context,customContentString);
    }

    /**
     * Maps the parsed payload to one activity start. Type "1" with object "0" opens
     * TemplateDetailActivity, and type "1" with object "1" opens UserVideoDetailActivity. Type "2"
     * opens ImageWebActivity with the url, "3" opens MainActivity at index 2, and "5" opens it at
     * index 1. Type "4" opens PersonOrEnterpriseActivity, and type "6" opens the login, balance or
     * VIP screens. A null payload, or any type, object or scene value not listed here, starts
     * nothing.
     */
    private void routeNotification(Context context,String customContentString) {
        UserMessage.Result.UserMsgDTO userMsgDTO = JsonUtils.jsonToObject(customContentString, UserMessage.Result.UserMsgDTO.class);

        if (userMsgDTO!=null){
            if ("1".equals(userMsgDTO.getType())){
                if ("0".equals(userMsgDTO.getObject())){
                    //进入模板详情
                    Intent intent = new Intent();
                    intent.setClass(context,TemplateDetailActivity.class);
                    // Comparing against the literal puts a null scene in the else branch. For
                    // example, scene "manual" gives extra 2, while "auto" or null give 1.
                    if ("manual".equals(userMsgDTO.getScene())){
                        intent.putExtra("scene", 2);
                    }else {
                        intent.putExtra("scene", 1);
                    }
                    intent.putExtra("id",userMsgDTO.getObject_id());
                    // The context comes from a receiver rather than an Activity, so Android
                    // requires FLAG_ACTIVITY_NEW_TASK to start an activity from it. Every branch
                    // below sets this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if ("1".equals(userMsgDTO.getObject())){
                    //进入作品详情
                    Intent intent = new Intent();
                    intent.setClass(context,UserVideoDetailActivity.class);
                    // Unlike the template branch, this intent carries the user id with the object
                    // id and sets no scene extra.
                    intent.putExtra("userId",userMsgDTO.getUser_id());
                    intent.putExtra("id",userMsgDTO.getObject_id());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }else if ("2".equals(userMsgDTO.getType())){
                //进入网页
                Intent intent = new Intent();
                intent.setClass(context,ImageWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url",userMsgDTO.getUrl());
                context.startActivity(intent);

            }else if ("3".equals(userMsgDTO.getType())){
                Intent intent = new Intent();
                intent.setClass(context,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("index",2);
                context.startActivity(intent);
            }else if ("6".equals(userMsgDTO.getType())){
                // The intent is created before the branches. If the object is not "5" and the
                // scene is neither "vip" nor "balance", it is dropped without starting anything.
                Intent intent = new Intent();
                // Object "5" is checked before the scene. A payload with object "5" and scene
                // "vip" therefore goes to the balance screen, not VIP.
                if ("5".equals(userMsgDTO.getObject())){
                    // A null or empty pendingShareId sends the user to LoginActivity with from=2;
                    // otherwise the account screen opens directly. The same split appears in the
                    // "vip" and "balance" branches.
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)){
                        intent.setClass(context,LoginActivity.class);
                        intent.putExtra("from",2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        Log.d(TAG,"sendBoraot充值成功");
                        intent.setClass(context,AccountBalanceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else if ("vip".equals(userMsgDTO.getScene())){
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)){
                        intent.setClass(context,LoginActivity.class);
                        intent.putExtra("from",2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        intent.setClass(context,VipActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else if ("balance".equals(userMsgDTO.getScene())){
                    Log.d(TAG, "updateView: ");
                    if (TextUtils.isEmpty(AppConfig.pendingShareId)){
                        Log.d(TAG, "updateView: userID is null");
                        intent.setClass(context,LoginActivity.class);
                        intent.putExtra("from",2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        Log.d(TAG, "updateView: 跳转到余额");
                        intent.setClass(context,AccountBalanceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }else if ("5".equals(userMsgDTO.getType())){
                // Both outcomes of this check start MainActivity with index 1.
                if ("推荐".equals(userMsgDTO.getChildCategoryName())){
                    Intent intent = new Intent();
                    intent.setClass(context,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index",1);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(context,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index",1);
                    context.startActivity(intent);
                }
            }else if ("4".equals(userMsgDTO.getType())){
                // The value is passed on as an extra as it is, even when it is null.
                String childCategoryName = userMsgDTO.getChildCategoryName();
                // Scene "personal" selects cataIndex 0 and "enterprise" selects 1; any other scene
                // starts nothing.
                if ("personal".equals(userMsgDTO.getScene())){
                    //进入个人
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("cataIndex",0);
                    intent.putExtra("childCategoryName",childCategoryName);
                    intent.setClass(context,PersonOrEnterpriseActivity.class);
                    context.startActivity(intent);
                }else if ("enterprise".equals(userMsgDTO.getScene())){
                    //进入企业
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("cataIndex",1);
                    intent.putExtra("childCategoryName",childCategoryName);
                    intent.setClass(context,PersonOrEnterpriseActivity.class);
                    context.startActivity(intent);
                }
            }
        }

    }

    /**
     * The tag callbacks below only log and record their result. errorCode and the tag lists are
     * not acted on.
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        if (AppConfig.isDebug) {
            Log.d(TAG, responseString);
        }
        appendLog(context,responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        if (AppConfig.isDebug) {
            Log.d(TAG, responseString);
        }
        appendLog(context,responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        // Unlike the other callbacks, this string leaves out requestId.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        if (AppConfig.isDebug) {
            Log.d(TAG, responseString);
        }
        appendLog(context,responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        if (AppConfig.isDebug) {
            Log.d(TAG, responseString);
        }

        // Success here only produces a debug log. The channel id stored by onBind is left in
        // place.
        if (errorCode == 0) {
            if(AppConfig.isDebug){
                Log.d(TAG,"解绑成功");
            }
        }
        appendLog(context,responseString);
    }


    /**
     * Adds "HH-mm-ss: message" to the history kept in UpdateConfig.value, one entry per line.
     * Nothing ever trims it, so it grows with every call.
     */
    private void appendLog(Context context,String message) {
        if(AppConfig.isDebug){
            Log.d(TAG,"updateContent");
        }

        // String concatenation turns a null value into the text "null". That text is not empty, so
        // it also gets a newline before the new entry.
        String history = "" + UpdateConfig.value;//保存历史消息
        if (!history.equals("")) {
            history = history + "\n";
        }

        // A new formatter is built on each call, using the default time zone. The entry holds only
        // a 24-hour time with hyphens and no date, so entries from different days look alike.
        String time = new SimpleDateFormat("HH-mm-ss").format(new Date());

        String str = time + ": " + message;

        history = history + str;

        // Writing the result back to the shared static field means the next callback appends after
        // this entry.
        UpdateConfig.value = history;
    }



}

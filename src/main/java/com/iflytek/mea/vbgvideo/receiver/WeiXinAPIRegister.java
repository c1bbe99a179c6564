/*
 * When a broadcast reaches this receiver, it creates a WeChat API instance without an app id and
 * then registers the given app id with WeChat.
 */
package com.iflytek.mea.vbgvideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinAPIRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("WeiXinAPIRegister", "onReceive");
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");//注册到微信
	}
}

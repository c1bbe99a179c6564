/*
 * Receives WeChat payment results and rebroadcasts them inside this app. onCreate hands the launch
 * intent to the IWXAPI, which calls onReq or onResp, and onReq only logs and closes. onResp maps
 * the error code to a payStatus string. It sends that status on three actions, a general check, a
 * recharge and a VIP one, each limited to this package.
 */
package com.iflytek.mea.vbgvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.AppConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private final static String appId="YOUR_WECHAT_APP_ID";
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();


	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(getApplicationContext(), appId, true);
		api.registerApp(appId);
		// This class has no onNewIntent, so only the intent that created the activity is
		// dispatched, before super.onCreate.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
		if(AppConfig.isDebug) Log.d(TAG,"req:"+req.toString());

		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if(AppConfig.isDebug) Log.d(TAG,"onResp:"+resp.errCode);

		// The switch has only a default branch, so every errCode follows the same path.
		switch (resp.errCode){
			default:{
				Log.d(TAG, "WeiXinPayCheck onResp:code= " + resp.errCode);
				Intent intent = new Intent("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK");
				intent.setPackage(getPackageName());
				// Maps 0 to payStatus 0, -2 (the cancel code) to 4 and any other code to -1. For
				// example, errCode -1 sends -1 on all three actions.
				if (resp.errCode == 0) { // 支付成功
					intent.putExtra("payStatus","0");
				} else if(resp.errCode==-2){//支付取消
					intent.putExtra("payStatus","4");
				}else {//其他情况
					intent.putExtra("payStatus","-1");
				}
				sendBroadcast(intent);
				// finish() does not return from the method, so execution continues and all three
				// broadcasts are sent before the activity closes.
				finish();

				/**
				 * 充值支付通知
				 */

				Intent intentRecharge = new Intent("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_RECHARGE");
				intentRecharge.setPackage(getPackageName());

				if (resp.errCode == 0) { // 支付成功
					intentRecharge.putExtra("payStatus","0");
				} else if(resp.errCode==-2){//支付取消
					intentRecharge.putExtra("payStatus","4");
				}else {//其他情况
					intentRecharge.putExtra("payStatus","-1");
				}
				sendBroadcast(intentRecharge);
				finish();


				/**
				 * 购买VIP支付通知
				 */

				Intent intentVIP = new Intent("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_VIP");
				intentVIP.setPackage(getPackageName());

				if (resp.errCode == 0) { // 支付成功
					intentVIP.putExtra("payStatus","0");
				} else if(resp.errCode==-2){//支付取消
					intentVIP.putExtra("payStatus","4");
				}else {//其他情况
					intentVIP.putExtra("payStatus","-1");
				}
				sendBroadcast(intentVIP);
				finish();
				break;
			}
		}


	}
}

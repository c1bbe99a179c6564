/*
 * Receives WeChat SDK callbacks for this app and turns a login result into an in-app broadcast.
 * onCreate and onNewIntent pass the current intent to the IWXAPI, which calls back onReq or
 * onResp, and both of those finish the activity. On a successful response while
 * AppConfig.isWxLogin is set, onResp extracts the authorization code, builds an access-token
 * request URL from it and broadcasts that URL. On cancel or denial it broadcasts a login-cancel
 * action and shows a toast.
 */
package com.iflytek.mea.vbgvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.AppConfig;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private final static String appId="YOUR_WECHAT_APP_ID";

    private IWXAPI api;
    private static String accessTokenUrl="https://api.weixin.qq.com/sns/oauth2/access_token?appid=";
    private static String userInfoUrl="https://api.weixin.qq.com/sns/userinfo?access_token=";

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The API object is created and registered before handleIntent, which dispatches to onReq
        // or onResp on this activity. All of this runs before super.onCreate.
        api = WXAPIFactory.createWXAPI(this.getApplicationContext(), appId, true);
        api.registerApp(appId);
        api.handleIntent(this.getIntent(), this);


        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so getIntent on the next line returns the new one
        // rather than the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

        if(AppConfig.isDebug) Log.d(TAG, "onReq :" + req.toString());
        switch (req.getType()) {
            case 3: // COMMAND_GETMESSAGE_FROM_WX
                if(AppConfig.isDebug) Log.d(TAG, "COMMAND_GETMESSAGE_FROM_WX");
                break;
            case 4: // COMMAND_SHOWMESSAGE_FROM_WX
                if(AppConfig.isDebug) Log.d(TAG, "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
        // Requests are only logged, and the activity closes whatever the request type.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        if(AppConfig.isDebug) Log.d(TAG, "onResp :" + resp.errCode + "\n" + resp.openId
                    +"\n");

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if(AppConfig.isWxLogin){
                    Bundle bundle = new Bundle();
                    resp.toBundle(bundle);

                    if(AppConfig.isDebug) Log.d(TAG,"bundle:"+bundle.keySet());

                    // Reads the auth code from the bundle that toBundle just filled.
                    String codeStr=bundle.getString("_wxapi_sendauth_resp_token");
                    if(AppConfig.isDebug) Log.d(TAG,"codeStr empty:"+TextUtils.isEmpty(codeStr));

                    if(TextUtils.isEmpty(codeStr)){
                        // fall back to parsing the code out of the bundle's string form
                        codeStr = bundle.toString();
                        // Fallback that takes the text between the token key and the transaction
                        // key in Bundle.toString(). For example, ...token=abc,
                        // _wxapi_baseresp_transaction=... yields abc. A missing marker, or an end
                        // marker placed before the value, leaves codeStr null.
                        String tknCmd = "_wxapi_sendauth_resp_token=";
                        int start = codeStr.indexOf(tknCmd);
                        int end = codeStr.indexOf(", _wxapi_baseresp_transaction");
                        codeStr = (start < 0 || end < start + tknCmd.length()) ? null : codeStr.substring(start + tknCmd.length(), end);
                        if(AppConfig.isDebug) Log.d(TAG,"code parsed: " + !TextUtils.isEmpty(codeStr));
                    }

                    if(!TextUtils.isEmpty(codeStr)){
                        // The URL joins the app id, the app secret, the code and
                        // grant_type=authorization_code. Nothing here sends the request; the
                        // broadcast carries the URL under the weixinurl extra.
                        String url = accessTokenUrl + appId + "&secret="+"YOUR_WECHAT_APP_SECRET" + "&code=" +codeStr+ "&grant_type=authorization_code";
                        Intent intent=new Intent("com.iflytek.mea.video.ACTION_WEIXIN");
                        // setPackage limits delivery to receivers in this app.
                        intent.setPackage(getPackageName());
                        intent.putExtra("weixinurl",url);
                        sendBroadcast(intent);
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            // Cancel and denial share one path, and its toast reads "login failed".
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(AppConfig.isDebug) Log.d(TAG,"ERR_AUTH_DENIED");
                if(AppConfig.isWxLogin){
                    Intent intent=new Intent("com.iflytek.mea.video.ACTION_LOGIN_CANCEL");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        finish();
    }
}

/*
 * Listens for broadcasts and, when the action is a connectivity change and AppUtils reports a
 * connected network, has AppUtils fetch the user's details; every received action is logged first.
 */
package com.iflytek.mea.vbgvideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.AppUtils;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetWorkChangeReceiver.class.getSimpleName();

    public NetWorkChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());
        //判断网络是否改变
        if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
            // A connectivity change also fires when the network drops, so this check keeps a lost
            // connection from starting a fetch.
            if(AppUtils.isNetworkConnected(context)){
                AppUtils.getUserDetail(context);
            }
        }

    }
}

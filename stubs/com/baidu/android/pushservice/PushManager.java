// Stand-in for the Baidu push SDK's PushManager: no push server here, so startWork binds this device locally and answers the app's receiver with a bind result; no messages follow.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        context.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, 0)
                .putExtra(PushConstants.EXTRA_APP_ID, apiKey)
                .putExtra(PushConstants.EXTRA_USER_ID, "")
                .putExtra(PushConstants.EXTRA_CHANNEL_ID, UUID.randomUUID().toString().replace("-", ""))
                .putExtra(PushConstants.EXTRA_REQUEST_ID, ""));
    }
}

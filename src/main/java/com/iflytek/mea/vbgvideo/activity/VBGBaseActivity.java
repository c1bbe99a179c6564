/*
 * Base activity that records each instance with ActivityTracker from onCreate to onDestroy. While
 * the activity is started, it also listens for the render-completed broadcast and shows
 * RenderCompleteToast. The receiver is registered in onStart and removed in onStop, so only
 * activities between those two calls react to the broadcast.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import unnamed.ActivityTracker;
import unnamed.RenderCompleteToast;

public class VBGBaseActivity extends Activity {
    private RenderCompeleteRecevicer renderReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().onActivityOpened(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One receiver instance is kept and re-registered on every onStart, which pairs with the
        // single unregister in onStop.
        if (renderReceiver == null) {
            renderReceiver = new RenderCompeleteRecevicer();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
        registerReceiver(renderReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (renderReceiver != null) {
            unregisterReceiver(renderReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().onActivityClosed(this);
    }


    /**
     * Public and overridable, so subclasses can replace the reaction to a finished render; by
     * default it shows the shared toast for this context.
     */
    public void onRenderCompleted() {
        RenderCompleteToast.getInstance(this).show();
    }

    public class RenderCompeleteRecevicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "RenderCompeleteRecevicer:" + intent.getAction());
            // The action is compared again even though the filter only lets this action through.
            if ("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED".equals(intent.getAction())) {
                onRenderCompleted();
            }
        }

    }
    private static final String TAG = VBGBaseActivity.class.getSimpleName();
}

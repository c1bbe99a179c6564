package com.iflytek.mea.vbgvideo.fragment.mvpfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A template-list fragment's common state, and its refresh when the user logs in or out (the
 * login and logout screens broadcast ACTION_LOGIN_SUCESS / ACTION_LOGOUT_SUCESS), since prices
 * are shown for the logged-in user.
 */
public abstract class BaseFragment extends Fragment {
    private static final String ACTION_LOGIN = "com.iflytek.mea.video.ACTION_LOGIN_SUCESS";
    private static final String ACTION_LOGOUT = "com.iflytek.mea.video.ACTION_LOGOUT_SUCESS";

    /** The scene the list shows, from the arguments. */
    protected int scene;
    /** Whether the list may carry a banner header. */
    protected boolean bannerHead;
    /** Whether the banner header is shown now; it takes one list position. */
    protected boolean bannerShown;
    /** Whether a user was logged in at the last resume or refresh. */
    protected boolean login;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() == null) {
                return;
            }
            if (ACTION_LOGIN.equals(intent.getAction())) {
                onRefreshLogin(1);
            } else {
                onRefreshNoLogin(0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_LOGIN);
        filter.addAction(ACTION_LOGOUT);
        getActivity().registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /** Reloads the list for a guest, after a logout. */
    public abstract void onRefreshNoLogin(int state);

    /** Reloads the list for the user who just logged in. */
    public abstract void onRefreshLogin(int state);
}

// Stand-in for the LiteAV SDK's TXLivePlayer: no native player here, so it keeps the url and reports loading and play-begin to its listener, as a player starting a stream would.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_LOADING = 2007;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private String url;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    /** Returns 0 when play starts, -1 for an empty url. Events arrive on the main thread. */
    public int startPlay(String playUrl, int playType) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        handler.removeCallbacksAndMessages(null);
        url = playUrl;
        report(PLAY_EVT_PLAY_LOADING, "loading");
        report(PLAY_EVT_PLAY_BEGIN, "play begin");
        return 0;
    }

    /** Pausing, resuming and seeking report no event, as with a real player. */
    public void pause() {
    }

    public void resume() {
    }

    public int seek(int seconds) {
        return 0;
    }

    /** Drops events not yet delivered; none follow until the next startPlay. */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        url = null;
        return 0;
    }

    private void report(final int event, String description) {
        final Bundle param = new Bundle();
        param.putString("EVT_DESCRIPTION", description);
        handler.post(() -> {
            if (listener != null && url != null) {
                listener.onPlayEvent(event, param);
            }
        });
    }
}

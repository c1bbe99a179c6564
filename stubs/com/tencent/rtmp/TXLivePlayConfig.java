// Stand-in for the LiteAV SDK's TXLivePlayConfig: the player's cache settings (the stand-in player has no cache to tune).
package com.tencent.rtmp;

public class TXLivePlayConfig {

    public void setAutoAdjustCacheTime(boolean enabled) {
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
    }
}

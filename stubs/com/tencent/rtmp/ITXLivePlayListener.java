// Stand-in for the LiteAV SDK's ITXLivePlayListener: receives a player's events (code plus a Bundle) and network status.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}

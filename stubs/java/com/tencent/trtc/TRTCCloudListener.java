/* Stand-in for Tencent TRTC (the served LiteAVSDK_TRTC is native-only with another API): the room event callbacks, empty unless overridden. */
package com.tencent.trtc;

import android.os.Bundle;

public class TRTCCloudListener {
    public void onEnterRoom(long result) {}
    public void onExitRoom(int reason) {}
    public void onUserVideoAvailable(String userId, boolean available) {}
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}
    public void onRemoteUserLeaveRoom(String userId, int reason) {}
}

/* Stand-in for Tencent TRTC (the served LiteAVSDK_TRTC is native-only with another API): beauty filters (there is no video to filter; the settings are accepted). */
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public void setBeautyStyle(int style) {}
    public void setBeautyLevel(float level) {}
    public void setWhitenessLevel(float level) {}
}

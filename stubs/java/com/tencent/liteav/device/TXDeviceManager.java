/* Stand-in for Tencent TRTC (the served LiteAVSDK_TRTC is native-only with another API): the camera switch; records which camera is selected. */
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean frontCamera = true;

    public void switchCamera(boolean frontCamera) { this.frontCamera = frontCamera; }
    public boolean isFrontCamera() { return frontCamera; }
}

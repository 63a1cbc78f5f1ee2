/* Stand-in for Tencent TRTC (the served LiteAVSDK_TRTC is native-only with another API): the video-call client. There is no service or camera: it records the room, audio and preview
 * state (getters below), and answers enterRoom/exitRoom with onEnterRoom(1)/onExitRoom(0) on the main looper. */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.LinkedHashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new LinkedHashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TRTCCloudDef.TRTCVideoEncParam encoderParam;
    private TXCloudVideoView localPreview;
    private boolean localAudio, audioMuted;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() { instance = null; }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }
    public TXDeviceManager getDeviceManager() { return deviceManager; }
    public TXBeautyManager getBeautyManager() { return beautyManager; }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        TRTCCloudListener l = listener;
        // Always reports success with 1 and never contacts a service. In TRTC, a positive result
        // is how long entering took in milliseconds, and a negative one is an error code.
        if (l != null) main.post(() -> l.onEnterRoom(1));
    }

    public void exitRoom() {
        room = null;
        remoteViews.clear();
        TRTCCloudListener l = listener;
        if (l != null) main.post(() -> l.onExitRoom(0));
    }

    public void startLocalAudio() { localAudio = true; }
    public void stopLocalAudio() { localAudio = false; }
    public void muteLocalAudio(boolean mute) { audioMuted = mute; }
    /**
     * The frontCamera argument is ignored here and the device manager's camera stays unchanged,
     * whereas TRTC opens the camera it names.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) { localPreview = view; }
    public void stopLocalPreview() { localPreview = null; }
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { encoderParam = param; }
    public void showDebugView(int mode) {}
    public void startRemoteView(String userId, TXCloudVideoView view) { remoteViews.put(userId, view); }
    public void stopRemoteView(String userId) { remoteViews.remove(userId); }

    // What a test can read.
    public TRTCCloudListener getListener() { return listener; }
    /** The room entered, or null when not in a room. */
    public TRTCCloudDef.TRTCParams getRoomParams() { return room; }
    public int getCurrentRoomId() { return room == null ? -1 : room.roomId; }
    public boolean isLocalAudioStarted() { return localAudio; }
    public boolean isLocalAudioMuted() { return audioMuted; }
    public boolean isLocalPreviewOn() { return localPreview != null; }
    public TRTCCloudDef.TRTCVideoEncParam getVideoEncoderParam() { return encoderParam; }
    public Map<String, TXCloudVideoView> getRemoteViews() { return remoteViews; }
}

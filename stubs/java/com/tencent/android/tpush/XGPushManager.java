/* Stand-in for the Tencent push SDK (TPNS/XG, not served): creates the notification channel through the framework and records it; unregistering
 * has no service to talk to and reports success at once. */
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import java.util.ArrayList;
import java.util.List;

public class XGPushManager {
    private static final List<String> CREATED_CHANNEL_IDS = new ArrayList<>();
    private static int unregisterCount;

    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 boolean enableVibration, boolean enableLights, boolean enableSound,
                                                 Uri soundUri) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(enableVibration);
            channel.enableLights(enableLights);
            if (!enableSound) channel.setSound(null, null);
            else if (soundUri != null) channel.setSound(soundUri, null);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        synchronized (CREATED_CHANNEL_IDS) { CREATED_CHANNEL_IDS.add(channelId); }
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        unregisterCount++;
        if (callback != null) callback.onSuccess(null, 0);
    }

    /** Ids of the channels createNotificationChannel was called for, in call order. */
    public static List<String> getCreatedChannelIds() {
        synchronized (CREATED_CHANNEL_IDS) { return new ArrayList<>(CREATED_CHANNEL_IDS); }
    }

    public static int getUnregisterCount() { return unregisterCount; }
}

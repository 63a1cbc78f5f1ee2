/*
 * A Robolectric test that sends XG push broadcasts to the app and follows their effect on the main
 * screen of park P1001. A msgType 1 message carries no room: it toasts an error, does not ring,
 * and makes the Manage tab reload its recent records. A msgType 2 message with a room starts the
 * alarm player, releases the previous player, and sets sp_play_flag to 1. Answering that call from
 * the call records opens the call screen, which sets the flag to 0 and stops the alarm.
 */
package com.obvivik.parkingmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.report.CallRecordsActivity;
import com.obvivik.parkingmanager.activity.rtc.RTC2Activity;
import com.obvivik.parkingmanager.entity.AccessRecordsEntity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import cn.zhimadi.android.common.util.SpUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Store;

/** A push message reaches the main screen through EventBus: a call rings, the Manage tab reloads. */
public class MessageReceiverTest extends AppTestCase {

    private static void push(String customContent) {
        // The broadcast is made explicit by naming the app's package. The push's JSON travels in
        // the custom-content extra.
        Intent message = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName())
            .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // Idling the main looper delivers the broadcast and runs what it posts, so the caller can
        // assert right after push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean listed(MainActivity main, String plate) {
        RecyclerView recent = main.findViewById(R.id.rcy_message);
        // Every adapter row is cast to AccessRecordsEntity, so a row of another type would throw
        // rather than be skipped.
        for (Object r : ((BaseQuickAdapter<?, ?>) recent.getAdapter()).getData())
            if (plate.equals(((AccessRecordsEntity) r).getPlateNumber())) return true;
        return false;
    }

    @Test
    public void pushedCallRingsUntilTheCallScreenOpensAndManageReloads() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Robolectric's media player shadow needs media info registered for a data source before
        // it can play it. The alarm is registered as 60000 ms long with no preparation delay.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the alarm sound, as the media player stand-in knows it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
            new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = signIn("admin", "123456", "P1001"); // a berth park opens on the Manage tab
        // 粤B12345 is a record the store already holds, so its row shows the first load finished.
        waitFor(() -> listed(main, "粤B12345"));

        // The entry time is one minute ago, in the same "yyyy-MM-dd HH:mm:ss" form as the record
        // times.
        String in = LocalDateTime.now().minusMinutes(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The record is opened before the push, so the reload it triggers can find 粤B99999 at
        // berth B1006.
        synchronized (server.store) { server.store.openRecord("P1001", "粤B99999", "T1", "M1", "B1006", null, null, in, "U1001", List.of()); }
        push("{\"msgType\":\"1\",\"title\":\"车位变化\",\"parkId\":\"P1001\",\"berthId\":\"B1006\"}");
        assertEquals("房间号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getPlayer().isPlaying());
        waitFor(() -> listed(main, "粤B99999")); // the Manage tab reloaded its recent records

        Store.CallRoom room;
        synchronized (server.store) { room = server.store.addCall("P1002", "G2002"); }
        // The current player is kept so the test can check that ringing released it (shadow state
        // END) instead of leaking it.
        MediaPlayer replaced = main.getPlayer();
        push("{\"msgType\":\"2\",\"room\":\"" + room.id + "\",\"parkId\":\"P1002\",\"gateId\":\"G2002\"}");
        assertTrue(main.getPlayer().isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState()); // the player it replaced was let go
        assertEquals(1, SpUtils.getInt("sp_play_flag"));

        main.findViewById(R.id.rb_report_form).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_call_records).performClick();
        CallRecordsActivity calls = next(main, CallRecordsActivity.class);
        // The call added above should be the only row.
        waitFor(() -> calls.getList().size() == 1);
        clickItem(calls.getRecyclerView(), 0); // lays the row out
        calls.getRecyclerView().getChildAt(0).findViewById(R.id.tv_state).performClick(); // 接听
        next(calls, RTC2Activity.class);
        assertEquals(0, SpUtils.getInt("sp_play_flag"));
        // The 3000 ms bound separates a stop caused by opening the call screen from one caused by
        // the 10 s limit.
        long opened = System.currentTimeMillis();
        waitFor(() -> !main.getPlayer().isPlaying());
        assertTrue(System.currentTimeMillis() - opened < 3000); // stopped by the call screen, not by the 10 s limit
    }
}

/*
 * Robolectric tests that sign in to park P1002, tap the intercom on the second gate of the gate
 * list, and check the call screen against the stub server's store and the TRTCCloud engine. call()
 * builds this path: it grants permissions, signs in, opens the Manage tab, loads the gate list and
 * confirms the permission fragment, then returns the live RTC2Activity. The first test also runs
 * the screen's actions in order: plate change, gate opening, monthly-car query, event query,
 * hang-up. The event query expects rows for the earlier two actions, so that order must stay. Each
 * read of server.store holds the store's monitor.
 */
package com.obvivik.parkingmanager.activity.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.park.ChannelListActivity;
import com.tencent.trtc.TRTCCloud;

import java.time.LocalDateTime;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The intercom call screen, from a call made at the gate list. */
public class RTC2ActivityTest extends AppTestCase {

    /** Opens the dialog fragment of the button, types the plate and queries (or confirms). */
    private static View dialog(RTC2Activity rtc, int button, String tag, String plate, int send) {
        // Clicking the button only queues the fragment transaction. Idling the main looper adds
        // the fragment, so findFragmentByTag finds it and requireView does not throw.
        rtc.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View v = rtc.getSupportFragmentManager().findFragmentByTag(tag).requireView();
        ((TextView) v.findViewById(R.id.et_car_num)).setText(plate);
        // send is the id of the query or confirm button of that dialog. The dialog's root view is
        // returned so the caller can read its result list.
        v.findViewById(send).performClick();
        return v;
    }

    /**
     * Dialog queries answer asynchronously, so this waits for at least one row before clicking row
     * 0 and reading the list's text.
     */
    private static String rows(View dialog, int listId) {
        RecyclerView list = dialog.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        clickItem(list, 0);
        return texts(list);
    }

    /** From the app's start: 对讲 at 东门出口 in the gate list, the permissions agreed to. */
    private RTC2Activity call() {
        // The four permissions are granted on the application shadow before sign-in, so no system
        // prompt is expected. Only the app's own "permission" fragment still needs confirming.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = signIn("admin", "123456", "P1002");
        main.findViewById(R.id.rb_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(main.findViewById(R.id.rcy_manage), 0); // 通道管理
        ChannelListActivity gates = next(main, ChannelListActivity.class);
        // Index 1 is valid only once both gates have loaded.
        waitFor(() -> gates.getList().size() == 2);
        clickChild(gates.getRecyclerView(), 1, R.id.tv_calling); // 对讲 at 东门出口
        RTC2Activity rtc = next(gates, RTC2Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The call screen opens with a "permission" fragment. Its confirm button has to be pressed
        // before the screen goes on, and the idle above makes that fragment's view exist.
        rtc.getSupportFragmentManager().findFragmentByTag("permission").requireView().findViewById(R.id.tv_confirm).performClick();
        return rtc;
    }

    @Test
    public void callFromTheGateListShowsTheCarAndItsActions() {
        RTC2Activity rtc = call();
        Store.CallRoom room;
        Store.ParkRecord car;
        String fee;
        // rooms.get(0) is the room this call created. The fee is computed at this moment and
        // formatted with Locale.ROOT, so the decimal mark is always '.' (for example 12.5 gives
        // "12.50"), matching the text the screen shows.
        synchronized (server.store) {
            room = server.store.rooms.get(0);
            car = server.store.record(room.ioRecordId);
            fee = String.format(Locale.ROOT, "%.2f", server.store.fee(car, LocalDateTime.now()));
        }
        // Both conditions are needed: the room must record operator U1001 as its receiver, and the
        // screen must show the car's plate.
        waitFor(() -> "U1001".equals(room.receivedBy) && texts(rtc).contains("车牌号码：粤B56789"));
        String shown = texts(rtc);
        assertTrue(shown, shown.contains("通道名称：东门出口") && shown.contains("车场名称：中心广场停车场")
            && shown.contains("车辆类型：临时车") && shown.contains("订单金额：" + fee));
        TRTCCloud trtc = TRTCCloud.sharedInstance(rtc);
        // The store keeps the room id as a string, while TRTC reports an int, hence parseInt.
        assertEquals(Integer.parseInt(room.id), trtc.getCurrentRoomId());
        assertTrue(trtc.isLocalAudioStarted() && trtc.isLocalPreviewOn());

        // Each button toggles its state: the second mute-video click below brings the preview
        // back, and the placeholder layout is shown while video is off.
        rtc.findViewById(R.id.trtc_btn_mute_audio).performClick();
        assertTrue(trtc.isLocalAudioMuted());
        rtc.findViewById(R.id.trtc_btn_mute_video).performClick();
        assertFalse(trtc.isLocalPreviewOn());
        assertEquals(View.VISIBLE, rtc.findViewById(R.id.ll_trtc_mute_video_default).getVisibility());
        rtc.findViewById(R.id.trtc_btn_mute_video).performClick();
        assertTrue(trtc.isLocalPreviewOn());
        rtc.findViewById(R.id.trtc_btn_switch_camera).performClick();
        assertFalse(trtc.getDeviceManager().isFrontCamera());

        // The plate changes from 粤B56789 to 粤B56780. car is the same store record read earlier, so
        // its plate field shows the change.
        dialog(rtc, R.id.tv_modify_car_num, "modifyCarNumDialog", "粤B56780", R.id.tv_confirm);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store) { assertEquals("粤B56780", car.plate); }

        // Opening the gate asks for confirmation in a MaterialDialog, and only the positive button
        // sends the request. Afterwards gate G2002 of P1002 holds state "1".
        rtc.findViewById(R.id.tv_open).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "开闸成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store) { assertEquals("1", server.store.gate("P1002", "G2002").state); }

        // The plate is typed without its province prefix, yet the row shows 粤B88888.
        View month = dialog(rtc, R.id.tv_query_month, "queryMonthCarInfoDialog", "B88888", R.id.tv_query);
        assertTrue(rows(month, R.id.rcy_car_info).contains("车牌：粤B88888"));
        // Events are queried for the new plate, so they include the gate opening and plate change
        // done above.
        View events = dialog(rtc, R.id.tv_query_event, "queryEventInfoDialog", "粤B56780", R.id.tv_query);
        String found = rows(events, R.id.rcy_car_event);
        assertTrue(found, found.contains("进出方向：开闸") && found.contains("进出方向：修改车牌"));

        rtc.findViewById(R.id.iv_exit).performClick(); // the operator made the call: hanging up cancels it
        waitFor(rtc::isFinishing);
        // dealState "2" is what a cancelled call leaves in the store.
        assertEquals("2", room.dealState);
        assertEquals(-1, trtc.getCurrentRoomId());
    }

    @Test
    public void aScreenDestroyedWithoutHangingUpLeavesTheRoom() {
        RTC2Activity rtc = call();
        TRTCCloud trtc = TRTCCloud.sharedInstance(rtc);
        // Waiting until the room is entered matters: otherwise -1 below would hold even if
        // destroying the screen never left the room.
        waitFor(() -> trtc.getCurrentRoomId() != -1);
        // The lifecycle is driven directly, so the exit button's hang-up path is not used.
        controller(rtc).pause().stop().destroy();
        assertEquals(-1, trtc.getCurrentRoomId());
        assertNotSame(trtc, TRTCCloud.sharedInstance(rtc)); // the engine was released
    }
}

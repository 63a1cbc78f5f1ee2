/*
 * Drives the gate list of park P1002 through the app as the signed-in admin and checks the stub
 * server's store after each step. openGates is the shared start: it grants permissions, signs in,
 * opens 通道管理 from the Manage tab and waits until the list holds two gates and the server holds a
 * gate registration for U1001. The first test opens a gate, starts the video and call screens,
 * then leaves the list. The second checks that leaving removes only the current operator's
 * registration. Every read or change of server.store happens inside synchronized (server.store),
 * so it never interleaves with other code that locks the store.
 */
package com.obvivik.parkingmanager.activity.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.rtc.RTC2Activity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The gate list of a gated park, from the Manage tab's 通道管理. */
public class ChannelListActivityTest extends AppTestCase {

    private ChannelListActivity openGates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE); // asked by the main screen
        MainActivity main = signIn("admin", "123456", "P1002");
        main.findViewById(R.id.rb_manage).performClick();
        // Runs the queued main-thread work, so the Manage tab's list is filled in before its first
        // row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(main.findViewById(R.id.rcy_manage), 0); // 通道管理
        ChannelListActivity gates = next(main, ChannelListActivity.class);
        // Opening the list must both load its two gates and register U1001 with the server;
        // waiting on only one of them would let the sign-out checks below run too early.
        waitFor(() -> gates.getList().size() == 2 && registered("U1001"));
        return gates;
    }

    /**
     * True when any registration in the store belongs to userId; checked under the store's lock
     * because waitFor polls it repeatedly.
     */
    private boolean registered(String userId) {
        synchronized (server.store) { return server.store.gateRegistrations.stream().anyMatch(g -> g.userId.equals(userId)); }
    }

    @Test
    public void gatesRegisterOpenShowVideoCallAndSignOut() {
        ChannelListActivity gates = openGates();
        RecyclerView list = gates.getRecyclerView();
        // Row 1 is the second gate; tapping its open button shows a confirm dialog whose text
        // holds the gate name, plate and remark checked below.
        clickChild(list, 1, R.id.tv_open);
        String shown = texts(list);
        assertTrue(shown, shown.contains("地面东门出口") && shown.contains("车牌号码：粤B56789") && shown.contains("备注：临时车"));

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "开闸成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store) {
            Store.GateCommand c = server.store.gateCommands.get(0);
            // The open command the server recorded: gate G2002, direction 1 and the plate from the
            // dialog, joined by spaces so one assert covers all three fields.
            assertEquals("G2002 1 粤B56789", c.gateId + " " + c.inOut + " " + c.plate);
            assertEquals("1", server.store.gate("P1002", "G2002").state);
        }

        clickChild(list, 1, R.id.tv_video);
        // The video screen is given the gate's serial number as the "sn" extra.
        assertEquals("SN2002", next(gates, VideoActivity.class).getIntent().getStringExtra("sn"));

        clickChild(list, 1, R.id.tv_calling);
        // A one-element array lets the lambda keep the intent it polls for, since the call screen
        // starts only after the server has created the room.
        Intent[] call = new Intent[1];
        waitFor(() -> (call[0] = shadowOf(gates).getNextStartedActivity()) != null);
        assertEquals(RTC2Activity.class.getName(), call[0].getComponent().getClassName());
        assertTrue(call[0].getBooleanExtra("isCreateRoom", false));
        synchronized (server.store) {
            Store.CallRoom room = server.store.rooms.get(0);
            assertEquals(room.id, call[0].getStringExtra("recordId"));
            // The room the call made: gate G2002, deal state 1, created by the signed-in operator.
            assertEquals("G2002 1 U1001", room.gateId + " " + room.dealState + " " + room.createdBy);
        }

        gates.onBackPressed();
        waitFor(gates::isFinishing);
        synchronized (server.store) { assertTrue(server.store.gateRegistrations.isEmpty()); }
    }

    @Test
    public void signingOutLeavesOtherOperatorsRegistered() {
        // Seeds a registration by another operator before the list opens, so the store holds two
        // entries once U1001 registers.
        Store.GateRegistration other = new Store.GateRegistration();
        other.parkId = "P1002"; other.userId = "U1002"; other.imei = "";
        synchronized (server.store) { server.store.gateRegistrations.add(other); }
        ChannelListActivity gates = openGates();
        synchronized (server.store) { assertEquals(2, server.store.gateRegistrations.size()); }
        gates.onBackPressed();
        waitFor(gates::isFinishing);
        // After sign-out the store holds exactly the seeded entry, so only U1001's registration
        // was removed.
        synchronized (server.store) { assertEquals(List.of(other), server.store.gateRegistrations); }
    }
}

/*
 * Seeds an open record in P1001 that entered 70 minutes ago, then drives the 车辆出场 screen. It
 * checks that an empty plate only toasts and that an unknown plate toasts and starts nothing. With
 * an exit time picked three hours ahead, confirming creates a server order priced at that picked
 * time and opens the exit detail for the record.
 */
package com.obvivik.parkingmanager.activity.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.berth.ExitDetailActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Car out lookup, from the Manage tab's 车辆出场 (a plate that owes: CarOweTest). */
public class CarOutTest extends AppTestCase {

    @Test
    public void plateLeadsToTheExitDetailOrToTheServersMessage() {
        Store.ParkRecord inside;
        synchronized (server.store) {
            inside = server.store.openRecord("P1001", "粤B70002", "T1", "M1", null, null, null,
                    LocalDateTime.now().minusMinutes(70).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "U1001", List.of());
        }
        // Grants up front the permissions the exit screen asks for, so no prompt interrupts the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        CarOutActivity out = openCell(signIn("admin", "123456", "P1001"), "车辆出场", CarOutActivity.class);
        out.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写车牌号码", ShadowToast.getTextOfLatestToast());

        typePlate(out, "粤B00000");
        out.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "未找到该车辆在场记录".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started for a plate without an open record.
        assertNull(shadowOf(out).getNextStartedActivity());

        LocalDateTime picked = LocalDateTime.now().plusHours(3).withSecond(0).withNano(0);
        out.findViewById(R.id.ll_out_time).performClick();
        pickTime(picked);
        typePlate(out, "粤B70002");
        out.findViewById(R.id.btn_confirm).performClick();
        // Confirming makes the server create an order covering the record; the test waits for it
        // before reading amounts.
        waitFor(() -> server.store.orders.stream().anyMatch(o -> o.recordIds.contains(inside.id)));
        // The fees at now and at the picked time must differ, or the next check could not tell
        // which time priced the order.
        assertNotEquals(server.store.fee(inside, LocalDateTime.now()), server.store.fee(inside, picked), 0);
        assertEquals(server.store.fee(inside, picked), server.store.orders.get(0).amount, 0); // looked up at the exit time picked
        ExitDetailActivity detail = next(out, ExitDetailActivity.class);
        assertEquals(inside.id, detail.getIntent().getStringExtra("recordId"));
        // The detail screen shows the plate and the park name once its data has loaded.
        waitFor(() -> texts(detail).contains("粤B70002\n车场\n滨江路路侧停车\n"));
    }
}

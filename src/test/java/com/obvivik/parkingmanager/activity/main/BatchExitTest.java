/*
 * Signs in at roadside park P1001 and runs the Manage tab's batch owe exit, then its batch free
 * exit, each behind a confirmation dialog. The owe exit closes every open record of the park and
 * books the fee as debt; the free exit closes records with nothing charged. Open records of other
 * parks, collected before any exit, are checked to stay open.
 */
package com.obvivik.parkingmanager.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.adapter.ManageAdapter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Batch owe and batch free exits from the Manage tab. */
public class BatchExitTest extends AppTestCase {

    @Test
    public void batchExitsCloseEveryOpenRecordOfTheCurrentParkOnly() {
        Store.ParkRecord parked = car("粤B70010");
        // Snapshot of the records still open at other parks, taken before either batch runs.
        List<Store.ParkRecord> elsewhere = server.store.records.stream()
                .filter(x -> x.outTime == null && !x.parkId.equals("P1001")).collect(Collectors.toList());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = signIn("admin", "123456", "P1001");

        MaterialDialog confirm = confirm(main, "批量欠费出场");
        assertEquals("是否确定批量欠费出场？", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "批量出场成功！".equals(ShadowToast.getTextOfLatestToast()));
        // No open record is left at P1001 after the batch owe exit.
        assertTrue(server.store.open("P1001").isEmpty());
        assertEquals("4", parked.releaseType);
        assertEquals(16.0, parked.oweAmount, 0); // 4 started hours at 4.00
        assertEquals("批量欠费出场", parked.remark);

        // A car let in after the first batch shows that the free batch acts on whatever is open at
        // that time.
        Store.ParkRecord later = car("粤B70011");
        confirm(main, "批量免费出场").getActionButton(DialogAction.POSITIVE).performClick();
        // The record's out time is the signal that the free batch has finished.
        waitFor(() -> later.outTime != null);
        assertEquals("3", later.releaseType);
        assertEquals(0, later.oweAmount + later.cashPay, 0);
        assertEquals("批量免费出场", later.remark);
        // Each assertion carries the plate as its message.
        for (Store.ParkRecord x : elsewhere) assertNull(x.plate, x.outTime);
    }

    /** A car let in on 滨江路路侧停车 200 minutes ago. */
    private Store.ParkRecord car(String plate) {
        String in = LocalDateTime.now().minusMinutes(200).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        synchronized (server.store) {
            return server.store.openRecord("P1001", plate, "T1", "M1", null, null, null, in, "U1001", List.of());
        }
    }

    /** Taps the Manage tab's cell and returns the confirmation it asks. */
    private static MaterialDialog confirm(MainActivity main, String name) {
        RecyclerView grid = main.findViewById(R.id.rcy_manage);
        // Walks the grid's items from 0 until the name matches, so the named cell must exist.
        int cell = 0;
        while (!((ManageAdapter) grid.getAdapter()).getItem(cell).getName().equals(name)) cell++;
        clickItem(grid, cell);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}

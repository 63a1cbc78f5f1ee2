/*
 * Opens ExitDetailActivity for cars let in a set number of minutes ago, and checks the fee lines
 * the screen shows and how each exit button closes the record. Fees follow each park's tariff:
 * started hours at the hourly rate, free minutes, a daily cap, and nothing for a month plate. A
 * cash exit takes only what paid online orders have left, then writes the receipt; a free exit
 * needs a remark that was confirmed and not empty. carOut signs in and reaches the exit screen,
 * and the static detail helper can be called on it again for further plates.
 */
package com.obvivik.parkingmanager.activity.berth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.park.CarOutActivity;

import cn.zhimadi.android.common.util.SpUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Exit detail — the fee, cash and free exits, the remark, the receipt. */
public class ExitDetailTest extends AppTestCase {

    @Test
    public void cashExitTakesWhatIsLeftAtTheLastExitGateAndPrintsTheReceipt() throws Exception {
        // An extra exit gate with iostate 2 is appended to the park's gates; the release is
        // expected to record it.
        Store.Gate gate = new Store.Gate();
        gate.id = "G2003"; gate.iostate = "2";
        server.store.park("P1002").gates.add(gate);
        Store.ParkRecord r = car("P1002", "粤B70001", 70); // 2 started hours at 5.00
        // A paid online exit order of 3.00 covers this record, so the amount owed is 10.00 - 3.00
        // = 7.00.
        Store.OnlineOrder paid = new Store.OnlineOrder();
        paid.orderNo = "Q1"; paid.kind = "exit"; paid.recordIds.add(r.id); paid.amount = 3; paid.paid = true;
        server.store.orders.add(paid);
        // The stored settings turn on printing at exit and the device model is set; the receipt is
        // then read back from print.txt in the files directory.
        SpUtils.put("sp_system_settings", "{\"is_out_print\":\"1\"}");
        ShadowBuild.setModel("PDA");

        ExitDetailActivity detail = detail(carOut("P1002"), "粤B70001");
        // texts joins the screen's text with line breaks; 1小时10分 is the 70 minutes of the stay.
        assertTrue(texts(detail).contains("车场\n中心广场停车场\n车辆类型\n临时车\n入场时间\n" + r.inTime + "\n停车时长\n1小时10分\n"
                + "应收金额\n10.00元\n已付金额\n3.00元\n优惠金额\n0.00元\n应付金额\n7.00元\n"));
        detail.findViewById(R.id.btn_cash).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("2", r.releaseType);
        // Cash covers the remaining 7.00, while online pay keeps the prepaid 3.00.
        assertEquals(7.0, r.cashPay, 0);
        assertEquals(3.0, r.onlinePay, 0);
        assertEquals("G2003", r.outGateId);
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        String receipt = new String(Files.readAllBytes(new File(detail.getFilesDir(), "print.txt").toPath()), "UTF-8");
        // The receipt charges the whole 10.00, not just the cash part.
        assertTrue(receipt.contains("车牌号码：粤B70001\n----\n入场时间：" + r.inTime + "\n----\n出场时间：" + r.outTime
                + "\n----\n收费金额：¥10.00\n----\n支付方式：现金\n"));
    }

    @Test
    public void feeFollowsTheStayAndTheParksTariff() {
        car("P1002", "粤B70005", 10); // inside the 15 free minutes: nothing to charge or owe
        car("P1002", "粤B70006", 26 * 60 + 10); // a day at the 40.00 cap, then 3 started hours at 5.00
        CarOutActivity out = carOut("P1002");
        ExitDetailActivity free = detail(out, "粤B70005");
        assertTrue(texts(free).contains("应收金额\n0.00元\n"));
        // With nothing owed, the cash and owe buttons are hidden.
        assertEquals(View.GONE, free.findViewById(R.id.btn_cash).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.btn_owe).getVisibility());
        // Worked: 26 h 10 min is one day capped at 40.00 plus 2 h 10 min, which is 3 started hours
        // at 5.00, or 15.00, giving 55.00.
        assertTrue(texts(detail(out, "粤B70006")).contains("停车时长\n1天2小时10分\n应收金额\n55.00元\n"));
        // No record is opened here; the plate comes from the store's seed data.
        assertTrue(texts(detail(out, "粤B88888")).contains("应收金额\n0.00元\n")); // a month plate of the park
    }

    @Test
    public void freeExitOfACarWithAFeeNeedsARemark() {
        Store.ParkRecord r = car("P1004", "粤B70004", 70); // 2 started hours at 6.00
        ExitDetailActivity detail = detail(carOut("P1004"), "粤B70004");
        assertTrue(texts(detail).contains("应付金额\n12.00元\n"));
        // At P1004 the owe button is hidden even though a fee is due.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_owe).getVisibility());
        // Each round taps free exit, confirms the first dialog, then answers the remark dialog
        // fragment.
        for (String remark : new String[] {null, "", "车主投诉"}) { // cancelled, empty, written
            detail.findViewById(R.id.btn_free_exit).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // Idling lets the remark dialog fragment attach before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = detail.getSupportFragmentManager().findFragmentByTag("remarkDialog").requireView();
            if (remark != null) ((TextView) dialog.findViewById(R.id.et_remark)).setText(remark);
            dialog.findViewById(remark == null ? R.id.tv_cancel : R.id.tv_confirm).performClick();
        }
        waitFor(detail::isFinishing);
        assertEquals("3", r.releaseType);
        assertEquals("车主投诉", r.remark); // the cancelled and the empty remark let nothing out
        // A free exit books neither cash nor debt.
        assertEquals(0, r.cashPay + r.oweAmount, 0);
    }

    private Store.ParkRecord car(String park, String plate, int minutesAgo) {
        String in = LocalDateTime.now().minusMinutes(minutesAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        synchronized (server.store) {
            return server.store.openRecord(park, plate, "T1", "M1", null, null, null, in, "U1001", List.of());
        }
    }

    /** From the app's start to the Manage tab's 车辆出场 of the park. */
    private CarOutActivity carOut(String park) {
        // Storage and phone-state permissions are granted before sign-in so no prompt appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return openCell(signIn("admin", "123456", park), "车辆出场", CarOutActivity.class);
    }

    /** The plate handed back by the keyboard screen and confirmed: the exit detail it opens. */
    private static ExitDetailActivity detail(CarOutActivity out, String plate) {
        typePlate(out, plate);
        out.findViewById(R.id.btn_confirm).performClick();
        ExitDetailActivity detail = next(out, ExitDetailActivity.class);
        waitFor(() -> texts(detail).contains(plate));
        return detail;
    }
}

/*
 * Drives the pay-by-code exit from the exit detail screen through BerthPayActivity against the
 * stub server's store, with the payment poll moved by a TestScheduler instead of real time. One
 * test scans the owner's code through ScanCollectActivity and checks the order amount. It then
 * rescans mid-poll to show that only the newest timer keeps polling, marks the order paid, and
 * checks the closed record and the result handed back to the detail screen. The other test shows
 * the pay code, lets the polling run out unpaid, and checks that the screen closes and nothing
 * polls afterwards.
 */
package com.obvivik.parkingmanager.activity.berth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;


import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.park.CarOutActivity;
import com.obvivik.parkingmanager.utils.QRCodeUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** Code payment — the owner's payment code scanned or the pay code shown, the billing service polled. */
public class BerthPayTest extends AppTestCase {
    /**
     * Replaces the computation scheduler, so interval polling moves only when runClock advances
     * it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void pollOnATestClock() {
        // Computation work goes to the test clock and IO work runs in place on the calling thread,
        // so each poll's request happens inside the advance that fired it; permissions are granted
        // up front so no system prompt breaks the flow.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    @After
    public void realClock() {
        // The plugin handlers are global, so they are reset after each test.
        RxJavaPlugins.reset();
    }

    @Test
    public void scannedCodeIsChargedAndTheRecordClosesOnceTheServiceHasPaid() throws Exception {
        Store.ParkRecord r = car("P1005", "粤B70007"); // 3 started hours at 8.00
        ExitDetailActivity detail = detail("P1005", "粤B70007");
        detail.findViewById(R.id.ll_scan_code_payment).performClick();
        BerthPayActivity pay = next(detail, BerthPayActivity.class);
        ScanCollectActivity scan = next(pay, ScanCollectActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        controller(scan).pause().stop().restart().resume(); // left and back before answering: still one dialog
        assertEquals(1, scan.getSupportFragmentManager().getFragments().stream().filter(f -> "permission".equals(f.getTag())).count());
        scan.getSupportFragmentManager().findFragmentByTag("permission").requireView().findViewById(R.id.tv_confirm).performClick();
        // The code is rendered as a QR bitmap and fed straight to the scanner view's decoder in
        // place of a camera frame; a successful decode finishes the scan screen.
        String code = "287654321012345678";
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeFrame(
                QRCodeUtil.INSTANCE.createQRCodeBitmap(code, 400, 400, "UTF-8", ErrorCorrectionLevel.H, "1", Color.BLACK, Color.WHITE));
        assertTrue(scan.isFinishing());
        // Robolectric does not route results between activities by itself, so the scan result is
        // handed to the pay screen here.
        shadowOf(pay).receiveResult(scan.getIntent(), Activity.RESULT_OK, shadowOf(scan).getResultIntent());

        // The order is found by the record id it covers; the wait below holds until the charge has
        // stored the scanned code on it.
        Store.OnlineOrder order = server.store.orders.stream().filter(o -> o.recordIds.contains(r.id)).findFirst().get();
        waitFor(() -> code.equals(order.authCode));
        // Worked: 130 minutes is 3 started hours, and at 8.00 each that is 24.00.
        assertEquals(24.0, order.amount, 0);
        // Sixty seconds is twelve 5-second ticks, each answered unpaid, so the record stays open.
        runClock(60, () -> false); // a minute of polls, answered unpaid
        assertNull(r.outTime);
        // Counting poll requests starts only now, so the count below covers only what runs after
        // the rescan.
        AtomicInteger polls = watchRoute("GET /road/inout/checkOnlinePay", null);
        // The private timer field is read by reflection; the identity check below shows whether a
        // new object replaced it.
        Object firstTimer = ReflectionHelpers.getField(pay, "timer");
        shadowOf(pay).receiveResult(scan.getIntent(), Activity.RESULT_OK, shadowOf(scan).getResultIntent()); // scanned again
        waitFor(() -> ReflectionHelpers.getField(pay, "timer") != firstTimer); // its charge answered: a new timer
        runClock(10, () -> false);
        waitFor(() -> polls.get() >= 2); // the two ticks' polls are in
        assertEquals(2, polls.get()); // one timer polls, the first one gone
        synchronized (server.store) { order.paid = true; }
        // Once paid, the next poll sees it and the pay screen closes within 30 s, at most six
        // ticks.
        assertTrue(runClock(30, pay::isFinishing));
        // The closed record has release type 1, the whole 24.00 as online pay, exit gate G5002,
        // and a payment row tied to the order.
        assertEquals("1", r.releaseType);
        assertEquals("线上支付", r.payWayName);
        assertEquals(24.0, r.onlinePay, 0);
        assertEquals("G5002", r.outGateId);
        assertTrue(server.store.payments.stream().anyMatch(p -> p.orderNo.equals(order.orderNo) && p.amount == 24.0));
        // Handing the pay result to the detail screen finishes it as well.
        shadowOf(detail).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void unpaidOrderLeavesTheRecordOpenAndThePollsStop() throws Exception {
        Store.ParkRecord r = car("P1003", "粤B70008"); // 3 started hours at 3.00
        ExitDetailActivity detail = detail("P1003", "粤B70008");
        detail.findViewById(R.id.ll_code_scan_payment).performClick();
        BerthPayActivity pay = next(detail, BerthPayActivity.class);
        waitFor(() -> pay.findViewById(R.id.iv_cr_code).getVisibility() == View.VISIBLE); // the pay code shown
        Store.OnlineOrder order = server.store.orders.stream().filter(o -> o.recordIds.contains(r.id)).findFirst().get();
        runClock(300, () -> false); // the five minutes of polls, answered unpaid
        assertNull(r.outTime);
        assertTrue(pay.isFinishing()); // then the screen closes, unpaid
        // The default here is true, so reading false proves the result carries an explicit false.
        assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("payStatus", true));
        synchronized (server.store) { order.paid = true; }
        // A further twelve ticks pass; false means the record never closed after the order became
        // paid.
        assertFalse(runClock(60, () -> r.outTime != null)); // no poll is left to see it paid
    }

    /** Moves the poll clock on 5 s at a time, letting each poll's answer in, until the condition holds. */
    private boolean runClock(int seconds, BooleanSupplier until) throws InterruptedException {
        // Each step advances 5 s, then idles the main looper up to 20 times with 10 ms sleeps
        // between, so answers posted from other threads run. Worked: 60 seconds gives 12 steps and
        // 10 gives 2; a count that is not a multiple of 5 rounds up, so 12 gives 3.
        for (int s = 0; s < seconds; s += 5) {
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            for (int i = 0; i < 20; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after a whole step: the method returns true at the
            // first step where it holds, or false after the last step.
            if (until.getAsBoolean()) return true;
        }
        return false;
    }

    /** A car let in 130 minutes ago. */
    private Store.ParkRecord car(String park, String plate) {
        // The in time is written as text in the store's yyyy-MM-dd HH:mm:ss form, 130 minutes
        // before now.
        String in = LocalDateTime.now().minusMinutes(130).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        synchronized (server.store) {
            // Opened under the store's lock, like every other store write in these tests.
            return server.store.openRecord(park, plate, "T1", "M1", null, null, null, in, "U1001", List.of());
        }
    }

    /** From the app's start: Manage tab, 车辆出场, the plate, confirm: the exit detail. */
    private ExitDetailActivity detail(String park, String plate) {
        // Signs in at the given park and opens the exit cell of the Manage tab.
        CarOutActivity out = openCell(signIn("admin", "123456", park), "车辆出场", CarOutActivity.class);
        typePlate(out, plate);
        out.findViewById(R.id.btn_confirm).performClick();
        ExitDetailActivity detail = next(out, ExitDetailActivity.class);
        // The plate appears once the record lookup has answered.
        waitFor(() -> texts(detail).contains(plate));
        return detail;
    }
}

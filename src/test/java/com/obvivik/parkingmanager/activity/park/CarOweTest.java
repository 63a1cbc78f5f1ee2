/*
 * Tests owe query and payment against a stub server. The screen's status polls run on an RxJava
 * TestScheduler that only moves when runClock advances it, while I/O work runs on the calling
 * thread. Owed records are seeded by opening and closing a record in the store. The tests cover:
 * mixing parks in one cash payment is refused; cash settles the chosen records; a QR code carries
 * the order's code and closes after five unpaid minutes; a paid order empties the list; an owe
 * exit creates an owe that a later cash payment settles; destroying the screen stops the polls.
 */
package com.obvivik.parkingmanager.activity.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.berth.ExitDetailActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Owe query, paid in cash or by QR code; an owe exit leaves an owe that its payment settles. */
public class CarOweTest extends AppTestCase {
    /**
     * Replaces the computation scheduler, so interval polls fire only when runClock advances this
     * clock.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void pollOnATestClock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Trampoline runs I/O work on the thread that subscribes, so requests do not race the
        // test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void realClock() {
        // Restores the real schedulers so later tests are not stuck on a clock nobody advances.
        RxJavaPlugins.reset();
    }

    @Test
    public void owedRecordsOfOneParkArePaidInCashOrByQrCode() throws Exception {
        // Three owes of one plate: a in P1001 for 6, other in P1002 for 10, and b in P1001 for 5.
        Store.ParkRecord a = owed("P1001", 6), other = owed("P1002", 10), b = owed("P1001", 5);
        CarOweActivity owe = openCell(signIn("admin", "123456", "P1001"), "欠费查询", CarOweActivity.class);
        typePlate(owe, "粤B77777");
        // All three are listed though the sign-in chose P1001, so the query spans parks.
        waitFor(() -> owe.getList().size() == 3);
        // The 100-minute stay shows as 1小时40分.
        assertTrue(texts(owe).contains("停车场：中心广场停车场\n入场时间：" + other.inTime + "\n出场时间：" + other.outTime + "\n停车时长：1小时40分\n欠费金额：10.00元\n"));
        RecyclerView list = owe.getRecyclerView();
        clickItem(list, 0);
        clickItem(list, 1);
        assertEquals("不同车场不能一起支付", ShadowToast.getTextOfLatestToast());
        // Items 0 and 2 are a and b in P1001; the total below is 6 + 5 = 11.00.
        clickItem(list, 2);
        TextView cash = owe.findViewById(R.id.btn_cash);
        assertEquals("现金11.00元", cash.getText().toString());
        cash.performClick();
        waitFor(() -> owe.getList().size() == 1);
        assertTrue(a.owePaid && b.owePaid && !other.owePaid);
        // After the cash payment only other remains, and it is selected without a click.
        assertEquals("现金10.00元", cash.getText().toString()); // the one left is chosen already

        owe.findViewById(R.id.btn_scan_pay).performClick();
        waitFor(() -> texts(owe).contains("车牌号码：粤B77777\n欠费金额：¥10.00\n"));
        Store.OnlineOrder order = server.store.orders.stream().filter(o -> o.kind.equals("owe")).findFirst().get();
        ZXingView scanner = new ZXingView(owe);
        scanner.startSpotAndShowRect();
        // Decodes the shown QR bitmap with a ZXing scanner and requires exactly the order's
        // qrFeeCode.
        assertEquals(order.qrFeeCode, scanner.decodeFrame(((BitmapDrawable) ((ImageView) owe.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap()));
        // Six polls answer unpaid, and other stays owing, so the wait returns false and the code
        // stays shown.
        assertFalse(runClock(30, () -> other.owePaid)); // answered unpaid: the code stays up
        // 30 + 270 = 300 seconds without payment, after which the screen removes the code.
        runClock(270, () -> false); // five minutes unpaid: the code closes
        assertFalse(texts(owe).contains("欠费金额：¥"));
        owe.findViewById(R.id.btn_scan_pay).performClick(); // and is asked for again
        waitFor(() -> texts(owe).contains("欠费金额：¥10.00\n"));
        // Marked paid under the store lock, so the next poll's answer reports it paid.
        synchronized (server.store) { order.paid = true; }
        assertTrue(runClock(30, () -> owe.getList().isEmpty()));
        assertEquals("线上支付", other.owePayWayName);
        assertFalse(texts(owe).contains("欠费金额：¥"));
    }

    @Test
    public void oweExitLeavesAnOweThatItsPaymentSettles() {
        String in = LocalDateTime.now().minusMinutes(70).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Store.ParkRecord r;
        synchronized (server.store) { r = server.store.openRecord("P1001", "粤B70003", "T1", "M1", "B1006", null, null, in, "U1001", List.of()); }
        CarOutActivity out = openCell(signIn("admin", "123456", "P1001"), "车辆出场", CarOutActivity.class);
        typePlate(out, "粤B70003");
        out.findViewById(R.id.btn_confirm).performClick();
        ExitDetailActivity detail = next(out, ExitDetailActivity.class);
        waitFor(() -> texts(detail).contains("应付金额\n8.00元\n")); // 2 started hours at 4.00
        detail.findViewById(R.id.btn_owe).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // An owe exit stores release type "4", the full 8.00 as owed, and no cash.
        assertEquals("4", r.releaseType);
        assertEquals(8.0, r.oweAmount, 0);
        assertEquals(0, r.cashPay, 0);

        // The exit screen is still open; typing the same plate again makes it show the history of
        // owes.
        typePlate(out, "粤B70003"); // the car comes again: its plate shows the owe
        TextView hint = out.findViewById(R.id.tv_owe_info);
        waitFor(() -> hint.getText().toString().contains("历史欠费1次，共计8.00元"));
        hint.performClick();
        CarOweActivity owe = next(out, CarOweActivity.class);
        waitFor(() -> owe.getList().size() == 1);
        owe.findViewById(R.id.btn_cash).performClick();
        waitFor(() -> owe.getList().isEmpty());
        assertTrue(r.owePaid);
        // The store keeps an owe payment of exactly 8.0 against this record.
        assertTrue(server.store.payments.stream().anyMatch(p -> p.recordId.equals(r.id) && p.kind.equals("owe") && p.amount == 8.0));
    }

    @Test
    public void anEmptiedPlateClearsTheTotalAndLeavingStopsThePolls() throws Exception {
        owed("P1001", 6);
        CarOweActivity owe = openCell(signIn("admin", "123456", "P1001"), "欠费查询", CarOweActivity.class);
        typePlate(owe, "粤B77777");
        TextView cash = owe.findViewById(R.id.btn_cash);
        waitFor(() -> cash.getText().toString().equals("现金6.00元"));
        // An empty plate must reset the cash total to 0.00 instead of keeping the last sum.
        typePlate(owe, "");
        assertEquals("现金0.00元", cash.getText().toString());

        typePlate(owe, "粤B77777");
        waitFor(() -> owe.getList().size() == 1);
        owe.findViewById(R.id.btn_scan_pay).performClick();
        waitFor(() -> texts(owe).contains("欠费金额：¥6.00\n"));
        // The returned counter counts requests to the pay-status route.
        AtomicInteger polls = watchRoute("POST /road/inout/feeOweOrderPayStatus", null);
        // Destroys the screen while the QR code is up; its polls must be disposed with it.
        controller(owe).pause().stop().destroy();
        // Thirty seconds of clock would give six polls if any were still subscribed.
        runClock(30, () -> false);
        assertEquals(0, polls.get());
    }

    /** A stay of 100 minutes of 粤B77777 in the park, let out owing the amount. */
    private Store.ParkRecord owed(String park, double amount) {
        // Opened 300 minutes ago and closed 200 minutes ago, so each owe is a 100-minute stay.
        synchronized (server.store) {
            Store.ParkRecord r = server.store.openRecord(park, "粤B77777", "T1", "M1", null, null, null,
                    LocalDateTime.now().minusMinutes(300).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "U1001", List.of());
            // The amount goes in as the owed sum of the closed record, with no cash paid.
            server.store.closeRecord(r, LocalDateTime.now().minusMinutes(200).withNano(0), null, "U1001", 0, amount, 0, null);
            return r;
        }
    }

    /** Moves the poll clock on 5 s at a time, letting each poll's answer in, until the condition holds. */
    private boolean runClock(int seconds, java.util.function.BooleanSupplier until) throws InterruptedException {
        // Steps 5 seconds at a time, so 30 seconds gives six steps and six chances to meet the
        // condition.
        for (int s = 0; s < seconds; s += 5) {
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            // Idles the main looper twenty times with short sleeps, letting a poll's answer posted
            // back to the UI land before the condition is checked.
            for (int i = 0; i < 20; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return true;
        }
        return false;
    }
}

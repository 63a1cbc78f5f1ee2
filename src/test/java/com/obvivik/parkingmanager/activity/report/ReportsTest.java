/*
 * Tests the Report tab's list screens, the Manage tab's recent records and plate changes against
 * records seeded in the stub server for park P1001. Most tests enter through report(), wait for
 * rows with rows() or search(), and lay the RecyclerView out with lay() so that texts() can read
 * each row. car() and march() add records under the store's lock before the screens load. Date
 * ranges are chosen through pick(), refreshes are triggered through pull(), and pages() drives
 * load-more to its end. Statistics tests compare shown totals with sums worked out from the seeded
 * amounts.
 */
package com.obvivik.parkingmanager.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.berth.ExitDetailActivity;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.manage.NotifyDetailActivity;
import com.obvivik.parkingmanager.entity.AccessRecordsEntity;
import com.obvivik.parkingmanager.entity.DayStatisticsEntity;
import com.obvivik.parkingmanager.entity.DutyStatisticsEntity;
import com.obvivik.parkingmanager.entity.SystemConfig;
import com.obvivik.parkingmanager.utils.SystemSettingsUtils;

import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity;
import cn.zhimadi.android.common.ui.activity.toolbar.PullToRefreshActivity;

import java.io.File;
import java.lang.reflect.Field;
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

/** The Report tab's screens, the Manage tab's recent records, and plate changes. */
public class ReportsTest extends AppTestCase {

    @Test
    public void recentRecordOnManageOpensItsDetailAndTakesTheNewPlate() {
        MainActivity main = signIn("admin", "123456", "P1001");
        RecyclerView list = main.findViewById(R.id.rcy_message);
        // The Manage tab's recent list starts with the park's four seeded records.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(texts(lay(list)).contains("车牌：粤B34567"));
        List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        int pos = 0;
        while (!"粤B12345".equals(((AccessRecordsEntity) data.get(pos)).getPlateNumber())) pos++;
        clickItem(list, pos);
        NotifyDetailActivity detail = next(main, NotifyDetailActivity.class);
        assertTrue(texts(detail).contains("滨江路路侧停车\n"));
        detail.findViewById(R.id.tv_modify).performClick();
        CarNumberModifyActivity modify = next(detail, CarNumberModifyActivity.class);
        // The modify screen is given the id of the open record for that plate.
        assertEquals(server.store.openByPlate("P1001", "粤B12345").id, modify.getIntent().getStringExtra("recordId"));
        newPlate(modify, "粤B99999");
        waitFor(modify::isFinishing);
        // The modify screen's result is handed back to the detail screen by hand, since
        // Robolectric does not deliver it between activities.
        shadowOf(detail).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("粤B99999", ((TextView) detail.findViewById(R.id.tv_car_number)).getText().toString());
    }

    @Test
    public void presentCarsSearchDetailAndPrintOnAPda() throws Exception {
        // The print path is only reached on a device model of "PDA".
        ShadowBuild.setModel("PDA");
        PresentCarActivity a = report(R.id.rl_present_car, PresentCarActivity.class);
        Store.ParkRecord r = server.store.openByPlate("P1001", "粤B12345");
        String shown = rows(a);
        assertTrue(shown, shown.contains("粤B12345\n泊位号：A001\n车型：小车\n") && shown.contains("进场时间：" + r.inTime + "\n操作员：张伟"));
        // A search with no match empties the list; the seeded plate's digits bring back one row.
        search(a, "99999", 0);
        search(a, "12345", 1);
        child(a, R.id.tv_detail).performClick();
        ExitDetailActivity detail = next(a, ExitDetailActivity.class);
        assertEquals(r.id, detail.getIntent().getStringExtra("recordId"));
        child(a, R.id.tv_print).performClick(); // printing is off: the list stays and says so
        assertEquals("未开启打印或当前设备不支持打印", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        SystemConfig config = new SystemConfig();
        config.set_in_print("1");
        // Turns entry printing on through the saved system settings, so the same button now prints
        // and finishes the list.
        SystemSettingsUtils.INSTANCE.setSystemSettings(config);
        child(a, R.id.tv_print).performClick();
        waitFor(a::isFinishing);
        // The printed text is read back from print.txt in the app's files directory; it holds the
        // plate and a QR line that links to the record's payment page.
        String printed = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "print.txt").toPath()), "UTF-8");
        assertTrue(printed, printed.contains("车牌号：粤B12345") && printed.contains("[QR] " + server.baseUrl() + "pay?recordId=" + r.id));
    }

    @Test
    public void accessRecordsListEveryRecordOfThePark() {
        AccessRecordsActivity a = report(R.id.rl_access_records, AccessRecordsActivity.class);
        String shown = rows(a);
        assertEquals(4, a.getList().size());
        // All four seeded records are listed, including the owed exit and its exit operator.
        assertTrue(shown, shown.contains("车牌：粤B34567\n放行类型：欠费放行\n") && shown.contains("出场操作员：李强"));
        search(a, "23456", 1);
        // The one match for 23456 is a charged exit.
        assertTrue(texts(lay(a.getRecyclerView())).contains("放行类型：收费放行"));
        assertTrue(letterTyped(a));
    }

    @Test
    public void abnormalExitsAreTheFreeAndOwedOnes() {
        AbnormalOutActivity a = report(R.id.rl_abnormal_out, AbnormalOutActivity.class);
        String shown = rows(a);
        // Free and owed exits are listed and the charged exit 粤B23456 is not.
        assertTrue(shown, shown.contains("粤B34567") && shown.contains("粤B45678") && !shown.contains("粤B23456"));
        search(a, "34567", 1);
        assertTrue(letterTyped(a));
    }

    @Test
    public void temporaryStopPaymentsShowEachPayment() {
        TemporaryStopPaymentActivity a = report(R.id.rl_temporary_stop_payment, TemporaryStopPaymentActivity.class);
        // The first seeded payment, whose order number must appear in its row.
        Store.Payment p = server.store.payments.get(0);
        String shown = rows(a);
        assertTrue(shown, shown.contains("车牌：粤B23456") && shown.contains("订单号：" + p.orderNo) && shown.contains("支付方式：现金\n操作人：张伟"));
        search(a, "12345", 0);
        assertTrue(letterTyped(a));
    }

    @Test
    public void oweRecordsShowUnpaidThenPaidAfterAPull() throws Exception {
        OweRecordsActivity a = report(R.id.rl_owe_records, OweRecordsActivity.class);
        Store.ParkRecord r = server.store.records.get(3);
        // The amount is shown with two decimals, so an owe of 12.5 would read ¥12.50.
        assertTrue(rows(a).contains(String.format("欠费金额：¥%.2f", r.oweAmount)));
        search(a, "45678", 1);
        // The record is marked paid only in the store; the pull reloads it to show 已支付 and the pay
        // time.
        synchronized (server.store) { r.owePaid = true; r.owePayTime = r.outTime; }
        pull(a);
        waitFor(() -> texts(lay(a.getRecyclerView())).contains("已支付\n"));
        assertTrue(texts(a.getRecyclerView()).contains("支付时间：" + r.outTime));
        assertTrue(letterTyped(a));
    }

    @Test
    public void dutyStatisticsSumByOperatorForThePickedDays() {
        march(false);
        DutyStatisticsActivity a = report(R.id.rl_duty_statistics, DutyStatisticsActivity.class);
        pick(a, "2024-03-12", "2024-03-10");
        // A start date after the end date is refused with a toast.
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        pick(a, "2024-03-10", "2024-03-10");
        waitFor(() -> a.getList().size() == 2);
        String shown = texts(lay(a.getRecyclerView()));
        // 张伟 took 8.00 in cash with nothing owed; 李强 let out a car owing 16.00, so his row shows
        // 16.00 due, 0.00 received and 16.00 unpaid.
        assertTrue(shown, shown.contains("张伟\n2024-03-10\n车场：滨江路路侧停车\n8.00\n应收金额\n8.00\n实收金额\n0.00\n未收金额\n0.00\n线上支付\n8.00\n现金支付")
            && shown.contains("李强\n2024-03-10\n车场：滨江路路侧停车\n16.00\n应收金额\n0.00\n实收金额\n16.00\n未收金额"));
    }

    @Test
    public void dayStatisticsSumTheDaysRecords() {
        march(false);
        DayStatisticsActivity a = report(R.id.rl_day_statistics, DayStatisticsActivity.class);
        pick(a, "2024-03-10", "2024-03-10");
        waitFor(() -> texts(lay(a.getRecyclerView())).contains("2024-03-10"));
        String shown = texts(a.getRecyclerView());
        // The day's totals are 8 + 16 = 24.00 due, 8.00 received and 16.00 unpaid, from two
        // entries and two exits: one charged exit and one abnormal (owed) exit.
        assertTrue(shown, shown.contains("24.00\n应收金额\n8.00\n实收金额\n16.00\n未收金额\n进场数：2\n出场数：2\n正常放行次数：0\n收费放行次数：1\n免费放行次数：0\n异常放行次数：1"));
    }

    @Test
    public void monthStatisticsSumTheMonthsRecords() {
        march(false);
        MonthStatisticsActivity a = report(R.id.rl_month_statistics, MonthStatisticsActivity.class);
        pick(a, "2024-03-01", "2024-03-01");
        waitFor(() -> texts(lay(a.getRecyclerView())).contains("2024-03\n"));
        String shown = texts(a.getRecyclerView());
        // The month row sums the same two March records as the day report.
        assertTrue(shown, shown.contains("2024-03\n24.00\n应收金额\n8.00\n实收金额\n16.00\n未收金额\n进场数：2\n出场数：2\n"));
    }

    @Test
    public void changedPlateKeepsTheRecordAndRefusesAPlateInside() {
        // A second car still inside with plate 粤B77777, so changing another record to that plate
        // must be refused.
        Store.ParkRecord other = car("粤B77777", "2024-03-10 08:00:00", null, 0, 0);
        PresentCarActivity cars = report(R.id.rl_present_car, PresentCarActivity.class);
        rows(cars);
        search(cars, "12345", 1);
        child(cars, R.id.tv_modify_plate).performClick();
        CarNumberModifyActivity modify = next(cars, CarNumberModifyActivity.class);
        Store.ParkRecord r = server.store.openByPlate("P1001", "粤B12345");
        newPlate(modify, other.plate);
        waitFor(() -> "该车辆已在场".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        newPlate(modify, "粤B99999");
        waitFor(modify::isFinishing);
        assertEquals("粤B99999", shadowOf(modify).getResultIntent().getStringExtra("newPlateNumber"));
        assertEquals("粤B99999", r.plate);
        assertEquals("粤B12345", r.plateHistory.get(0).oldPlate);
        // The record keeps its identity: its plate changes, the old plate goes into its history,
        // and looking up the new plate returns the same object.
        assertEquals(r, server.store.openByPlate("P1001", "粤B99999"));
    }

    /** Date range: the Manage tab lists records that entered in the last 60 hours only. */
    @Test
    public void manageListsOnlyRecordsOfTheLast60Hours() {
        // One record entered 59 hours ago and one 61 hours ago, on either side of the 60-hour
        // cutoff.
        car("粤C59000", ago(59), null, 0, 0);
        car("粤C61000", ago(61), null, 0, 0);
        MainActivity main = signIn("admin", "123456", "P1001");
        RecyclerView list = main.findViewById(R.id.rcy_message);
        // 5 rows means the four seeded records plus the 59-hour one.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        String shown = texts(lay(list));
        assertTrue(shown.contains("粤C59000") && !shown.contains("粤C61000"));
    }

    /** Paging: load-more appends 20 at a time until an empty page ends it; a pull replaces with page 1. */
    @Test
    public void pagedListsAppendUntilAnEmptyPageAndPullRestarts() throws Exception {
        // i runs from 10 to 34, which makes 25 pairs: an 粤E car leaving owing 8 on January 1 and
        // an 粤F car paying 8 in cash on January 2.
        for (int i = 10; i < 35; i++) {
            car("粤E100" + i, "2024-01-01 08:00:00", "2024-01-01 10:00:00", 0, 8);
            car("粤F100" + i, "2024-01-02 08:00:00", "2024-01-02 10:00:00", 8, 0);
        }
        MainActivity main = signIn("admin", "123456", "P1001");
        main.findViewById(R.id.rb_report_form).performClick();
        // The expected totals add the 25 new rows of each kind to the seeded ones: 54 = 4 + 50
        // records, 27 = 2 + 25 owed exits, 26 = 1 + 25 payments, 27 = 2 + 25 owe records.
        pages(main, R.id.rl_access_records, AccessRecordsActivity.class, 54);
        pages(main, R.id.rl_abnormal_out, AbnormalOutActivity.class, 27);
        pages(main, R.id.rl_temporary_stop_payment, TemporaryStopPaymentActivity.class, 26);
        pages(main, R.id.rl_owe_records, OweRecordsActivity.class, 27);
    }

    /** Sums: with an owe paid two days later, duty, day and month totals all match the records. */
    @Test
    public void dutyDayAndMonthTotalsAgreeWithTheRecords() {
        march(true);
        MainActivity main = signIn("admin", "123456", "P1001");
        main.findViewById(R.id.rb_report_form).performClick();
        for (Class<? extends ListActivity<?, ?>> type : List.of(DutyStatisticsActivity.class, DayStatisticsActivity.class, MonthStatisticsActivity.class)) {
            // The day statistics row stands for the Report tab being shown again after the
            // previous screen.
            waitFor(() -> main.findViewById(R.id.rl_day_statistics).isShown());
            main.findViewById(type == DutyStatisticsActivity.class ? R.id.rl_duty_statistics
                : type == DayStatisticsActivity.class ? R.id.rl_day_statistics : R.id.rl_month_statistics).performClick();
            ListActivity<?, ?> a = next(main, type);
            boolean month = type == MonthStatisticsActivity.class;
            // Duty and day reports cover the 10th to the 12th, which includes the owe paid on the
            // 12th; the month report picks 2024-03-01 to choose March.
            pick(a, month ? "2024-03-01" : "2024-03-10", month ? "2024-03-01" : "2024-03-12");
            waitFor(() -> texts(lay(a.getRecyclerView())).contains("2024-03"));
            double[] sum = new double[3];
            // Month rows are read through the else branch, as DayStatisticsEntity rows.
            for (Object o : a.getList()) {
                if (o instanceof DutyStatisticsEntity) { DutyStatisticsEntity e = (DutyStatisticsEntity) o;
                    add(sum, e.getShouldPay(), e.getRealPay(), e.getUnPayAmount()); }
                else { DayStatisticsEntity e = (DayStatisticsEntity) o; add(sum, e.getShouldPay(), e.getRealPay(), e.getUnPayAmount()); }
            }
            assertEquals(24, sum[0], 0.001);
            assertEquals(24, sum[1], 0.001);
            // With the owe paid, all 24.00 due is received and nothing remains unpaid across the
            // rows.
            assertEquals(0, sum[2], 0.001);
        }
    }

    // ---- helpers ----

    /** Signs in to P1001, opens the Report tab and taps the row. */
    private <T extends Activity> T report(int row, Class<T> type) {
        MainActivity main = signIn("admin", "123456", "P1001");
        main.findViewById(R.id.rb_report_form).performClick();
        // The row is awaited until it is visible, because the Report tab lays out after the click
        // is processed.
        waitFor(() -> main.findViewById(row) != null && main.findViewById(row).isShown());
        main.findViewById(row).performClick();
        return next(main, type);
    }

    private void pages(MainActivity main, int row, Class<? extends PullToRefreshActivity<?, ?>> type, int total) throws Exception {
        waitFor(() -> main.findViewById(row).isShown());
        main.findViewById(row).performClick();
        PullToRefreshActivity<?, ?> a = next(main, type);
        // The first page holds 20 rows.
        waitFor(() -> a.getList().size() == 20);
        BaseLoadMoreModule more = a.getAdapter().getLoadMoreModule();
        // Each layout shows every row, so the end of the list is reached and the next page is
        // asked for; it then waits until that load finishes. For 54 rows this takes three loads
        // (20, 14, then an empty page that sets End), well inside the cap of 5.
        for (int i = 0; i < 5 && more.getLoadMoreStatus() != LoadMoreStatus.End; i++) {
            lay(a.getRecyclerView());
            waitFor(() -> more.getLoadMoreStatus() != LoadMoreStatus.Loading);
        }
        assertEquals(LoadMoreStatus.End, more.getLoadMoreStatus());
        assertEquals(total, a.getList().size());
        // A pull replaces everything with page 1, so the count falls back to 20.
        pull(a);
        waitFor(() -> a.getList().size() == 20);
        // Finished so the next pages() call starts again from the main screen.
        a.finish();
    }

    /** March 2024 in P1001: 张伟 takes 8.00 cash on the 10th; 李强 lets a car out owing 16.00 (paid to 张伟 on the 12th if `settled`). */
    private void march(boolean settled) {
        car("粤D00001", "2024-03-10 08:00:00", "2024-03-10 10:00:00", 8, 0);
        Store.ParkRecord owed = car("粤D00002", "2024-03-10 09:00:00", "2024-03-10 12:30:00", 0, 16);
        synchronized (server.store) {
            // U1002 (李强) is made the exit operator of the owed car.
            owed.outOperatorId = "U1002";
            // The 16.00 owe is paid in cash to U1001 on the 12th, which the duty and day reports
            // count within their picked range.
            if (settled) { owed.owePaid = true; server.store.pay(owed, "owe", 16, "现金", "U1001", "2024-03-12 09:00:00", null); }
        }
    }

    private Store.ParkRecord car(String plate, String in, String out, double cash, double owe) {
        synchronized (server.store) {
            // Every record is opened in P1001 by U1001 with the same fixed fields, so only plate
            // and times vary.
            Store.ParkRecord r = server.store.openRecord("P1001", plate, "T1", "M1", null, null, "A11", in, "U1001", List.of());
            // The space is swapped for 'T' to get ISO form, so "2024-03-10 10:00:00" parses as
            // 2024-03-10T10:00; with out null the car stays inside.
            if (out != null) server.store.closeRecord(r, LocalDateTime.parse(out.replace(' ', 'T')), null, "U1001", cash, owe, 0, null);
            return r;
        }
    }

    private static String ago(int hours) {
        // Returns a time that many hours before the moment of the call, in the "yyyy-MM-dd
        // HH:mm:ss" form car() expects.
        return LocalDateTime.now().minusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static void add(double[] sum, String... v) {
        // v holds the due, received and unpaid amounts as strings, so ("8.00", "8.00", "0.00")
        // adds 8, 8 and 0 to sum.
        for (int i = 0; i < 3; i++) sum[i] += Double.parseDouble(v[i]);
    }

    /** Picks the range in the screen's date dialog and confirms. */
    private static void pick(Activity a, String from, String to) {
        ListActivity<?, ?> l = (ListActivity<?, ?>) a;
        // Waits until the screen has loaded rows or shown its empty page, so the time row is ready
        // to take the click.
        waitFor(() -> !l.getList().isEmpty() || ((View) l.getPageView()).isShown());
        a.findViewById(R.id.ll_time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's DatePicker is the first child of the timepicker container.
        DatePicker p = (DatePicker) ((ViewGroup) d.findViewById(R.id.timepicker)).getChildAt(0);
        String[] f = from.split("-"), t = to.split("-");
        // DatePicker months count from 0, so "2024-03-10" becomes updateDate(2024, 2, 10); the
        // same picker is set for the start and, after tv_end_date is clicked, for the end.
        p.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        d.findViewById(R.id.tv_end_date).performClick();
        p.updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
        d.findViewById(R.id.tv_confirm).performClick();
    }

    /** A plate's letter pressed on the keyboard reaches the search box (its answer is not awaited). */
    private static boolean letterTyped(ListActivity<?, ?> a) {
        // The B key must show up in the box as "b".
        return pressKeys(a.findViewById(R.id.et_search), KeyEvent.KEYCODE_B).contains("b");
    }

    /** Types a search and waits for the list to hold `count` rows. */
    private static void search(ListActivity<?, ?> a, String key, int count) {
        ((TextView) a.findViewById(R.id.et_search)).setText(key);
        // The list reloads as the text changes, so the wait is on the row count.
        waitFor(() -> a.getList().size() == count);
    }

    /** Waits for rows and returns their texts. */
    private static String rows(ListActivity<?, ?> a) {
        waitFor(() -> !a.getList().isEmpty());
        return texts(lay(a.getRecyclerView()));
    }

    private static RecyclerView lay(RecyclerView list) {
        // A fixed 1080 width and up to 100000 height give room for every row, so the RecyclerView
        // creates a view for each one before texts() reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    /** The view of the first row with the id. */
    private static View child(ListActivity<?, ?> a, int id) {
        // Lays the list out first, because without a layout there is no holder for position 0.
        return lay(a.getRecyclerView()).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** Chooses the plate on the keyboard screen (its result fed back) and confirms. */
    private static void newPlate(CarNumberModifyActivity m, String plate) {
        m.findViewById(R.id.ll_car_number).performClick();
        // The keyboard screen that the click started is answered with a carNumber extra, as if a
        // plate had been typed.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("carNumber", plate));
        m.findViewById(R.id.tv_confirm).performClick();
    }

    private static void pull(Activity a) throws Exception {
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh directly,
        // the same callback a pull gesture fires.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }
}

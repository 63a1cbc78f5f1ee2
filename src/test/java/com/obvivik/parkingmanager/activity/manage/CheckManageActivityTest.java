/*
 * Runs the stock-take from the Manage tab's 盘点管理 against the stub store's records at P1002, which
 * start with two uncounted open cars. Starting marks the park's stocktake active. Registering a
 * plate creates or updates one counted record, and the query's tabs list counted and uncounted
 * cars, with a row button that counts or clears a car. Setting the on-site number and running
 * auto-out exits the cars not counted, and the statistics follow. Without a started count, end,
 * registration, the row button and auto-out are all refused. The helpers share one pattern: tap a
 * view, confirm the latest dialog, and wait for a new toast or a finished screen.
 */
package com.obvivik.parkingmanager.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.entity.CheckQueryListEntity;

import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Stock-take, from the Manage tab's 盘点管理. */
public class CheckManageActivityTest extends AppTestCase {

    @Test
    public void countBeginsRegistersChecksAndEnds() {
        // Both open records start uncounted and none are counted.
        CheckManageActivity manage = openCell(signIn("admin", "123456", "P1002"), "盘点管理", CheckManageActivity.class);
        waitFor(() -> text(manage, R.id.tv_un_check_num).equals("2"));
        assertEquals("0", text(manage, R.id.tv_check_num));
        // Starting the count sets the park's stocktake flag in the store.
        assertEquals("开启盘点成功!", toastOf(() -> confirm(manage, R.id.tv_check_start)));
        Store.Park park = server.store.park("P1002");
        assertTrue(park.stocktakeActive);

        CheckCarRegistrationActivity reg = open(manage, R.id.tv_car_registration, CheckCarRegistrationActivity.class);
        // Waiting for the default model 小车 means the model list has loaded before the plate is
        // typed.
        waitFor(() -> text(reg, R.id.tv_car_mode).equals("小车"));
        typePlate(reg, "粤B56789");
        reg.findViewById(R.id.btn_confirm).performClick();
        waitFor(reg::isFinishing);
        // The registered car is marked counted with checkFlag 0.
        assertEquals("0", server.store.openByPlate("P1002", "粤B56789").checkFlag);

        CheckQueryActivity query = open(manage, R.id.tv_check_query, CheckQueryActivity.class);
        // Tab 1 lists counted rows marked 已盘点 and tab 2 lists uncounted rows marked 未盘点.
        waitFor(() -> query.getList().size() == 2);
        assertEquals("粤B56789", rows(query, 1, 1).getPlateNumber());
        assertTrue(texts(query.getRecyclerView()).contains("已盘点\n"));
        assertEquals("粤B88888", rows(query, 2, 1).getPlateNumber());
        assertTrue(texts(query.getRecyclerView()).contains("未盘点\n"));
        // Counting the only uncounted car leaves that tab empty.
        tapCheck(query, 0);                                     // 盘点 → counted
        waitFor(() -> query.getList().isEmpty());
        assertEquals("0", server.store.openByPlate("P1002", "粤B88888").checkFlag);
        // The counted tab now has two rows, so the index of 粤B88888 is looked up rather than
        // assumed.
        rows(query, 1, 2);
        int row = query.getList().get(0).getPlateNumber().equals("粤B88888") ? 0 : 1;
        tapCheck(query, row);                                   // 清除 → not counted again
        waitFor(() -> query.getList().size() == 1);
        // Clearing sets checkFlag 22 and drops the car from the counted tab.
        assertEquals("22", server.store.openByPlate("P1002", "粤B88888").checkFlag);

        assertEquals("结束盘点成功!", toastOf(() -> confirm(manage, R.id.tv_check_end)));
        // Ending the count clears the park's stocktake flag.
        assertFalse(park.stocktakeActive);
    }

    @Test
    public void plateRegisteredTwiceIsOneCountedCarEnteredAtThePickedTime() {
        CheckManageActivity manage = openCell(signIn("admin", "123456", "P1002"), "盘点管理", CheckManageActivity.class);
        toastOf(() -> confirm(manage, R.id.tv_check_start));
        // Yesterday at 08:30; the seconds are kept, but the checks below cut them off.
        LocalDateTime picked = LocalDateTime.now().minusDays(1).withHour(8).withMinute(30);
        // Both visits register the same plate with the same choices.
        for (int visit = 0; visit < 2; visit++) {
            CheckCarRegistrationActivity reg = open(manage, R.id.tv_car_registration, CheckCarRegistrationActivity.class);
            waitFor(() -> text(reg, R.id.tv_car_mode).equals("小车"));
            typePlate(reg, "粤B99999");
            reg.findViewById(R.id.ll_car_mode).performClick();
            // Row 1 of the model list is 大车.
            pickRow(1);
            // The model popup is kept so the wait below holds until the gate tap opens a different
            // popup.
            Object models = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            reg.findViewById(R.id.ll_in_gate).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != models);
            // Row 0 of the gate list is 东门入口.
            pickRow(0);
            assertEquals("大车", text(reg, R.id.tv_car_mode));
            assertEquals("东门入口", text(reg, R.id.tv_in_gate));
            reg.findViewById(R.id.ll_check_time).performClick();
            pickTime(picked);
            // Worked: toString gives yyyy-MM-ddTHH:mm followed by seconds; the first 16 characters
            // with T turned into a space give the minute text the screen shows.
            assertEquals(picked.toString().substring(0, 16).replace('T', ' '), text(reg, R.id.tv_check_time));
            reg.findViewById(R.id.btn_confirm).performClick();
            waitFor(reg::isFinishing);
        }
        synchronized (server.store) {
            // The second registration updated the same record instead of adding one.
            assertEquals(1, server.store.records.stream().filter(r -> r.plate.equals("粤B99999")).count());
            Store.ParkRecord car = server.store.openByPlate("P1002", "粤B99999");
            // The stored in time ends in :00 seconds.
            assertEquals(picked.toString().substring(0, 16).replace('T', ' ') + ":00", car.inTime);
            assertEquals("M2", car.carModelId);
            assertEquals("G2001", car.inGateId);
            assertEquals("0", car.checkFlag);
        }
    }

    @Test
    public void autoOutExitsTheCarsNotSeenAndTheTotalsFollow() {
        CheckManageActivity manage = openCell(signIn("admin", "123456", "P1002"), "盘点管理", CheckManageActivity.class);
        toastOf(() -> confirm(manage, R.id.tv_check_start));
        ModifyParkNumberActivity number = open(manage, R.id.tv_modify_park_number, ModifyParkNumberActivity.class);
        // The site number starts at 2, the park's open records.
        waitFor(() -> text(number, R.id.tv_site_number).equals("2"));
        ((TextView) number.findViewById(R.id.et_number)).setText("0");
        number.findViewById(R.id.tv_modify).performClick();
        // Zero is refused by a toast before any confirmation is asked.
        assertEquals("在场数量不能为空或为0", ShadowToast.getTextOfLatestToast()); // refused, not asked to confirm
        ((TextView) number.findViewById(R.id.et_number)).setText("5");
        assertEquals("修改成功", toastOf(() -> confirm(number, R.id.tv_modify)));
        assertTrue(number.isFinishing());
        // Marking 粤B56789 counted directly in the store leaves exactly one car unseen.
        synchronized (server.store) { server.store.openByPlate("P1002", "粤B56789").checkFlag = "0"; }

        CheckStatisticsActivity stats = open(manage, R.id.tv_check_statistics, CheckStatisticsActivity.class);
        waitFor(() -> text(stats, R.id.tv_site_number).equals("5"));
        assertEquals("1", text(stats, R.id.tv_check_num));
        assertEquals("1", text(stats, R.id.tv_un_check_num));
        // The exit time shown on the statistics screen must be a prefix of the record's out time.
        String exitTime = text(stats, R.id.tv_batch_out_time);
        Store.ParkRecord unseen = server.store.openByPlate("P1002", "粤B88888");
        confirm(stats, R.id.tv_batch_out);
        waitFor(stats::isFinishing);
        assertTrue(unseen.outTime.startsWith(exitTime));
        assertEquals("盘点自动出场", unseen.remark);
        // Only the counted car stays open.
        assertEquals(1, server.store.open("P1002").size());

        CheckStatisticsActivity after = open(manage, R.id.tv_check_statistics, CheckStatisticsActivity.class);
        // Worked: the site number drops to 4, the 5 that was set minus the one car auto-exited,
        // and the uncounted figure falls to 0.
        waitFor(() -> text(after, R.id.tv_site_number).equals("4"));
        assertEquals("1", text(after, R.id.tv_check_num));
        assertEquals("0", text(after, R.id.tv_un_check_num));
    }

    @Test
    public void aCountNotBegunRefusesEndRegistrationCheckAndAutoOut() {
        CheckManageActivity manage = openCell(signIn("admin", "123456", "P1002"), "盘点管理", CheckManageActivity.class);
        // Ending a count that never started is refused with a toast.
        assertEquals("盘点未开始", toastOf(() -> confirm(manage, R.id.tv_check_end)));

        CheckCarRegistrationActivity reg = open(manage, R.id.tv_car_registration, CheckCarRegistrationActivity.class);
        waitFor(() -> text(reg, R.id.tv_car_mode).equals("小车"));
        typePlate(reg, "粤B99999");
        // Registration is refused: the screen stays open and no record is created.
        assertEquals("盘点未开始", toastOf(() -> reg.findViewById(R.id.btn_confirm).performClick()));
        assertFalse(reg.isFinishing());
        assertNull(server.store.openByPlate("P1002", "粤B99999"));

        CheckQueryActivity query = open(manage, R.id.tv_check_query, CheckQueryActivity.class);
        waitFor(() -> query.getList().size() == 2);
        // Tapping a row does not reveal its check button while no count is running.
        clickItem(query.getRecyclerView(), 0);
        assertEquals(View.GONE, query.getRecyclerView().findViewHolderForAdapterPosition(0).itemView
            .findViewById(R.id.ll_check).getVisibility());

        CheckStatisticsActivity stats = open(manage, R.id.tv_check_statistics, CheckStatisticsActivity.class);
        assertEquals("盘点未开始", toastOf(() -> confirm(stats, R.id.tv_batch_out)));
        assertFalse(stats.isFinishing());
        // Both cars are still open.
        assertEquals(2, server.store.open("P1002").size());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the button and confirms the dialog it shows. */
    private static void confirm(Activity screen, int button) {
        screen.findViewById(button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Runs the action and waits for the toast it leads to. */
    private static String toastOf(Runnable action) {
        // Counting toasts before the action means the wait needs a new toast, even one with the
        // same text as an earlier toast.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        // next returns the activity this tap started.
        return next(from, type);
    }

    /** Switches the query to the tab and waits for that many rows; returns the first. */
    private static CheckQueryListEntity rows(CheckQueryActivity query, int tab, int count) {
        query.getAdapter().setList(null); // so the wait below sees the new tab's answer, not the old rows
        ((ViewGroup) ((ViewGroup) query.findViewById(R.id.tb_layout)).getChildAt(0)).getChildAt(tab).performClick();
        waitFor(() -> query.getList().size() == count);
        // Taps the first row, then returns its entity.
        clickItem(query.getRecyclerView(), 0);
        return query.getList().get(0);
    }

    /** Taps the row's 盘点 / 清除 button and confirms. */
    private static void tapCheck(CheckQueryActivity query, int row) {
        // Taps the tv_check view inside that row.
        clickChild(query.getRecyclerView(), row, R.id.tv_check);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps a row of the pick list that slid up. */
    private static void pickRow(int position) {
        // The list comes from the most recent popup window.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
            .getContentView().findViewById(R.id.rcy_list);
        clickItem(list, position);
    }
}

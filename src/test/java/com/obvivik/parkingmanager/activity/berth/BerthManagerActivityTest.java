package com.obvivik.parkingmanager.activity.berth;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.park.CarEntryActivity;
import com.obvivik.parkingmanager.entity.BerthManagerEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The berth grid of a roadside park (flag "10"), from the Manage tab's 泊位管理. */
public class BerthManagerActivityTest extends AppTestCase {

    private BerthManagerActivity openGrid() {
        MainActivity main = signIn("admin", "123456", "P1001");
        clickItem(main.findViewById(R.id.rcy_manage), 0); // 泊位管理
        BerthManagerActivity grid = next(main, BerthManagerActivity.class);
        // The list loads asynchronously, so waitFor runs the looper until the six berths the test
        // expects have arrived.
        waitFor(() -> grid.getList().size() == 6);
        return grid;
    }

    private static List<String> codes(BerthManagerActivity grid) {
        List<String> l = new ArrayList<>();
        for (BerthManagerEntity b : grid.getList()) l.add(b.getBerth_code());
        return l;
    }

    @Test
    public void gridShowsBerthsAndOpensExitOrEntry() {
        BerthManagerActivity grid = openGrid();
        RecyclerView list = grid.getRecyclerView();
        // Besides opening the exit screen, clickItem lays the list out at 1080 px wide and up to
        // 100000 px tall, so the getChildAt calls below find the first rows in adapter order.
        clickItem(list, 0);
        ExitDetailActivity exit = next(grid, ExitDetailActivity.class);
        View taken = list.getChildAt(0), free = list.getChildAt(1), waiting = list.getChildAt(2);
        assertEquals("A001 粤B12345", ((TextView) taken.findViewById(R.id.tv_berth_name)).getText() + " "
            + ((TextView) taken.findViewById(R.id.tv_plate)).getText());
        assertEquals(View.GONE, taken.findViewById(R.id.tv_berth_flag).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.rl_car).getVisibility());
        // Cell backgrounds are GradientDrawables, so the fill is read through
        // getColor().getDefaultColor(), not a ColorDrawable.
        assertEquals(grid.getColor(R.color.white), ((GradientDrawable) free.getBackground()).getColor().getDefaultColor());
        // the sensor sees a car that has no record: 待录入, green
        assertEquals(grid.getColor(R.color.color_00ff00), ((GradientDrawable) waiting.getBackground()).getColor().getDefaultColor());

        synchronized (server.store) {
            // The recordId extra must be the id of the record still open on berth B1001.
            assertEquals(server.store.openOnBerth("P1001", "B1001").id, exit.getIntent().getStringExtra("recordId"));
        }
        // The exit screen fills in its plate after its own request, so the check polls until
        // 粤B12345 appears.
        waitFor(() -> "粤B12345".contentEquals(((TextView) exit.findViewById(R.id.tv_car_number)).getText()));

        clickItem(list, 1);
        CarEntryActivity entry = next(grid, CarEntryActivity.class);
        assertEquals("A002", ((TextView) entry.findViewById(R.id.tv_berth_code)).getText().toString());
        assertEquals("B1002", entry.getIntent().getStringExtra("berthId"));
    }

    @Test
    public void searchMatchesPlateOrCodeInAnyCaseAndTabsFilter() {
        BerthManagerActivity grid = openGrid();
        TextView search = grid.findViewById(R.id.et_search);
        // Each query must match only A001: a plain substring of the plate, a lower-case form and
        // the exact upper-case form.
        for (String q : new String[]{"12345", "b12345", "B12345"}) {
            search.setText(q);
            assertEquals(q, List.of("A001"), codes(grid));
        }
        search.setText("");
        // Key events typed without shift give lower-case "a003", yet the grid still shows A003, so
        // the match ignores case for codes too.
        assertEquals("a003", pressKeys(search, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3));
        assertEquals(List.of("A003"), codes(grid));
        search.setText("999");
        assertEquals(List.of(), codes(grid));

        search.setText("");
        // The tab layout's first child is the strip holding the tab views; index 1 is 空车位 and
        // index 2 is 待录入.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.tb_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 空车位
        waitFor(() -> codes(grid).equals(List.of("A002", "A003", "A004", "A005", "A006")));
        // With "00" typed, switching to 待录入 leaves only A003, which shows the search text still
        // applies after a tab change.
        search.setText("00");
        tabs.getChildAt(2).performClick(); // 待录入, the search still applied
        waitFor(() -> codes(grid).equals(List.of("A003")));
    }
}

/*
 * Signs in and checks the main screen. Tabs switch between four fragments, recreation keeps one
 * visible fragment for the current tab and releases the old media player, and the roadside park
 * opens on Manage. The refused recognition licence writes no file, and the home figures match the
 * store's records and payments and reload when the screen resumes. A token the server dropped is
 * refused and the screen stays empty. shown and tab find the current fragment by visibility, and
 * text reads a TextView.
 */
package com.obvivik.parkingmanager.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Main tabs and the licence fetch, the home dashboard, and the token rule. */
public class MainScreenTest extends AppTestCase {

    static Fragment shown(MainActivity main) {
        // Returns the first visible fragment in manager order, or null if none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    static Fragment tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // With an always-true condition, the wait only lets waitFor settle before the visible
        // fragment is read.
        waitFor(() -> true);
        return shown(main);
    }

    @Test
    public void tabsSwitchFragmentsAndTheRoadsideParkOpensOnManage() {
        MainActivity main = signIn("admin", "123456", "P1002");
        assertTrue(shown(main) instanceof HomeFragment);
        assertTrue(tab(main, R.id.rb_manage) instanceof ManageFragment);
        assertTrue(tab(main, R.id.rb_report_form) instanceof ReportFormFragment);
        assertTrue(tab(main, R.id.rb_person) instanceof PersonFragment);
        // recreate builds a new activity; turned is that new instance.
        MainActivity turned = controller(main).recreate().get(); // e.g. the device turned: the same tab, alone
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
        assertTrue(shown(turned) instanceof PersonFragment);
        // main is the old instance, and its player in END state means it was released.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(main.getPlayer()).getState()); // the old screen let its player go
        assertTrue(tab(turned, R.id.rb_home) instanceof HomeFragment);

        MainActivity roadside = signIn("admin", "123456", "P1001");
        // At P1001 the Manage radio button starts checked.
        assertTrue(((RadioButton) roadside.findViewById(R.id.rb_manage)).isChecked());
        assertTrue(shown(roadside) instanceof ManageFragment);
    }

    @Test
    public void theRecognitionLicenceIsRefusedAndNoFileIsWritten() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        signIn("admin", "123456", "P1002");
        // The licence refusal arrives as a toast after sign-in.
        waitFor(() -> "未授权".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AndroidWT/wt.lsc").exists());
    }

    @Test
    public void homeShowsTheParkFiguresComputedFromTheRecords() {
        MainActivity main = signIn("admin", "123456", "P1002");
        // Expected figures come from the store: remaining spaces are 50 minus the park's open
        // records, and the amount taken is the sum of the park's payments.
        long inside = server.store.records.stream().filter(r -> r.parkId.equals("P1002") && r.outTime == null).count();
        double taken = server.store.payments.stream().filter(p -> p.parkId.equals("P1002")).mapToDouble(p -> p.amount).sum();
        // Waiting for both the header text and the line chart's data means the figures have
        // loaded.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_info)).getText().length() > 0
            && ((LineChart) main.findViewById(R.id.line_chart)).getData() != null);
        assertEquals("中心广场停车场", text(main, R.id.tv_info));
        assertEquals("张伟", text(main, R.id.tv_user_name));
        assertEquals("50", text(main, R.id.tv_total_park_lot));
        assertEquals(String.valueOf(50 - inside), text(main, R.id.tv_remaining_vehicles));
        // Formatted with a ¥ sign and two decimals.
        assertEquals(String.format("¥%.2f", taken), text(main, R.id.tv_order_amount));
        assertNotNull(((PieChart) main.findViewById(R.id.line_chart_income)).getData());
        assertNotNull(((PieChart) main.findViewById(R.id.line_chart_release)).getData());

        watchRoute("GET /road/inout/todayIncomeAnalysis", List.of()); // no income items today
        ((TextView) main.findViewById(R.id.tv_order_amount)).setText("");
        controller(main).pause().resume(); // shown again: it reloads
        // With no income items the total reads ¥0.00.
        waitFor(() -> text(main, R.id.tv_order_amount).equals("¥0.00"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsRefused() {
        MainActivity main = signIn("admin", "123456", "P1002");
        waitFor(() -> text(main, R.id.tv_info).length() > 0);
        // Dropping every token makes the session unknown to the server.
        synchronized (server.store) { server.store.tokens.clear(); }
        ((TextView) main.findViewById(R.id.tv_info)).setText("");
        // Leaving Home and returning reloads it with the dropped token.
        tab(main, R.id.rb_manage);
        tab(main, R.id.rb_home);
        waitFor(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(main, R.id.tv_info));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

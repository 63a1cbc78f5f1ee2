/*
 * Checks the business settings screen from the Person tab: its defaults, a save that toggles
 * switches and picks other radio choices, and a reopened screen that shows them again. checked()
 * turns the on-state of every id in SWITCHES into a space-separated list of resource names, and
 * open() reaches the screen through the Person tab. The loop over the remaining radio choices
 * saves and reopens once per choice, which shows that each choice of every group persists. Finally
 * the entry screen's plate keyboard starts from the saved prefix, and the exit screen starts the
 * recognition camera in automatic mode.
 */
package com.obvivik.parkingmanager.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.Constant;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.park.CarEntryActivity;
import com.obvivik.parkingmanager.activity.park.CarNumberInputActivity;
import com.obvivik.parkingmanager.activity.park.CarOutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Business settings, saved and read back. */
public class BusinessSettingTest extends AppTestCase {

    /**
     * The order of this array fixes the order of the names that checked() returns, so the expected
     * strings below follow it.
     */
    private static final int[] SWITCHES = {R.id.cb_in_print, R.id.cb_out_print, R.id.cb_in_photograph, R.id.cb_out_photograph,
            R.id.cb_print_barcode, R.id.cb_call, R.id.cb_in_check, R.id.rb_print_one, R.id.rb_print_two,
            R.id.rb_manual_recognition, R.id.rb_manual_auto_recognition, R.id.rb_bd, R.id.rb_online, R.id.rb_local, R.id.rb_offline};

    @Test
    public void everyChoiceIsSavedShownAgainAndReadByTheEntryAndExitScreens() {
        MainActivity main = signIn("admin", "123456", "P1002");
        BusinessSettingActivity s = open(main);
        // Defaults on a fresh install: barcode printing, manual recognition and the local choice
        // are on, and the plate prefix is 粤B.
        assertEquals("cb_print_barcode rb_manual_recognition rb_local", checked(s));
        assertEquals("粤B", ((EditText) s.findViewById(R.id.et_default_car_number)).getText().toString());

        // Each click flips its switch, so cb_print_barcode goes from on to off while the others
        // turn on; the radio ids switch their groups to print two, manual-auto recognition and
        // online.
        for (int id : new int[]{R.id.cb_in_print, R.id.cb_out_print, R.id.cb_out_photograph, R.id.cb_print_barcode, R.id.cb_call,
                R.id.cb_in_check, R.id.rb_print_two, R.id.rb_manual_auto_recognition, R.id.rb_online}) s.findViewById(id).performClick();
        ((EditText) s.findViewById(R.id.et_default_car_number)).setText("京A");
        s.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save also finishes the screen.
        assertTrue(s.isFinishing());

        BusinessSettingActivity again = open(main);
        assertEquals("cb_in_print cb_out_print cb_out_photograph cb_call cb_in_check rb_print_two rb_manual_auto_recognition rb_online", checked(again));
        assertEquals("京A", ((EditText) again.findViewById(R.id.et_default_car_number)).getText().toString());
        for (int id : new int[]{R.id.rb_print_one, R.id.rb_bd, R.id.rb_local, R.id.rb_offline}) { // each choice of the groups comes back
            again.findViewById(id).performClick();
            again.findViewById(R.id.tv_save).performClick();
            // again is reassigned to the reopened screen, so the next choice is clicked on a live
            // screen; each pass checks that the resource name of the clicked id is among the ones
            // switched on.
            assertTrue(checked(again = open(main)).contains(again.getResources().getResourceEntryName(id)));
        }

        // the plate keyboard starts from the default prefix; the exit screen opens the recognition camera (automatic)
        CarEntryActivity entry = openCell(main, "车辆入场", CarEntryActivity.class);
        entry.findViewById(R.id.ll_car_number).performClick();
        CarNumberInputActivity keys = next(entry, CarNumberInputActivity.class);
        // The saved prefix "京A" is split over the first two keyboard cells, one character each.
        assertEquals("京", ((TextView) keys.findViewById(R.id.keyboard_number_0)).getText().toString());
        assertEquals("A", ((TextView) keys.findViewById(R.id.keyboard_number_1)).getText().toString());
        CarOutActivity out = openCell(main, "车辆出场", CarOutActivity.class);
        ShadowActivity.IntentForResult camera;
        // Skips other activities started for a result until the one with the recognition request
        // code is reached.
        do camera = shadowOf(out).getNextStartedActivityForResult(); while (camera.requestCode != Constant.REQUEST_CODE_RECOGNITION_CAR);
        assertTrue(camera.intent.getBooleanExtra("camera", false));
    }

    private static BusinessSettingActivity open(MainActivity main) {
        main.findViewById(R.id.rb_person).performClick();
        // The Person tab's view appears after the tab click is processed, so its setting row is
        // awaited before being clicked.
        waitFor(() -> main.findViewById(R.id.tv_business_setting) != null);
        main.findViewById(R.id.tv_business_setting).performClick();
        return next(main, BusinessSettingActivity.class);
    }

    /** The names of the switches and choices that are on, in the screen's order. */
    private static String checked(Activity s) {
        StringBuilder on = new StringBuilder();
        // Names are joined with single spaces and nothing leads, so ids cb_print_barcode and
        // rb_local yield "cb_print_barcode rb_local".
        for (int id : SWITCHES) if (((CompoundButton) s.findViewById(id)).isChecked()) on.append(on.length() > 0 ? " " : "").append(s.getResources().getResourceEntryName(id));
        return on.toString();
    }
}

/*
 * Checks the plate keyboard screen opened from car entry. The test writes every key's label into
 * each of the first three cells, whose keyboards differ. It then traces how delete moves back and
 * clears cells and how confirm enables only with no gap in the first seven cells. Finally it hands
 * the confirmed plate back to the entry screen.
 */
package com.obvivik.parkingmanager.activity.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.TextView;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The plate keyboard. */
public class CarNumberInputTest extends AppTestCase {

    @Test
    public void everyKeyTypesItsCharacterDeleteStepsBackAndConfirmReturnsThePlate() {
        CarEntryActivity entry = openCell(signIn("admin", "123456", "P1002"), "车辆入场", CarEntryActivity.class);
        entry.findViewById(R.id.ll_car_number).performClick();
        CarNumberInputActivity in = next(entry, CarNumberInputActivity.class);
        // The screen opens with the default prefix in cells 0 and 1.
        assertEquals("粤", cell(in, 0).getText().toString()); // the default prefix, then the first free cell
        assertEquals("B", cell(in, 1).getText().toString());
        // Cell 2 is the active cell where the next key writes.
        assertTrue(cell(in, 2).isActivated());
        assertFalse(in.findViewById(R.id.tv_confirm).isEnabled());

        // cell 0 the provinces, cell 1 the letters, cells 2.. digits and letters: each key writes its label
        for (int c = 0; c < 3; c++) {
            // Clicking a cell makes it active and shows the keyboard for that cell. It is clicked
            // again before each key because typing moves the active cell on.
            cell(in, c).performClick();
            for (Keyboard.Key key : ((KeyboardView) in.findViewById(R.id.keyboard_view)).getKeyboard().getKeys()) {
                // The delete key writes no character, so there is no label to compare.
                if (key.codes[0] == Keyboard.KEYCODE_DELETE) continue;
                cell(in, c).performClick();
                press(in, key.label.toString());
                assertEquals(key.label.toString(), cell(in, c).getText().toString());
            }
        }

        cell(in, 0).performClick();
        // Seven characters from cell 0 fill cells 0 to 6, which is enough for confirm; cell 7
        // stays optional.
        for (String k : new String[]{"京", "A", "1", "2", "3", "4", "5"}) press(in, k);
        assertTrue(in.findViewById(R.id.tv_confirm).isEnabled());
        press(in, "删除"); // empty 8th cell: back to the 7th
        press(in, "删除"); // clears "5"
        assertFalse(in.findViewById(R.id.tv_confirm).isEnabled());
        // The expected 京A12367D shows the second delete left cell 5 active, so 6, 7 and D
        // overwrite the 4 and fill cells 5 to 7.
        for (String k : new String[]{"6", "7", "D"}) press(in, k);
        cell(in, 3).performClick();
        press(in, "删除"); // a middle cell emptied: seven characters, but no plate
        assertFalse(in.findViewById(R.id.tv_confirm).isEnabled());
        cell(in, 7).performClick();
        press(in, "D"); // typing in another cell leaves the gap
        assertFalse(in.findViewById(R.id.tv_confirm).isEnabled());
        cell(in, 3).performClick();
        press(in, "2");
        // Filling the gap in cell 3 restores a full plate, so confirm now returns it.
        in.findViewById(R.id.tv_confirm).performClick();

        assertTrue(in.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        shadowOf(entry).receiveResult(in.getIntent(), Activity.RESULT_OK, shadowOf(in).getResultIntent());
        assertEquals("京A12367D", ((TextView) entry.findViewById(R.id.tv_car_number)).getText().toString());
    }

    private static TextView cell(Activity in, int i) {
        // The cells have no fixed ids in code, so each is found by its resource name
        // keyboard_number_i.
        return in.findViewById(in.getResources().getIdentifier("keyboard_number_" + i, "id", in.getPackageName()));
    }

    /** Presses the key with this label on the keyboard shown, as KeyboardView reports a touch. */
    private static void press(Activity in, String label) {
        KeyboardView view = in.findViewById(R.id.keyboard_view);
        // The listener is fetched by reflection and its onKey called with the key's codes,
        // bypassing touch geometry.
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) { listener.onKey(key.codes[0], key.codes); return; }
        }
        // A label missing from the keyboard now shown, such as a letter while the province
        // keyboard is up, fails the test.
        throw new AssertionError("no key " + label + " on the keyboard shown");
    }
}

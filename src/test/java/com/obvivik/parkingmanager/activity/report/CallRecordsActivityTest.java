/*
 * Seeds four call rooms in the stub store, opens the call records list from the Report tab as
 * admin and taps the state label of each row. The rows run newest first, and only a waiting call's
 * label opens the call screen. A call whose caller hung up after the list loaded opens the screen
 * and then ends with a toast. Answering the waiting call records the operator, hanging up
 * completes it, and resuming the list reloads the labels in place. The rooms' fields are read
 * directly, since the store objects are the ones the server changes.
 */
package com.obvivik.parkingmanager.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.rtc.RTC2Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Call records, from the Report tab's 呼叫记录; a room's states as the call screen moves them. */
public class CallRecordsActivityTest extends AppTestCase {

    @Test
    public void latestCallsAreListedAndAWaitingOneIsAnsweredThenCompleted() {
        // Granted up front so the call screen only asks through its own permission dialog,
        // confirmed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Store.CallRoom done, gone, waiting;
        synchronized (server.store) {
            (done = server.store.addCall("P1002", "G2002")).dealState = "10";
            server.store.addCall("P1003", "G3001").dealState = "1";
            gone = server.store.addCall("P1002", "G2002");
            waiting = server.store.addCall("P1002", "G2001");
        }
        MainActivity main = signIn("admin", "123456", "P1002");
        main.findViewById(R.id.rb_report_form).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_call_records).performClick();
        CallRecordsActivity calls = next(main, CallRecordsActivity.class);
        waitFor(() -> calls.getList().size() == 4);

        RecyclerView list = calls.getRecyclerView();
        clickItem(list, 0); // lays the rows out; a row itself does nothing
        String shown = texts(list);
        // The newest call, waiting at gate G2001, heads the list with an 接听 label, and the
        // completed call is last; the P1003 room is listed too.
        assertTrue(shown, shown.startsWith("通道信息：中心广场停车场 东门入口\n呼叫时间：" + waiting.callTime + "\n接听\n"));
        assertTrue(shown, shown.contains("通道信息：科技园停车场 南门入口") && shown.contains("处理中")
            && shown.endsWith("通道信息：中心广场停车场 东门出口\n呼叫时间：" + done.callTime + "\n已完成\n"));
        // Rows 3 and 2 are the completed call and the handled call in P1003.
        list.getChildAt(3).findViewById(R.id.tv_state).performClick();
        list.getChildAt(2).findViewById(R.id.tv_state).performClick();
        assertNull(shadowOf(calls).getNextStartedActivity()); // a completed or handled call opens nothing

        // Changed only in the store; the list still shows this row as waiting.
        synchronized (server.store) { gone.dealState = "2"; } // its caller hung up while the list was open
        list.getChildAt(1).findViewById(R.id.tv_state).performClick();
        RTC2Activity late = next(calls, RTC2Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The first call screen shows a permission dialog fragment; confirming it lets the screen
        // check the room, which has ended.
        late.getSupportFragmentManager().findFragmentByTag("permission").requireView().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "通话已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", gone.dealState);

        list.getChildAt(0).findViewById(R.id.tv_state).performClick();
        RTC2Activity rtc = next(calls, RTC2Activity.class); // the permissions were agreed to: no dialog now
        assertEquals(waiting.id, rtc.getIntent().getStringExtra("recordId"));
        // Answering sets the room to state 1 and records U1001 as the one who received it.
        waitFor(() -> "1".equals(waiting.dealState) && "U1001".equals(waiting.receivedBy));
        rtc.findViewById(R.id.iv_exit).performClick(); // answered, not made here: hanging up completes it
        waitFor(rtc::isFinishing);
        assertEquals("10", waiting.dealState);

        // Pausing and resuming the list makes it reload without a new activity, so the same row
        // views are checked.
        controller(calls).pause().resume(); // back on the list: it reloads into the same rows
        waitFor(() -> "已完成".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_state)).getText()));
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.tv_state)).getText().toString()); // cancelled: no label
    }
}

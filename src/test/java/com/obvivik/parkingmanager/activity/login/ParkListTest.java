/*
 * Chooses a car park in ParkListActivity, either after login or from the home screen's switch.
 * Signing in stores the park id and online flag, and the server records the sign-in. The list
 * pages 20 at a time and a search replaces it. From home, the park already stored is refused, and
 * any other park is stored only after the confirmation dialog.
 */
package com.obvivik.parkingmanager.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;

import cn.zhimadi.android.common.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Choose a car park — search, paging, sign in; the stored park is refused; a switch asks first. */
public class ParkListTest extends AppTestCase {

    @Test
    public void signingInAParkStoresItAndOpensTheMainScreen() {
        signIn("admin", "123456", "P1003");
        assertEquals("P1003", SpUtils.getString("sp_park_id"));
        // The park's online flag is copied into preferences along with its id.
        assertEquals("1", SpUtils.getString("sp_online_flag"));
        assertTrue(server.store.signIns.stream().anyMatch(s -> "P1003".equals(s.parkId) && "U1001".equals(s.userId)));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndASearchReplacesTheList() {
        // Twenty-five extra parks are added and assigned to the operator.
        for (int i = 0; i < 25; i++) {
            Store.Park p = new Store.Park();
            p.id = "PX" + i;
            p.name = "测试车场" + i;
            p.onlineFlag = "2";
            server.store.parks.add(p);
            server.store.operator("U1001").parkIds.add(p.id);
        }
        ParkListActivity parks = next(login("admin", "123456"), ParkListActivity.class);
        // The first page holds 20 rows; load-more brings the rest, and 30 in all puts the last
        // added park at index 29.
        waitFor(() -> parks.getList().size() == 20);
        parks.getAdapter().getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> parks.getList().size() == 30);
        assertEquals("PX24", parks.getList().get(29).getPKID());

        ((TextView) parks.findViewById(R.id.et_search)).setText("火车站");
        waitFor(() -> parks.getList().size() == 1);
        assertEquals("P1005", parks.getList().get(0).getPKID());
    }

    @Test
    public void fromHomeTheStoredParkIsRefusedAndASwitchAsksFirst() {
        MainActivity main = signIn("admin", "123456", "P1002");
        main.findViewById(R.id.tv_switch).performClick();
        ParkListActivity parks = next(main, ParkListActivity.class);
        // The operator's five seeded parks are listed.
        waitFor(() -> parks.getList().size() == 5);
        clickItem(parks.getRecyclerView(), 1);
        // Row 1 is the stored park, and it is refused with a toast.
        assertEquals("车场相同，请重新选择", ShadowToast.getTextOfLatestToast());

        clickItem(parks.getRecyclerView(), 2);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The stored park is unchanged while the dialog asks.
        assertEquals("P1002", SpUtils.getString("sp_park_id"));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming stores the new park and closes the list.
        waitFor(() -> parks.isFinishing());
        assertEquals("P1003", SpUtils.getString("sp_park_id"));
    }
}

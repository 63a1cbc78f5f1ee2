/*
 * Opens the car query from the Manage tab with photographing on entry turned on. The recognition
 * camera therefore opens at once and, being unlicensed, returns no plate. Typed plates are then
 * looked up: a month card of this park fills the info text with its details, and one of another
 * park shows the no-data text. Confirm closes the screen.
 */
package com.obvivik.parkingmanager.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.Constant;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.entity.SystemConfig;
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity;
import com.obvivik.parkingmanager.utils.SystemSettingsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Car query, from the Manage tab's 车辆查询. */
public class CarInfoQueryActivityTest extends AppTestCase {

    @Test
    public void plateShowsItsMonthCardHereAndNothingFromAnotherPark() {
        SystemConfig config = new SystemConfig();
        // Setting in-photograph to 1 in the stored system settings makes the query screen start
        // the camera.
        config.set_in_photograph("1");
        SystemSettingsUtils.INSTANCE.setSystemSettings(config);
        CarInfoQueryActivity query = openCell(signIn("admin", "123456", "P1002"), "车辆查询", CarInfoQueryActivity.class);
        TextView info = query.findViewById(R.id.tv_car_info);

        // photograph mode opens the recognition camera at once; unlicensed, it gives no plate back
        MemoryCameraActivity camera = next(query, MemoryCameraActivity.class);
        assertEquals("车牌识别未授权", ShadowToast.getTextOfLatestToast());
        // The camera was started for a result with the recognition request code, and its result is
        // passed back here.
        ShadowActivity.IntentForResult asked = shadowOf(query).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_RECOGNITION_CAR, asked.requestCode);
        shadowOf(query).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // With no plate back, the recognise button is shown and the info stays empty.
        assertEquals(View.VISIBLE, query.findViewById(R.id.btn_distinguish).getVisibility());
        assertEquals("", info.getText().toString());

        typePlate(query, "粤B88888");
        // The lookup is asynchronous, so the wait holds until the owner's details appear.
        waitFor(() -> info.getText().toString().contains("黄先生"));
        assertEquals("车类型：月租车\n姓名：黄先生\n地址：中心广场1栋\n手机号：13900000001\n车牌号：粤B88888\n"
            + "到期时间：2099-12-31\n车场名称：中心广场停车场", info.getText().toString());
        // The plate field shows the typed plate.
        assertEquals("粤B88888", ((TextView) query.findViewById(R.id.tv_car_number)).getText().toString());

        typePlate(query, "粤B66666"); // a month card of another park
        waitFor(() -> info.getText().toString().equals("暂无该车数据"));
        query.findViewById(R.id.btn_confirm).performClick();
        assertTrue(query.isFinishing());
    }
}

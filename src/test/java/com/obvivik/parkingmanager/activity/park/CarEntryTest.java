/*
 * Robolectric tests drive the car entry screen against a stub server whose store they read and
 * edit, always inside a block synchronized on that store. Each test signs in to a park, opens the
 * 车辆入场 cell, sets the plate, and presses the entry button. The helpers at the bottom stand in for
 * the screens the entry activity starts for a result: the plate keyboard, the system camera and
 * the recognition camera. Each helper takes the next started intent, checks its request code and
 * feeds a result back. Assertions read toasts, whether the activity is finishing, and the records,
 * photo files and print.txt ticket left behind.
 */
package com.obvivik.parkingmanager.activity.park;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.Constant;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.activity.person.BusinessSettingActivity;
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** Car entry, the recognition camera, the entry ticket; the entry rules. */
public class CarEntryTest extends AppTestCase {

    @Test
    public void entryWithPlateModelGateTimeAndPhotoOpensARecord() throws Exception {
        // Signing in with park P1002 decides which park's types, models and gates the screen
        // loads.
        CarEntryActivity entry = openCell(signIn("admin", "123456", "P1002"), "车辆入场", CarEntryActivity.class);
        TextView mode = entry.findViewById(R.id.tv_car_mode);
        // The type and model arrive asynchronously. Both the model label and the reflected
        // carTypeId must be set, or later clicks would act on an empty selection.
        waitFor(() -> "小车".contentEquals(mode.getText()) && field(entry, "carTypeId") != null);
        plate(entry, "粤BC1234");
        entry.findViewById(R.id.ll_car_mode).performClick();
        // Item 1 of the model popup is the second model, so the label changes from the preselected
        // 小车 to 大车.
        clickItem(popupList(), 1);
        assertEquals("大车", mode.getText().toString());
        entry.findViewById(R.id.ll_in_gate).performClick();
        // Clicking before the gate list arrives would find no item to click.
        waitFor(() -> popupList().getAdapter().getItemCount() == 1); // the entry gate only
        clickItem(popupList(), 0);
        assertEquals("东门入口", ((TextView) entry.findViewById(R.id.tv_in_gate)).getText().toString());

        LocalDateTime in = LocalDateTime.now().minusHours(2).withSecond(0).withNano(0);
        entry.findViewById(R.id.ll_entry_time).performClick();
        pickTime(in);

        // Runs the whole photo flow; the upload must have stored exactly one photo before the next
        // check.
        photo(entry, "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        synchronized (server.store) {
            // The screen's photo list holds only the URL the store gave the first uploaded photo.
            assertEquals(List.of(server.store.photos.get(0).url), ((BaseQuickAdapter<?, ?>) ((RecyclerView) entry.findViewById(R.id.rcy_photo)).getAdapter()).getData());
        }

        entry.findViewById(R.id.btn_entry).performClick();
        waitFor(entry::isFinishing);
        synchronized (server.store) {
            Store.ParkRecord r = server.store.openByPlate("P1002", "粤BC1234");
            // The expected ids are those the stub park data gives for the choices made above: the
            // second model, the only entry gate, and the signed-in operator.
            assertEquals("T1 M2 G2001 A21 U1001", String.join(" ", r.carTypeId, r.carModelId, r.inGateId, r.areaId, r.inOperatorId));
            assertEquals(in.toString().replace('T', ' ') + ":00", r.inTime);
            assertEquals(1, r.photos.size()); // the photo's copy sent with the entry
            // The last path segment of the record's photo must name a file in the store's fileDir.
            // That shows the bytes sent with the entry were written to disk, not only referenced.
            assertTrue(Files.exists(server.store.fileDir.resolve(r.photos.get(0).substring(r.photos.get(0).lastIndexOf('/') + 1))));
        }
    }

    @Test
    public void aPhotoThatCannotBeReadIsSentAsTaken() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // these bytes decode to no image
        CarEntryActivity entry = openCell(signIn("admin", "123456", "P1002"), "车辆入场", CarEntryActivity.class);
        byte[] shot = "not an image".getBytes(StandardCharsets.UTF_8);
        plate(entry, "粤BC1235");
        photo(entry, shot);
        // The bytes cannot be decoded, so no compressed copy exists; the store must hold the
        // original shot byte for byte.
        synchronized (server.store) { assertArrayEquals(shot, Files.readAllBytes(server.store.photos.get(0).path)); }
    }

    @Test
    public void missingPlateModelOrTypeIsToldAndNothingSaved() {
        synchronized (server.store) { // a park without the preselected 小车 and 临时车
            server.store.park("P1002").carModels.removeIf(m -> m.name.equals("小车"));
            server.store.park("P1002").carTypes.removeIf(t -> t.name.equals("临时车"));
        }
        CarEntryActivity entry = openCell(signIn("admin", "123456", "P1002"), "车辆入场", CarEntryActivity.class);
        // Checks run in a fixed order: plate first, then model, then type. Each press stops at the
        // first missing value and shows only that toast.
        entry.findViewById(R.id.btn_entry).performClick();
        assertEquals("请填写车牌号码", ShadowToast.getTextOfLatestToast());
        plate(entry, "粤BC1234");
        waitFor(() -> field(entry, "carModelList") != null);
        entry.findViewById(R.id.btn_entry).performClick();
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.ll_car_mode).performClick();
        clickItem(popupList(), 0);
        entry.findViewById(R.id.btn_entry).performClick();
        assertEquals("车类不能为空", ShadowToast.getTextOfLatestToast());
        // None of the three refused presses opened a record for the plate.
        synchronized (server.store) { assertNull(server.store.openByPlate("P1002", "粤BC1234")); }
    }

    @Test
    public void aPlateAlreadyInsideIsRefused() {
        CarEntryActivity entry = openCell(signIn("admin", "123456", "P1002"), "车辆入场", CarEntryActivity.class);
        // The stub data already holds an open record for 粤B56789 in P1002. The count below shows
        // the refusal added no second record.
        assertFalse(save(entry, "粤B56789", "P1002"));
        assertEquals("该车辆已在场", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) { assertEquals(1, server.store.records.stream().filter(r -> r.plate.equals("粤B56789")).count()); }
    }

    @Test
    public void flagOneSavesTwoStepOtherFlagsOneStep() {
        ((Map<?, ?>) ReflectionHelpers.getField(server, "routes")).remove("POST /road/inout/carin"); // only the two-step route answers
        // P1003 answers through the two-step route, so its save succeeds even with the one-step
        // route removed. P1002 still calls the removed route and gets a 404 toast.
        assertTrue(save(openCell(signIn("wangfang", "888888", "P1003"), "车辆入场", CarEntryActivity.class), "粤BD1111", "P1003"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // a new start
        assertFalse(save(openCell(signIn("admin", "123456", "P1002"), "车辆入场", CarEntryActivity.class), "粤BD2222", "P1002"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void recognitionCameraIsRefusedItsLicenceAndTheTypedPlateStays() {
        MainActivity main = signIn("admin", "123456", "P1002");
        // Ticks the in-photograph and automatic recognition settings, so opening the entry screen
        // starts the recognition camera by itself.
        settings(main, R.id.cb_in_photograph, R.id.rb_manual_auto_recognition);
        CarEntryActivity entry = openCell(main, "车辆入场", CarEntryActivity.class);
        Intent first = nextForResult(entry, Constant.REQUEST_CODE_RECOGNITION_CAR);
        assertTrue(first.getBooleanExtra("camera", false));
        // The camera finishes at once, refusing its licence. Its result brings the 车牌识别未授权 toast
        // and sets no plate.
        camera(entry, first);
        assertEquals("车牌识别未授权", ShadowToast.getTextOfLatestToast());
        plate(entry, "粤BE3333");
        entry.findViewById(R.id.btn_distinguish).performClick();
        camera(entry, nextForResult(entry, Constant.REQUEST_CODE_RECOGNITION_CAR));
        // A second refused recognition, started by the button, must leave the typed plate as it
        // was.
        assertEquals("粤BE3333", ((TextView) entry.findViewById(R.id.tv_car_number)).getText().toString());
    }

    @Test
    public void entryOnAPdaWithPrintOnPrintsTheTicket() throws Exception {
        // Build.MODEL is a static field, so it is set by reflection before any screen reads it.
        ReflectionHelpers.setStaticField(android.os.Build.class, "MODEL", "PDA");
        MainActivity main = signIn("admin", "123456", "P1001");
        settings(main, R.id.cb_in_print);
        CarEntryActivity entry = openCell(main, "车辆入场", CarEntryActivity.class);
        assertTrue(save(entry, "粤BF4444", "P1001"));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        String printed = new String(Files.readAllBytes(new File(entry.getFilesDir(), "print.txt").toPath()), StandardCharsets.UTF_8);
        String inTime;
        // The entry time is taken from the stored record so the ticket line compares in the
        // server's own format.
        synchronized (server.store) { inTime = server.store.openByPlate("P1001", "粤BF4444").inTime; }
        for (String line : new String[]{"车牌号：粤BF4444", "停车地点：滨江路路侧停车", "停车时间：" + inTime, "收费员：张伟"}) {
            // Each ticket line must end in a newline. A substring without the newline could match
            // a longer line.
            assertTrue(printed, printed.contains(line + "\n"));
        }

        File paper = new File(entry.getFilesDir(), "print.txt");
        // With a directory in place of print.txt, writing the ticket fails. The entry must still
        // be saved and the screen closed, with only the 打印失败 toast.
        assertTrue(paper.delete() && paper.mkdir()); // the printer fails: the ticket cannot be written
        assertTrue(save(openCell(main, "车辆入场", CarEntryActivity.class), "粤BF4445", "P1001")); // saved, the screen closed
        assertEquals("打印失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheFlagsOffNoCameraAndNoTicket() {
        ReflectionHelpers.setStaticField(android.os.Build.class, "MODEL", "PDA");
        CarEntryActivity entry = openCell(signIn("admin", "123456", "P1001"), "车辆入场", CarEntryActivity.class);
        // Drains every activity started so far. None may be the recognition camera while the
        // in-photograph setting is off.
        for (Intent i; (i = shadowOf(entry).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("MemoryCameraActivity"));
        }
        assertEquals(View.GONE, entry.findViewById(R.id.btn_distinguish).getVisibility());
        assertTrue(save(entry, "粤BG5555", "P1001"));
        // With printing off, no ticket file is written.
        assertFalse(new File(entry.getFilesDir(), "print.txt").exists());
    }

    /** Person tab → 业务设置: taps the given switches / choices and saves. */
    private static void settings(MainActivity main, int... ids) {
        main.findViewById(R.id.rb_person).performClick();
        // The person tab's views inflate after the tab click, so the setting row is waited for.
        waitFor(() -> main.findViewById(R.id.tv_business_setting) != null);
        main.findViewById(R.id.tv_business_setting).performClick();
        BusinessSettingActivity s = next(main, BusinessSettingActivity.class);
        // Each id is clicked once, so a switch flips from its current state. Passing a switch that
        // is already on would turn it off.
        for (int id : ids) s.findViewById(id).performClick();
        s.findViewById(R.id.tv_save).performClick();
    }

    /** Photo: explanation dialog → permissions → camera writes the shot into its MediaStore entry → compress → upload. */
    private static void photo(CarEntryActivity entry, byte[] shot) throws Exception {
        // Granted up front so the request that follows the explanation dialog succeeds without a
        // system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        entry.findViewById(R.id.ll_photo).performClick();
        // The explanation dialog is added as a fragment tagged "permission" after the click, so it
        // is waited for.
        waitFor(() -> entry.getSupportFragmentManager().findFragmentByTag("permission") != null);
        ((DialogFragment) entry.getSupportFragmentManager().findFragmentByTag("permission")).getDialog().findViewById(R.id.tv_confirm).performClick();
        Intent camera = nextForResult(entry, Constant.REQUEST_CODE_START_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs. The file path behind the EXTRA_OUTPUT URI is read from its DATA column
        // and the shot written there, as a camera app would do.
        try (Cursor c = entry.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            // The MediaStore path's folder may not exist yet in the test file system.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), shot);
        }
        // The data intent is null because the image lives at the output URI, not in the result.
        shadowOf(entry).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload row becomes visible only after the shot has been compressed and uploaded.
        waitFor(() -> entry.findViewById(R.id.ll_upload_photo).getVisibility() == View.VISIBLE);
    }

    /** The plate keyboard (tested in CarNumberInputTest) answers with this plate. */
    private static void plate(CarEntryActivity entry, String plate) {
        entry.findViewById(R.id.ll_car_number).performClick();
        // The keyboard screen is never built. Its answer is faked as an OK result carrying the
        // plate in the "carNumber" extra.
        shadowOf(entry).receiveResult(nextForResult(entry, Constant.REQUEST_CODE_CAR_NUMBER_SELECT), Activity.RESULT_OK, new Intent().putExtra("carNumber", plate));
        assertEquals(plate, ((TextView) entry.findViewById(R.id.tv_car_number)).getText().toString());
    }

    /** With the preselected type and model: types the plate, saves; true if the screen closed on a stored record. */
    private boolean save(CarEntryActivity entry, String plate, String parkId) {
        // Waits for the preselected type and model, or the press would stop at a missing-model
        // toast.
        waitFor(() -> field(entry, "carTypeId") != null && field(entry, "carModelId") != null);
        plate(entry, plate);
        // Clears old toasts so the wait below ends only on this press's outcome.
        ShadowToast.reset();
        entry.findViewById(R.id.btn_entry).performClick();
        waitFor(() -> entry.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // True needs both a finishing screen and an open stored record. A screen closed without a
        // record, or a record with the screen still open, counts as false.
        synchronized (server.store) { return entry.isFinishing() && server.store.openByPlate(parkId, plate) != null; }
    }

    /** Runs the recognition camera the entry screen started and hands its answer back. */
    private static void camera(CarEntryActivity entry, Intent started) {
        // Builds the camera with the intent the entry screen started and runs its lifecycle. It
        // must finish during setup so its result can be handed back.
        MemoryCameraActivity cam = Robolectric.buildActivity(MemoryCameraActivity.class, started).setup().get();
        assertTrue(cam.isFinishing());
        shadowOf(entry).receiveResult(started, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    }

    private static Intent nextForResult(Activity from, int requestCode) {
        IntentForResult[] got = new IntentForResult[1];
        // A one-element array carries the value out of the lambda, which cannot assign a local
        // variable.
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, got[0].requestCode);
        return got[0].intent;
    }

    private static RecyclerView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rcy_list);
    }

    /**
     * Reads a private field of the activity by reflection, used to see when loaded data has
     * arrived.
     */
    private static Object field(Object o, String name) { return ReflectionHelpers.getField(o, name); }
}

/*
 * Exercises the Person tab's actions against the stub server: password change, update download and
 * install, the up-to-date message, the About pages, account cancellation and logout. personTab
 * signs in, switches to the tab and stores the visible fragment in person, and click() finds views
 * through that fragment, so personTab must run first in each test. Server-side effects are read
 * from server.store and local ones from SpUtils. One test points the app's base URL at a throwaway
 * local HTTP server to send a download whose length is not given, and then restores it.
 */
package com.obvivik.parkingmanager.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.activity.login.LoginActivity;
import com.obvivik.parkingmanager.activity.main.MainActivity;

import cn.zhimadi.android.common.ui.activity.H5Activity;
import cn.zhimadi.android.common.util.SpUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The person tab: change password, update, about, cancel account, log out. */
public class PersonJobsTest extends AppTestCase {

    /**
     * Set by personTab; click() and the update tests look up views inside it.
     */
    private Fragment person;

    private MainActivity personTab(String account, String password) {
        MainActivity main = signIn(account, password, "P1002");
        main.findViewById(R.id.rb_person).performClick();
        waitFor(() -> true);
        // If more than one fragment is visible, the last one in the manager's list is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) person = f;
        return main;
    }

    private void click(int id) {
        person.requireView().findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndReturnsToLogin() {
        // liqiang is operator U1002, whose stored password is read below.
        MainActivity main = personTab("liqiang", "654321");
        click(R.id.tv_modify_pwd);
        ModifyPwdActivity screen = next(main, ModifyPwdActivity.class);
        // The old password is wrong, so the server keeps 654321; the wait only needs some toast
        // that mentions 密码.
        type(screen, R.id.et_old_psd, "000000");
        type(screen, R.id.et_new_psd, "abc123");
        type(screen, R.id.et_new_psd_again, "abc123");
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码"));
        assertEquals("654321", server.store.operator("U1002").password);

        // Only the old password is retyped; both new-password fields still hold abc123 from
        // before.
        type(screen, R.id.et_old_psd, "654321");
        screen.findViewById(R.id.tv_confirm).performClick();
        next(screen, LoginActivity.class);
        assertEquals("abc123", server.store.operator("U1002").password);
        // A successful change sends the app back to login with the saved token emptied.
        assertTrue(SpUtils.getString("sp_token").isEmpty());
    }

    @Test
    public void updateCheckDownloadsTheNewVersionAndAsksToInstallIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = personTab("admin", "123456");
        click(R.id.ll_update_info);
        // Without the storage agreement saved beforehand, the update check first shows a dialog
        // fragment tagged "permission"; its confirm button continues the check.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("permission") != null);
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("permission");
        ask.requireDialog().findViewById(R.id.tv_confirm).performClick();
        TextView info = person.requireView().findViewById(R.id.tv_update_info);
        waitFor(() -> info.getText().toString().contains("V2.0.0"));
        // The update dialog's confirm button is looked up from the window's root view because it
        // is not inside the fragment.
        View confirm = main.getWindow().getDecorView().getRootView().findViewById(R.id.tv_confirm);
        confirm.performClick();
        Intent[] install = new Intent[1];
        // Each poll takes the next started activity, so intents that are not ACTION_VIEW are
        // dropped until the install intent appears.
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
            && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package is handed to the installer through the app's file provider authority, with
        // the APK MIME type.
        assertEquals("com.obvivik.parkingmanager.fileProvider", install[0].getData().getAuthority());
    }

    @Test
    public void aDownloadOfUnknownLengthShowsNoWrongPercentAndAFailedOneSaysSo() throws Exception {
        // Port 0 picks a free port; sendResponseHeaders with length 0 makes this server send the
        // body chunked, without a Content-Length, and the body is 8192 zero bytes.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); try (OutputStream o = ex.getResponseBody()) { o.write(new byte[8192]); } });
        plain.start();
        // The real base URL is kept and restored before the second download, which must reach the
        // stub server.
        String real = server.store.baseUrl;
        server.store.baseUrl = "http://127.0.0.1:" + plain.getAddress().getPort() + "/"; // the apk sent without its length
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage agreement is saved in advance, so no permission dialog stands before the
        // update dialog.
        SpUtils.put("sp_is_storage_permission_agree", true);
        MainActivity main = personTab("admin", "123456");
        View root = main.getWindow().getDecorView().getRootView();
        TextView percent = download(main);
        waitFor(() -> root.findViewById(R.id.tv_download_percent) == null); // downloaded: the dialog closed
        // With no total size known, the percent label never moves off 0% before the dialog closes.
        assertEquals("0%", percent.getText().toString());
        plain.stop(0);

        server.store.baseUrl = real;
        // Asking for a file the server lacks makes the download fail: a 下载失败 toast, and the dialog
        // closes.
        server.store.version.file = "gone.apk"; // the server has no such file
        download(main);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()) && root.findViewById(R.id.tv_download_percent) == null);
    }

    /** 检查更新 (storage agreed to before), then 立即更新 in the dialog it opens; the dialog's percent label. */
    private TextView download(MainActivity main) {
        // Returns the percent label while the dialog is still open, so the caller can read it
        // after the dialog goes away.
        View root = main.getWindow().getDecorView().getRootView();
        click(R.id.ll_update_info);
        waitFor(() -> root.findViewById(R.id.tv_download_percent) != null);
        root.findViewById(R.id.tv_confirm).performClick();
        return root.findViewById(R.id.tv_download_percent);
    }

    @Test
    public void anUpToDateAppSaysSo() {
        // With the server offering version code 1, the check reports that the app is already up to
        // date.
        server.store.version.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpUtils.put("sp_is_storage_permission_agree", true);
        personTab("admin", "123456");
        click(R.id.ll_update_info);
        TextView info = person.requireView().findViewById(R.id.tv_update_info);
        waitFor(() -> info.getText().toString().equals("已是最新版本"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementPages() {
        MainActivity main = personTab("admin", "123456");
        click(R.id.ll_about);
        AboutActivity about = next(main, AboutActivity.class);
        assertTrue(texts(about).contains("v1.0"));
        about.findViewById(R.id.tv_agreement).performClick();
        assertTrue(texts(next(about, H5Activity.class)).contains("用户协议"));
        about.findViewById(R.id.tv_privacy).performClick();
        assertTrue(texts(next(about, H5Activity.class)).contains("隐私政策"));
    }

    @Test
    public void cancellingTheAccountChecksTheCredentialsThenRemovesIt() {
        MainActivity main = personTab("liqiang", "654321");
        click(R.id.tv_cancellation);
        CancellationActivity screen = next(main, CancellationActivity.class);
        // With the form empty, the first check is for the user name.
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_user_name, "liqiang");
        type(screen, R.id.et_password, "wrong");
        screen.findViewById(R.id.tv_confirm).performClick();
        // The wrong password yields some other toast and no confirm dialog.
        waitFor(() -> !"请输入用户名".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        type(screen, R.id.et_password, "654321");
        screen.findViewById(R.id.tv_confirm).performClick();
        // Correct credentials bring up the confirm dialog; confirming it deletes U1002 on the
        // server and returns to login.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        next(screen, LoginActivity.class);
        assertNull(server.store.operator("U1002"));
    }

    @Test
    public void loggingOutSignsOutAndKeepsOnlyTheKeptKeys() {
        MainActivity main = personTab("admin", "123456");
        click(R.id.tv_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        next(main, LoginActivity.class);
        // Every sign-in in the store has a sign-out time once the logout is confirmed.
        assertTrue(server.store.signIns.stream().allMatch(s -> s.signOutTime != null));
        assertTrue(SpUtils.getString("sp_token").isEmpty());
        assertTrue(SpUtils.getString("sp_park_id").isEmpty());
        // The token and park id are cleared, while the last account name and the privacy agreement
        // are kept.
        assertEquals("admin", SpUtils.getString("sp_user_account"));
        assertTrue(SpUtils.getBoolean("sp_private_agree"));
    }
}

/*
 * Launches LoginActivity with no stored agreement and answers the first-start dialog. Agreeing
 * stores the agreement flag, creates exactly one more push notification channel and leaves the
 * login screen up. Refusing finishes the activity and leaves the flag false.
 */
package com.obvivik.parkingmanager.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.Constant;
import com.tencent.android.tpush.XGPushManager;

import cn.zhimadi.android.common.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher opens; the first-start agreement is stored and starts the push set-up. */
public class LoginStartTest extends AppTestCase {

    @Test
    public void agreeingOnFirstStartStoresItAndInitsPush() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(SpUtils.getBoolean(Constant.SP_PRIVATE_AGREE));
        // The channel list may already hold entries, so only the difference is checked.
        int channelsBefore = XGPushManager.getCreatedChannelIds().size();

        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(SpUtils.getBoolean(Constant.SP_PRIVATE_AGREE));
        assertEquals(channelsBefore + 1, XGPushManager.getCreatedChannelIds().size());
        // The login screen stays open after agreeing.
        assertTrue(texts(controller.get()).contains("登录"));
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(controller.get().isFinishing());
        // Nothing is stored on refusal, so the next launch asks again.
        assertFalse(SpUtils.getBoolean(Constant.SP_PRIVATE_AGREE));
    }
}

/*
 * Signs in through LoginActivity against the stub server and checks what ends up in shared
 * preferences. A good login stores the token the server issued, plus the operator's id, name and
 * account, and opens ParkListActivity. Empty fields are refused on the screen, and a wrong
 * password is refused by the server, with nothing stored. The remember box refills both fields on
 * the next launch.
 */
package com.obvivik.parkingmanager.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import com.obvivik.parkingmanager.AppTestCase;
import com.obvivik.parkingmanager.R;

import cn.zhimadi.android.common.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
public class LoginTest extends AppTestCase {

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheParkList() {
        LoginActivity activity = login("admin", "123456");
        next(activity, ParkListActivity.class);
        String token = SpUtils.getString("sp_token");
        // The stored token must be one the stub server issued to U1001.
        assertEquals("U1001", server.store.tokens.get(token));
        assertEquals("U1001", SpUtils.getString("sp_user_id"));
        assertEquals("张伟", SpUtils.getString("sp_user_name"));
        assertEquals("admin", SpUtils.getString("sp_user_account"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // The empty account is caught before the password is looked at.
        LoginActivity activity = login("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.et_account)).setText("admin");
        ((TextView) activity.findViewById(R.id.et_password)).setText("");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.tv_login).performClick();
        // The wrong password needs a server round trip, so its toast is awaited.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("密码"));
        // No token is stored, and no next activity is started.
        assertTrue(SpUtils.getString("sp_token").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordFillsTheFieldsNextTime() {
        // The agreement is set beforehand so the first-start dialog does not cover the login
        // screen.
        SpUtils.put("sp_private_agree", true);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) first.findViewById(R.id.et_account)).setText("liqiang");
        ((TextView) first.findViewById(R.id.et_password)).setText("654321");
        ((CheckBox) first.findViewById(R.id.cb_remember)).setChecked(true);
        first.findViewById(R.id.tv_login).performClick();
        next(first, ParkListActivity.class);

        // A fresh activity reads the remembered values from preferences.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("liqiang", ((TextView) again.findViewById(R.id.et_account)).getText().toString());
        assertEquals("654321", ((TextView) again.findViewById(R.id.et_password)).getText().toString());
    }
}

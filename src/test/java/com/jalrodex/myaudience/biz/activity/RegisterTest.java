/*
 * Walks through the register screen opened from the personal centre: a registration that can then
 * log in, and each refusal the form or the server gives. fill requests a phone code first and then
 * reads it back from the test server through phoneCode, so the form holds the code just sent. It
 * also types the same password twice and ticks the terms box. register submits a filled form and
 * returns the login screen it opens.
 */
package com.jalrodex.myaudience.biz.activity;

import static com.jalrodex.myaudience.biz.activity.PersonalCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.support.BackendServer;
import com.jalrodex.myaudience.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
    /**
     * Package-visible so that callers can log in with the new account after register.
     */
    static final String NEW_PASSWORD = "secret12";
    private static final String PHONE = "13912345678";

    /** Fills the form as a user does, with the code the server sent to the phone; terms ticked. */
    private static RegisterActivity fill(BackendServer server, String name) throws Exception {
        RegisterActivity a = openRow(R.id.rel_toregister_layout, RegisterActivity.class);
        type(a, R.id.edit_register_phonenum, PHONE);
        a.findViewById(R.id.btn_register_getphonecode).performClick();
        // The code exists only after this toast, so phoneCode is read afterwards.
        waitForToast("发送成功");
        type(a, R.id.edit_register_account, name);
        type(a, R.id.edit_register_password, NEW_PASSWORD);
        type(a, R.id.edit_register_repassword, NEW_PASSWORD);
        type(a, R.id.edit_register_email, name + "@example.com");
        type(a, R.id.edit_register_code, server.phoneCode(PHONE));
        ((CheckBox) a.findViewById(R.id.checked_reg)).setChecked(true);
        return a;
    }

    /** Registers a new account (empty profile) on the register screen; returns the login screen it opens. */
    static LoginActivity register(BackendServer server, String name) throws Exception {
        RegisterActivity a = fill(server, name);
        a.findViewById(R.id.btn_register_go).performClick();
        // The success toast is awaited before next, so the login screen has been started by then.
        waitForToast("注册成功,返回登录");
        return next(a, LoginActivity.class);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = register(server, "newfan");
        LoginTest.submit(login, "newfan", NEW_PASSWORD);
        waitFor(() -> login.isFinishing());
        assertTrue(PrefHelper.getBoolean(login, "islogin", false));
    }

    @Test
    public void refusedRegistrations() throws Exception {
        // USER is already registered, so once the form checks pass the server refuses the name.
        RegisterActivity a = fill(server, USER);
        // Refusals are checked in order: empty email, a mismatched repeat password, then the taken
        // name; each step first corrects the field the previous one broke.
        type(a, R.id.edit_register_email, "");
        a.findViewById(R.id.btn_register_go).performClick();
        waitForToast("email不能为空");
        type(a, R.id.edit_register_email, "fan@example.com");
        type(a, R.id.edit_register_repassword, NEW_PASSWORD + "x");
        a.findViewById(R.id.btn_register_go).performClick();
        waitForToast("两次输入密码不同");
        type(a, R.id.edit_register_repassword, NEW_PASSWORD);
        a.findViewById(R.id.btn_register_go).performClick();
        waitForToast("账户名已经注册过了");

        type(a, R.id.edit_register_account, "fan2");
        // Picks a code that differs from the one sent: 000001 when the sent code is 000000, and
        // 000000 otherwise.
        type(a, R.id.edit_register_code, server.phoneCode(PHONE).equals("000000") ? "000001" : "000000");
        a.findViewById(R.id.btn_register_go).performClick();
        waitForToast("验证码不正确");
        // A five-digit number is refused when a code is requested.
        type(a, R.id.edit_register_phonenum, "12345");
        a.findViewById(R.id.btn_register_getphonecode).performClick();
        waitForToast("手机号不正确");
        // None of the refusals led to another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

/*
 * Drives the login screen opened from the personal-centre row. It checks what a good login saves,
 * that refused or failed logins save nothing, and that the forgotten-password page loads. submit
 * fills both fields and clicks the button, and serverGone makes later requests fail for lack of a
 * server. The session is read back through PrefHelper under the keys islogin, uchome_app_auth,
 * uchome_app_user and expires.
 */
package com.jalrodex.myaudience.biz.activity;

import static com.jalrodex.myaudience.biz.activity.PersonalCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.PrefHelper;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    static void submit(LoginActivity login, String user, String password) {
        type(login, R.id.edit_personal_account, user);
        type(login, R.id.edit_personal_password, password);
        login.findViewById(R.id.btn_personal_login_submit).performClick();
    }

    /** Makes the next requests find no server. */
    static void serverGone() throws Exception {
        // Port 0 makes the system pick a free port, and the try block closes the socket once the
        // proxy ports are set, so nothing listens on the port the requests are sent to.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    @Test
    public void loginSavesTheSession() throws Exception {
        LoginActivity login = openRow(R.id.rel_tologin_layout, LoginActivity.class);
        submit(login, USER, PASSWORD);
        // The screen finishing is the first sign that the login reply arrived; the checks below
        // then read what it stored.
        waitFor(() -> login.isFinishing());
        assertTrue("login not sent over TLS", server.overTls("POST /uch/ios/login.php"));
        waitForToast(login.getString(R.string.str_login_success));
        assertTrue(PrefHelper.getBoolean(login, "islogin", false));
        // The token must be exactly 32 lowercase hex characters.
        assertTrue(PrefHelper.getString(login, "uchome_app_auth", "").matches("[0-9a-f]{32}"));
        assertEquals("1", PrefHelper.getString(login, "uchome_app_user", ""));
        // expires is parsed with the Date(String) constructor and must lie after the current time.
        assertTrue(new Date(PrefHelper.getString(login, "expires", "")).after(new Date()));
    }

    @Test
    public void refusedLoginsSaveNothing() throws Exception {
        LoginActivity login = openRow(R.id.rel_tologin_layout, LoginActivity.class);
        // A single space counts as an empty account here.
        submit(login, " ", PASSWORD);
        waitForToast(login.getString(R.string.str_user_account_is_null));
        submit(login, USER, "wrong-password");
        waitForToast(login.getString(R.string.str_account_or_password_is_invalid));
        // The server is taken away only after the two refusals, because it stays unreachable for
        // the rest of this test.
        serverGone();
        submit(login, USER, PASSWORD);
        waitForToast(login.getString(R.string.login_error));
        assertFalse(login.isFinishing());
        assertFalse(PrefHelper.getBoolean(login, "islogin", false));
        // A null default separates a key that was never written from one written as empty.
        assertNull(PrefHelper.getString(login, "uchome_app_auth", null));
        assertNull(PrefHelper.getString(login, "expires", null));
    }

    @Test
    public void forgotPasswordLoadsItsPage() {
        LoginActivity login = openRow(R.id.rel_tologin_layout, LoginActivity.class);
        login.findViewById(R.id.text_forget_password).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        // Idling the main looper lets the screen's posted work run, so the WebView has a loaded
        // URL to read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) forget.findViewById(R.id.web_forget_password_view)).getLastLoadedUrl();
        // The URL is also the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith("https://") && url.endsWith("_retake_pw.jsp"));
    }
}

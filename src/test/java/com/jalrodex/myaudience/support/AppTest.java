/*
 * Base for tests that run the app under Robolectric against a backend server process started fresh
 * before each test and stopped after it. The app's tasks finish off the main thread and post back
 * to it, so waitFor alternates idling the main looper with short sleeps until a condition holds.
 * login and next build on waitFor: one submits the login form, the other follows the activity a
 * screen opened.
 */
package com.jalrodex.myaudience.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Base of the job tests: a fresh backend stand-in for each test, and waits on the app's tasks. */
public abstract class AppTest {
    public static final String USER = "audience";
    public static final String PASSWORD = "audience123";

    protected BackendServer server;

    protected String[] serverArgs() {
        return new String[0];
    }

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(serverArgs());
    }

    @After
    public void stopServer() {
        // Clearing the proxy settings here lets the next test's server install its own port.
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's tasks post back to it. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // A null result counts as false, and an exception thrown by the condition fails
                // the test at once.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Logs in through the login screen as a user would. */
    protected void login(String user, String password) {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
    }

    /** Sends the given login screen's form and waits until it closes. */
    protected static void login(LoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.edit_personal_account)).setText(user);
        ((EditText) a.findViewById(R.id.edit_personal_password)).setText(password);
        a.findViewById(R.id.btn_personal_login_submit).performClick();
        // If the login is refused and the screen stays open, this fails after the 20-second
        // deadline.
        waitFor(() -> a.isFinishing());
    }

    /** The activity the given one started last, which must be of the given type, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The intent must name its component explicitly, or this check throws on the null
        // component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

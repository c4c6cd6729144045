/*
 * Covers the feedback form reached from the personal center: a valid message with an email is
 * posted, the screen closes with a success toast, and the email is filled in when the form opens
 * again. Empty, overlong or failed posts each produce their own toast and keep the screen open.
 * openRow, type and text come from PersonalCenterTest.
 */
package com.jalrodex.myaudience.biz.activity;

import static com.jalrodex.myaudience.biz.activity.PersonalCenterTest.*;
import static org.junit.Assert.*;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends AppTest {
    private static final String MESSAGE = "活动很精彩，希望多办几场！";

    /**
     * Types the message and presses submit without waiting; callers wait for the toast or for the
     * screen to finish.
     */
    private static void send(FeedBackActivity a, String message) {
        type(a, R.id.edit_feedbackmessage, message);
        a.findViewById(R.id.btn_submit_feedback).performClick();
    }

    @Test
    public void feedbackReachesTheServer() {
        FeedBackActivity a = openRow(R.id.rel_feedback_layout, FeedBackActivity.class);
        type(a, R.id.edit_feedback_email, "fan@example.com");
        send(a, MESSAGE);
        waitFor(() -> a.isFinishing());
        waitForToast(a.getString(R.string.str_post_feedback_success));
        FeedBackActivity again = openRow(R.id.rel_feedback_layout, FeedBackActivity.class);
        assertEquals("fan@example.com", text(again, R.id.edit_feedback_email));
    }

    @Test
    public void refusedFeedbackKeepsTheScreen() throws Exception {
        FeedBackActivity a = openRow(R.id.rel_feedback_layout, FeedBackActivity.class);
        // A short message padded with spaces gets the input-text toast.
        send(a, "  很好  ");
        waitForToast(a.getString(R.string.str_input_feedback_text));
        // Builds a 501-character message by filling a char array and replacing its zero chars,
        // which must get the length toast.
        send(a, new String(new char[501]).replace('\0', '好'));
        waitForToast(a.getString(R.string.str_input_feedback_length));
        // With the server gone a valid message fails to post and the screen stays open.
        LoginTest.serverGone();
        send(a, MESSAGE);
        waitForToast(a.getString(R.string.str_post_feedback_fail));
        assertFalse(a.isFinishing());
    }
}

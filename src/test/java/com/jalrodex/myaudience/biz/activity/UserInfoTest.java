/*
 * Tests the profile view and its edit screens. The profile is reached by joining event 105, which
 * shows a dialog asking for a complete profile before opening UserInfoDetailActivity. Edits are
 * saved with the show_comments_back_original button, and each outcome is told apart by its toast
 * text. Static helpers from PersonalCenterTest open rows, type text, read text and log out. The
 * isfulluserinfo preference records whether the current account's profile is complete.
 */
package com.jalrodex.myaudience.biz.activity;

import static com.jalrodex.myaudience.biz.activity.PersonalCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.PrefHelper;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends AppTest {

    /** Joining an open event with the profile not yet checked leads to the profile. */
    private static UserInfoDetailActivity profileViaJoin() {
        ActivitysDetailActivity detail = Robolectric.buildActivity(ActivitysDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ActivitysDetailActivity.class).putExtra("eventid", "105")).setup().get();
        // The play button becoming visible means the event details have loaded and joining can
        // start.
        waitFor(() -> detail.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.play).performClick();
        // Play opens a dialog whose confirm button is found in that dialog's window.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.show_comments_back_original).performClick();
        AlertDialog needFull = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.add_event_msg), shadowOf(needFull).getMessage().toString());
        needFull.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper processes the start of the profile activity before next() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return next(detail, UserInfoDetailActivity.class);
    }

    private static void save(EditUserInfoActivity edit, String toast) {
        edit.findViewById(R.id.show_comments_back_original).performClick();
        // The expected toast text tells a successful save apart from each refusal.
        waitForToast(toast);
    }

    private static EditUserInfoActivity passwordEditor() {
        return openRow(R.id.rel_changepwd_layout, EditUserInfoActivity.class);
    }

    private static void typePasswords(EditUserInfoActivity edit, String password, String repeat) {
        type(edit, R.id.edit_changepwd_newpassword, password);
        type(edit, R.id.edit_changepwd_renewssword, repeat);
    }

    @Test
    public void profileShowsFieldsAndMarksItComplete() {
        login(USER, PASSWORD);
        UserInfoDetailActivity p = profileViaJoin();
        // Waiting for the name confirms that the profile has loaded before any field is read.
        waitFor(() -> "林观".equals(text(p, R.id.tv_userdetail_name)));
        // getYears counts only whole years up to today, so the expected age stays right as time
        // passes.
        int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
        // ids and shown are matched by index, so the two arrays must keep the same length and
        // order.
        int[] ids = {R.id.tv_userdetail_username, R.id.tv_userdetail_age, R.id.tv_userdetail_career,
                R.id.tv_userdetail_cellphone, R.id.tv_userdetail_company, R.id.tv_userdetail_email,
                R.id.tv_userdetail_hobby, R.id.tv_userdetail_school, R.id.tv_userinfo_gender};
        String[] shown = {USER, String.valueOf(age), "设计师", "13800138000", "星河文化", "audience@example.com",
                "音乐、摄影", "城南大学", "男"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(p, ids[i]));
        }
        // The default of false means only a stored true passes, so viewing a complete profile must
        // set the flag.
        assertTrue(PrefHelper.getBoolean(p, "isfulluserinfo", false));
    }

    @Test
    public void editedFieldShowsOnProfile() {
        login(USER, PASSWORD);
        UserInfoDetailActivity profile = profileViaJoin();
        waitFor(() -> "设计师".equals(text(profile, R.id.tv_userdetail_career)));
        profile.findViewById(R.id.iv_userdetail_career).performClick();
        EditUserInfoActivity edit = next(profile, EditUserInfoActivity.class);
        type(edit, R.id.edit_edituserinfo_value, "摄影师");
        save(edit, "保存成功");
        // Saving starts a new profile activity, which must load the edited career.
        UserInfoDetailActivity reloaded = next(edit, UserInfoDetailActivity.class);
        waitFor(() -> "摄影师".equals(text(reloaded, R.id.tv_userdetail_career)));
    }

    @Test
    public void changedPasswordLogsIn() {
        login(USER, PASSWORD);
        EditUserInfoActivity edit = passwordEditor();
        typePasswords(edit, "newpass99", "newpass99");
        save(edit, "保存成功");
        // Logging in with the new password proves that the change reached the account.
        login(USER, "newpass99");
    }

    @Test
    public void refusedEdits() {
        login(USER, PASSWORD);
        EditUserInfoActivity edit = passwordEditor();
        // A repeat that differs is refused with the mismatch toast.
        typePasswords(edit, "abc", "abd");
        save(edit, "两次输入密码不同");
        // A matching three-character password is refused with the format toast.
        typePasswords(edit, "abc", "abc");
        save(edit, "内容格式有误");
        // Logging out from the personal centre while the editor stays open makes the next save ask
        // for login and start no activity.
        centre(openMain()).findViewById(R.id.btn_personal_logoutx).performClick();
        typePasswords(edit, "newpass99", "newpass99");
        save(edit, "请先登录，才能操作");
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Logs the user back in after the logged-out save.
        login(USER, PASSWORD);
    }

    @Test
    public void nextAccountsIncompleteProfileIsFlagged() throws Exception {
        login(USER, PASSWORD);
        UserInfoDetailActivity full = profileViaJoin();
        // The flag is first seen set for the complete account, so the later false must come from
        // the new account.
        waitFor(() -> PrefHelper.getBoolean(full, "isfulluserinfo", false));
        centre(openMain()).findViewById(R.id.btn_personal_logoutx).performClick();

        // Registers a fresh account with the backend used by the tests.
        RegisterTest.register(server, "newfan");
        login("newfan", RegisterTest.NEW_PASSWORD);
        UserInfoDetailActivity empty = profileViaJoin();
        waitForToast("请完善必填项");
        assertEquals("newfan", text(empty, R.id.tv_userdetail_username));
        assertEquals("未知", text(empty, R.id.tv_userinfo_gender));
        // The default of true means only a stored false passes, so the incomplete profile must
        // clear the flag.
        assertFalse(PrefHelper.getBoolean(empty, "isfulluserinfo", true));
    }
}

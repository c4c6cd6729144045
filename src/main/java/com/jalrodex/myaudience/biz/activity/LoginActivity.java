/*
 * Checks the two fields, sends them in a LoginTask and shows a cancellable progress dialog while
 * the task runs. The task reports back through onPreExecute and onPostExecute. detachTask keeps a
 * stale result from arriving after Back, a second submit or onDestroy. On success the session
 * values are written to PrefHelper before the ACTION_LOGIN broadcast goes out, so a receiver that
 * reads the prefs already finds them. Failure is split into a refused account and no usable
 * answer, and each has its own tip.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.model.UserAccount;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.LoginTask;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.Map;

/**
 * Login form. On success it stores the session the other screens read from the prefs (islogin,
 * the two cookies and their expiry), announces the login and closes; otherwise it says why.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private LoginTask mLoginTask;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_login);
        setNetEaseTitleBarVisibility(View.VISIBLE);
        setNetEaseTitle(R.string.title_user_login);
        setNetEaseTitleGravity(Gravity.CENTER);
        setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);

        mAccountEdit = (EditText) findViewById(R.id.edit_personal_account);
        mPasswordEdit = (EditText) findViewById(R.id.edit_personal_password);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_personal_login_submit).setOnClickListener(this);
        findViewById(R.id.text_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.text_forget_password:
            startActivity(new Intent(this, ForgetPasswordActivity.class));
            break;
        case R.id.btn_personal_login_submit:
            login();
            break;
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so blanks inside or around a password
        // are sent as typed.
        String account = mAccountEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Tips(R.string.str_user_account_is_null);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Tips(R.string.str_password_is_null);
            return;
        }
        UserAccount userAccount = new UserAccount();
        userAccount.mAccount = account;
        userAccount.mPassword = password;
        // A second press while a login runs detaches the first task, so only the newest request's
        // answer is handled.
        detachTask();
        mLoginTask = new LoginTask(this, DataAsyncTask.TASK_LOGIN, this);
        mLoginTask.execute(userAccount);
    }

    /**
     * Drops the result of a running login. The task is not cancelled: LoginTask reads its
     * context after the request, and a cancel clears it.
     */
    private void detachTask() {
        if (mLoginTask != null) {
            mLoginTask.setCallback(null);
        }
        mLoginTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachTask();
        dismissProgress();
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute(int what) {
        super.onPreExecute(what);
        if (what == DataAsyncTask.TASK_LOGIN) {
            // The dialog is built once and reused for every later attempt, keeping its cancel
            // listener.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getText(R.string.login_wait_tips));
                // Back closes it and drops the pending result, so the form can be sent again.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        detachTask();
                    }
                });
            }
            mProgressDialog.show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(int what, Object result) {
        super.onPostExecute(what, result);
        if (what != DataAsyncTask.TASK_LOGIN) {
            return;
        }
        // Cleared before anything else, so a following detachTask does nothing to this finished
        // task.
        mLoginTask = null;
        dismissProgress();
        Map<String, Object> map = (Map<String, Object>) result;
        // Only a Boolean true counts; a string "true" or a missing key falls through to the
        // failure branches.
        if (map != null && Boolean.TRUE.equals(map.get("islogin"))) {
            PrefHelper.putBoolean(this, "islogin", true);
            PrefHelper.putString(this, "uchome_app_auth", ModelUtils.getStringValue(map, "uchome_app_auth"));
            PrefHelper.putString(this, "uchome_app_user", ModelUtils.getStringValue(map, "uchome_app_user"));
            // Kept as sent (null when the server sent none): the personal centre parses it as a
            // date.
            PrefHelper.putString(this, "expires", (String) map.get("expires"));
            sendBroadcast(new Intent(AudienceApplication.ACTION_LOGIN));
            Tips(R.string.str_login_success);
            finish();
        } else if (map != null && map.containsKey("json")) {
            // The server answered and refused the account or password.
            Tips(R.string.str_account_or_password_is_invalid);
        } else {
            // No answer, or an HTTP error status.
            Tips(R.string.login_error);
        }
    }
}

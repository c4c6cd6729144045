/*
 * Posts an account name and password to the login endpoint and reports the outcome as a map.
 * "islogin" holds the verdict, "json" and "data" hold the raw body and its data field, and values
 * taken from Set-Cookie headers are kept under their cookie names plus "expires". The callback
 * receives this map, or null when any step throws. Alongside it, a local LoginStatus records a
 * code and a user-facing message chosen from the HTTP status.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.ContentValues;
import android.content.Context;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.model.UserAccount;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseDataAsyncTask<UserAccount, Void, Map<String, Object>> {
    private static final String TAG = "VideodetailInfoTask";

    public LoginTask(Context context, int taskId, DataAsyncCallback callback) {
        super(context, taskId, callback);
    }

    @Override
    protected Map<String, Object> doInBackground(UserAccount... params) {
        Map<String, Object> result = new HashMap<String, Object>();
        boolean loginsuccess = false;
        // A null account returns at once with only islogin set to false, and no request is sent.
        if (params[0] == null) {
            result.put("islogin", false);
            return result;
        } else {
            UserAccount userAccount = params[0];
            String url = "https://www.app-host.example/uch/ios/login.php";
            Logger.i("url is " + url);
            LoginStatus loginStatus = new LoginStatus();
            try {
                List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
                loginParams.add(new BasicNameValuePair("username", userAccount.mAccount));
                loginParams.add(new BasicNameValuePair("password", userAccount.mPassword));
                loginParams.add(new BasicNameValuePair("status", "2"));
                // The form is encoded as GBK, and status is always sent as "2".
                HttpResponse httpResponse = HttpUtils.doHttpExecute(getHttpClient(), url, loginParams, null, "POST",
                        "GBK");
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String responseStr = EntityUtils.toString(httpResponse.getEntity());
                    result.put("json", responseStr);
                    // Stays empty if the body is not JSON, which leads to the failed branch.
                    // Because code is read before data, a body with code "0" but no data field
                    // still counts as a login.
                    String code = "";
                    if (responseStr != null) {
                        try {
                            JSONObject jsonobj = new JSONObject(responseStr);
                            code = jsonobj.get("code").toString();
                            result.put("data", jsonobj.get("data").toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (code.equals("0")) {
                        result.put("islogin", true);
                        int isok = 0;
                        Header[] headers=httpResponse.getAllHeaders();
                        for (int i = 0; i < headers.length; i++) {
                            // Each Set-Cookie value is split on ";" and each segment on "=". For
                            // "uchome_app_auth=abc; expires=X; path=/", the first segment yields
                            // abc, and the next segment " expires=X" yields X as "expires". A
                            // value of "deleted" marks a cleared cookie and is skipped. Segments
                            // without "=" never reach index 1, because the name comparison fails
                            // first.
                            if ("Set-Cookie".equals(headers[i].getName())) {

                                String value = headers[i].getValue();
                                String[] values = value.split(";");
                                for (int j = 0; j < values.length; j++) {
                                    String[] nameValue = values[j].split("=");

                                    if ("uchome_app_auth".equals(nameValue[0]) && !"deleted".equals(nameValue[1])) {
                                        result.put("uchome_app_auth", nameValue[1]);
                                        // 取下一个expires
                                        String[] next = j + 1 < values.length ? values[j + 1].split("=") : new String[0];
                                        if (next.length > 1) {
                                            result.put("expires", next[1]);
                                        }

                                    }
                                    if ("uchome_app_user".equals(nameValue[0]) && !"deleted".equals(nameValue[1])) {
                                        result.put("uchome_app_user", nameValue[1]);

                                    }
                                }

                            }

                        }
                        Logger.e("isok: " + isok);

                        loginsuccess = true;
                    } else {
                        result.put("islogin", false);
                    }

                    // Maps the outcome to LoginStatus codes, 1 for success and -1 for not logged
                    // in, with the message taken from string resources.
                    if (loginsuccess) {
                        loginStatus.mCodeStatus = 1;
                        loginStatus.mMessage = mContext.getResources().getString(R.string.str_login_success);
                    } else {
                        loginStatus.mCodeStatus = -1; // unlogin
                        loginStatus.mMessage = mContext.getResources().getString(R.string.str_account_or_password_is_invalid);
                    }

                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_GATEWAY_TIMEOUT) {
                    loginStatus.mCodeStatus = -1; // unlogin
                    loginStatus.mMessage = "code:" + HttpStatus.SC_GATEWAY_TIMEOUT;
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                    loginStatus.mCodeStatus = -1; // unlogin
                    loginStatus.mMessage = "code:" + HttpStatus.SC_NOT_FOUND;
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_GATEWAY) {
                    loginStatus.mCodeStatus = -1; // unlogin
                    loginStatus.mMessage = "code:" + HttpStatus.SC_BAD_GATEWAY;
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                    loginStatus.mCodeStatus = -1; // unlogin
                    loginStatus.mMessage = "code:" + HttpStatus.SC_SERVICE_UNAVAILABLE;
                } else {
                    loginStatus.mCodeStatus = -1; // unlogin
                    loginStatus.mMessage = mContext.getResources().getString(R.string.str_account_or_password_is_invalid);
                }

            } catch (Exception e) {
                Logger.e(TAG, "doInBackground error!!!", e);
                loginFail();
                return null;
            } finally {
                closeHttpClient();
            }
            return result;
        }
    }

    /**
     * Logs the failure and prepares ContentValues that set islogin to "0".
     */
    private void loginFail() {
        Logger.e("login fail, clear all user infomation.");
        mContext.getContentResolver();
        ContentValues loginValues = new ContentValues();
        loginValues.put("islogin", "0");
    }
    
    /**
     * Inner, non-static class, so each instance belongs to a LoginTask. mCodeStatus is 1 after a
     * successful login and -1 otherwise, and mMessage holds either a resource string or "code:"
     * followed by the HTTP status.
     */
    public class LoginStatus {
        public int mCodeStatus;
        public String mMessage;
    }
}

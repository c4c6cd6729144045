/*
 * Joins the user to one activity in the background, then reacts on the UI thread by choosing a
 * dialog. doInBackground sends a GET with the auth cookies and the event id from the caller's map,
 * and returns the whole JSON reply as a map. onPostExecute first hands the result to the base
 * class, then addEventProcess checks the reply's "code" field. Any code other than "0" selects
 * dialog 2 and "0" selects dialog 3; in both cases the reply's errorMsg is stored. showDialog
 * builds the chosen AlertDialog from mContext and returns it.
 */
package com.jalrodex.myaudience.biz.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.LoginActivity;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class AddEventTask extends
        BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>> {
    private static final String TAG = "AddEventTask";

    /**
     * Overwritten after every reply with its errorMsg field, whichever branch is taken.
     */
    private String mErrorMsg;

    public AddEventTask(Context context, int taskType,
            DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    @Override
    protected void onPostExecute(Map<String, Object> o) {
        // The base class handles the result before any dialog is chosen.
        super.onPostExecute(o);
        addEventProcess(o);
    }

    private void addEventProcess(Map<String, Object> map) {
        // Written as "0".equals(...), so a null code counts as non-zero and selects dialog 2
        // instead of throwing here.
        if (!"0".equals(ModelUtils.getStringValue(map, "code"))) {
            mErrorMsg = ModelUtils.getStringValue(map, "errorMsg");
            showDialog(2);
        } else {
            mErrorMsg = ModelUtils.getStringValue(map, "errorMsg");
            showDialog(3);
        }
    }

    /**
     * 显示dialog
     *
     * @param id
     */
    protected Dialog showDialog(int id) {
        // Id 1 offers one button that opens LoginActivity and one that does nothing. Id 2 shows a
        // fixed message with a single button that does nothing. Id 3 asks the user to log in and
        // opens LoginActivity on confirm. Any other id returns null.
        switch (id) {
        case 1:
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setPositiveButton(R.string.add_event_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            // 跳转到登陆页面
                            Intent intent = new Intent(mContext,
                                    LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.add_event_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                }
                            }).setMessage(R.string.add_event_msg);
            return alert.create();
        case 2:
            AlertDialog.Builder alert2 = new AlertDialog.Builder(mContext);
            alert2.setNegativeButton(R.string.add_event_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                        }
                    });
            alert2.setMessage("error");
            return alert2.create();
        case 3:
            AlertDialog.Builder alert3 = new AlertDialog.Builder(mContext);
            alert3.setMessage(R.string.login_please);
            alert3.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext,
                                    LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
            return alert3.create();
        }
        return null;
    }

    @Override
    protected Map<String, Object> doInBackground(
            Map<String, String>... params) {
        Map<String, Object> result = null;
        Map<String, String> cookie = null;
        if (params != null) {
            // Only the first map is read; the event id comes from its "url" key, as in the other
            // event tasks.
            cookie = params[0];
        }
        try {
            String cookiestr = "uchome_app_auth=" + cookie.get("uchome_app_auth")
                    + ";uchome_app_user=" + cookie.get("uchome_app_user");
            Header[] headers = { new BasicHeader("Cookie", cookiestr),
                    new BasicHeader("Accept-Language", "zh-CN") };
            // get the url
            String eventId = cookie.get("url");
            // The GBK-decoded reply must be a JSON object; otherwise the exception is logged and
            // result stays null.
            String response = HttpUtils
                    .getHttpStringResult(getHttpClient(), String.format(
                            "https://www.eventhub.example/uch/ios/event.php?op=addevent&eventid=%s", eventId),
                            null, headers, "GET", "GBK");
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                result = ModelUtils.json2Map(jsonObject);
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return result;
    }
}

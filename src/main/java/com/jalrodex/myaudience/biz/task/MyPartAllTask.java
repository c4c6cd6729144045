/*
 * Fetches a page of the user's event list using the login cookies and a dateline passed in a map.
 * It returns the entries under the response's "data" key as a list of maps. Any failure, including
 * a missing map, ends in the catch and yields null.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class MyPartAllTask extends BaseDataAsyncTask<Map<String,String>, Void, List<Map<String, Object>>> {
    private static final String TAG = "MyPartAllTask";
    private Map<String,Object> objMap;
    public MyPartAllTask(Context context, int taskId, DataAsyncCallback callback) {
        super(context, taskId, callback);
    }

    @Override
    protected List<Map<String, Object>> doInBackground(Map<String,String>... params) {
        List<Map<String, Object>> result = null;
       
        Map<String,String> cookie =null;
        if (params!=null) {
            cookie = params[0];
        }
        
        try {
            // The Cookie header is built from the two values LoginTask extracts, for example
            // "uchome_app_auth=A;uchome_app_user=B". A missing key is added as the text "null".
            String cookiestr = "uchome_app_auth="+cookie.get("uchome_app_auth")+";uchome_app_user="+cookie.get("uchome_app_user");
            Header[] headers = new BasicHeader[]{
                    new BasicHeader("Cookie", cookiestr),
                    new BasicHeader("Accept-Language","zh-CN")
            };
            String dateline = cookie.get("dateline");
            // The response is read as GBK, and the dateline is inserted into the query string
            // without URL encoding.
            String response = HttpUtils.getHttpStringResult(getHttpClient(), String.format("https://www.app-host.example/uch/ios/user.php?op=addeventpage&direction=2&dateline=%s",dateline), null, headers, "GET", "GBK");
            JSONObject jsonobj = new JSONObject(response);
                if (jsonobj != null) {
                    // The parsed map is also kept in objMap, so the full response of the latest
                    // run stays on the task.
                    objMap = ModelUtils.json2Map(jsonobj);
                    if (objMap != null) {
                        result = ModelUtils.getListMapValue(objMap, "data");
                    }
                }
           
            
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return result;
    }
}

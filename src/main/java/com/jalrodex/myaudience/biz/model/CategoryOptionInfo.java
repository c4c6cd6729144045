/*
 * Turns a JSON category option into a QuickAction entry, taking its id and a display title from
 * either the "type" key or the "area" key.
 */
package com.jalrodex.myaudience.biz.model;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryOptionInfo extends QuickAction {
    public static final String PARAM_ID = "id";
    public static final String PARAM_AREA = "area";
    public static final String PARAM_TYPE = "type";
    /** 分类标题 也就是分类名称 */
    public String mTypeTitle;
    public String mArea;

    public CategoryOptionInfo(int id, Drawable icon, String title, String type) {
        super(id, icon, title, type);
    }

    public void readFromJSONObject(JSONObject jo) throws JSONException {
        if (jo != null) {
            if (jo.has(PARAM_ID)) {
                this.mID = jo.getInt(PARAM_ID);
            }
            // A "type" key wins over "area", and mType records which key was used, not its value.
            // For example, {"id":3,"area":"Asia"} gives mID 3, mTitle "Asia" and mType "area".
            if (jo.has(PARAM_TYPE)) {
                this.mTitle = jo.getString(PARAM_TYPE);
                this.mType = PARAM_TYPE;
            } else if (jo.has(PARAM_AREA)) {
                this.mTitle = jo.getString(PARAM_AREA);
                this.mType = PARAM_AREA;
            }
        }
    }



    public static CategoryOptionInfo jsonObject2CategoryOptionInfo(
            JSONObject jsonObject, CategoryOptionInfo info) {
        // A JSONException is swallowed, so the caller gets info back with whatever fields were set
        // before the failing key.
        try {
            info.readFromJSONObject(jsonObject);
        } catch (JSONException e) {
        }
        return info;
    }

}

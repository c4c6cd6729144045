/*
 * Carries a video's pid, title and image path and moves them between three forms: database rows
 * through readFromCursor and generateContentValues, JSON through readFromJSONObject, and Parcels
 * through writeToParcel and readFromParcel. In the subclasses shown, each override calls the super
 * method first and then handles its own fields, so the base fields lead the parcel stream.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalrodex.myaudience.util.model.BaseColumnInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVideoInfo extends BaseColumnInfo {
    public static final String PARAM_PID = "pid";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_IMG = "img";

    public String mPid;
    public String mTitle;
    public String mImgUrlPath;

    public static final String TAG = "VideoInfo";

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        // getColumnIndex returns -1 for a column the cursor lacks, so a query without pid, title
        // or img leaves that field at its previous value instead of failing.
        int idx = cursor.getColumnIndex(PARAM_PID);
        if (idx != -1) {
            this.mPid = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex(PARAM_TITLE);
        if (idx != -1) {
            this.mTitle = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex(PARAM_IMG);
        if (idx != -1) {
            this.mImgUrlPath = cursor.getString(idx);
        }
    }

    @Override
    public ContentValues generateContentValues() {
        // Adds the three keys on top of the superclass's values, and a null field becomes a null
        // column value.
        ContentValues cv = super.generateContentValues();
        cv.put(PARAM_PID, mPid);
        cv.put(PARAM_TITLE, mTitle);
        cv.put(PARAM_IMG, mImgUrlPath);
        return cv;
    }

    @Override
    public void readFromJSONObject(JSONObject jo) throws JSONException {
        // Only keys present in the object overwrite fields, and a null object changes nothing.
        // Unlike readFromCursor, this method does not call the superclass.
        if (jo != null) {
            if (jo.has(PARAM_PID)) {
                this.mPid = jo.getString(PARAM_PID);
            }
            if (jo.has(PARAM_TITLE)) {
                this.mTitle = jo.getString(PARAM_TITLE);
            }
            if (jo.has(PARAM_IMG)) {
                this.mImgUrlPath = jo.getString(PARAM_IMG);
            }
        }
    }

    // Parcelable

    public static final Parcelable.Creator<BaseVideoInfo> CREATOR = new Parcelable.Creator<BaseVideoInfo>() {
        @Override
        public BaseVideoInfo createFromParcel(Parcel source) {
            BaseVideoInfo info = new BaseVideoInfo();

            info.readFromParcel(source);

            return info;
        }

        @Override
        public BaseVideoInfo[] newArray(int size) {
            return new BaseVideoInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only these three strings and does not call the superclass, so readFromParcel must
        // read them back in the same order: pid, title, image.
        parcel.writeString(this.mPid);
        parcel.writeString(this.mTitle);
        parcel.writeString(this.mImgUrlPath);
    }

    @Override
    public void readFromParcel(Parcel source) {
        this.mPid = source.readString();
        this.mTitle = source.readString();
        this.mImgUrlPath = source.readString();
    }

}

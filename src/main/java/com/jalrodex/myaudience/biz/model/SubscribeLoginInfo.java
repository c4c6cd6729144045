/*
 * Extends the no-login subscription record with a user id and adds that id to every path the
 * parent supports: cursor row to object, object to ContentValues, JSON to object, and the Parcel
 * round trip. Each override calls the superclass first, so the parent's columns, keys and parcel
 * data are handled before userid.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeLoginInfo extends SubscribeNoLoginInfo {
    public static final String USERID = "userid";

    public String mUserId;

    @Override
    public ContentValues generateContentValues() {
        ContentValues cv = super.generateContentValues();
        cv.put(USERID, mUserId);
        return cv;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        int colIndex;

        // getColumnIndex returns -1 when the cursor has no userid column, so a query that leaves
        // it out keeps mUserId unchanged.
        colIndex = cursor.getColumnIndex(USERID);
        if (colIndex != -1) {
            mUserId = cursor.getString(colIndex);
        }
    }

    @Override
    public void readFromJSONObject(JSONObject jsonObject) throws JSONException {
        super.readFromJSONObject(jsonObject);
        if (jsonObject != null) {
            if (jsonObject.has(USERID)) {
                mUserId = jsonObject.getString(USERID);
            }
        }
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        mUserId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
        // The user id is appended after all of the parent's data, and readFromParcel reads it last
        // for the same reason. Inserting anything between them would shift every value after it.
        dest.writeString(mUserId);
    }

    /**
     * This CREATOR hides the parent's, so unparcelling through this class gives back a
     * SubscribeLoginInfo with the user id restored.
     */
    public static final Parcelable.Creator<SubscribeLoginInfo> CREATOR = new Parcelable.Creator<SubscribeLoginInfo>() {

        @Override
        public SubscribeLoginInfo[] newArray(int size) {
            return new SubscribeLoginInfo[size];
        }

        @Override
        public SubscribeLoginInfo createFromParcel(Parcel source) {
            SubscribeLoginInfo subscribeLoginInfo = new SubscribeLoginInfo();
            subscribeLoginInfo.readFromParcel(source);
            return subscribeLoginInfo;
        }
    };
}

/*
 * Subscription record for a video that adds score, launch, performer and type to BaseVideoInfo. It
 * can be read from a database Cursor or a JSON object, and written to ContentValues or a Parcel.
 * The same four constants name both the table columns and the JSON keys, so one set serves both
 * storage and network data. Every override calls the superclass first, and SubscribeLoginInfo
 * builds on each of these methods, appending its own value after this class's data.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeNoLoginInfo extends BaseVideoInfo {
    public static final String PARAM_SCORE = "score";
    public static final String PARAM_LAUNCH = "launch";
    public static final String PARAM_PERFORMER = "performer";
    public static final String PARAM_TYPE = "type";

    public float mScore;    //评分
    public String mLaunch;    //上映日期
    public String mPerformer;    //主演
    public String mType;    //类别

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        int colIndex;

        // Each column is looked up by name and skipped when getColumnIndex returns -1, so a
        // projection that leaves out a column leaves that field untouched. On a new object mScore
        // then stays at 0.0f.
        colIndex = cursor.getColumnIndex(PARAM_SCORE);
        if (colIndex != -1) {
            mScore = cursor.getFloat(colIndex);
        }

        colIndex = cursor.getColumnIndex(PARAM_LAUNCH);
        if (colIndex != -1) {
            mLaunch = cursor.getString(colIndex);
        }

        colIndex = cursor.getColumnIndex(PARAM_PERFORMER);
        if (colIndex != -1) {
            mPerformer = cursor.getString(colIndex);
        }

        colIndex = cursor.getColumnIndex(PARAM_TYPE);
        if (colIndex != -1) {
            mType = cursor.getString(colIndex);
        }
    }

    @Override
    public ContentValues generateContentValues() {
        // Starts from the parent's values so that one insert or update holds both base and
        // subscription columns. A null string is put as a null value.
        ContentValues cv = super.generateContentValues();
        cv.put(PARAM_SCORE, mScore);
        cv.put(PARAM_LAUNCH, mLaunch);
        cv.put(PARAM_PERFORMER, mPerformer);
        cv.put(PARAM_TYPE, mType);

        return cv;
    }

    @Override
    public void readFromJSONObject(JSONObject jsonObject) throws JSONException {
        super.readFromJSONObject(jsonObject);
        if (jsonObject != null) {
            if (jsonObject.has(PARAM_SCORE)) {
                // The score is read as a double and narrowed to float, so 8.7 becomes the nearest
                // float to 8.7. getDouble also accepts a numeric string and throws JSONException
                // for any other value.
                mScore = (float) jsonObject.getDouble(PARAM_SCORE);
            }

            if (jsonObject.has(PARAM_LAUNCH)) {
                mLaunch = jsonObject.getString(PARAM_LAUNCH);
            }

            if (jsonObject.has(PARAM_PERFORMER)) {
                mPerformer = jsonObject.getString(PARAM_PERFORMER);
            }

            if (jsonObject.has(PARAM_TYPE)) {
                mType = jsonObject.getString(PARAM_TYPE);
            }
        }
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // The read order must mirror writeToParcel: the float first, then the three strings, all
        // after the parent's data.
        mScore = parcel.readFloat();
        mLaunch = parcel.readString();
        mPerformer = parcel.readString();
        mType = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);

        dest.writeFloat(mScore);
        dest.writeString(mLaunch);
        dest.writeString(mPerformer);
        dest.writeString(mType);
    }

    public static final Parcelable.Creator<SubscribeNoLoginInfo> CREATOR = new Parcelable.Creator<SubscribeNoLoginInfo>() {

        @Override
        public SubscribeNoLoginInfo[] newArray(int size) {
            return new SubscribeNoLoginInfo[size];
        }

        @Override
        public SubscribeNoLoginInfo createFromParcel(Parcel source) {
            // Unparcelling through this CREATOR always returns this class, which is why a subclass
            // needs its own CREATOR to come back as itself.
            SubscribeNoLoginInfo subscribeInfo = new SubscribeNoLoginInfo();
            subscribeInfo.readFromParcel(source);
            return subscribeInfo;
        }
    };
}

/*
 * Holds a database row's _id and _count on top of BaseInfo and fills them from a Parcel, a Cursor
 * or a JSONObject. Both fields start at -1, and the Cursor and JSON readers leave a field
 * unchanged when its column or key is absent, so -1 there means the value was never read.
 */
package com.jalrodex.myaudience.util.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理数据库相关数据model的基类
 */
public class BaseColumnInfo extends BaseInfo implements BaseColumns {

    /**
     * 唯一标识ID
     */
    public long _id = -1;

    /**
     * 条数
     */
    public int _count = -1;

    /**
     * Builds plain BaseColumnInfo objects, not subclasses, by handing a fresh instance to
     * readFromParcel.
     */
    public static final Parcelable.Creator<BaseColumnInfo> CREATOR = new Parcelable.Creator<BaseColumnInfo>() {

        @Override
        public BaseColumnInfo createFromParcel(Parcel source) {
            BaseColumnInfo info = new BaseColumnInfo();
            info.readFromParcel(source);
            return info;
        }

        @Override
        public BaseColumnInfo[] newArray(int size) {
            return new BaseColumnInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Reads the long before the int, the same order writeToParcel writes them, so the two
        // methods must change together.
        _id = source.readLong();
        _count = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(_count);
    }

    public void readFromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a column the query did not select, and that case keeps the
        // current value.
        int index = cursor.getColumnIndex(_ID);
        if (index != -1) {
            _id = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(_COUNT);
        if (index != -1) {
            _count = cursor.getInt(index);
        }
    }

    /**
     * Returns a new, empty ContentValues; neither field is put into it.
     */
    public ContentValues generateContentValues() {
        ContentValues values = new ContentValues();
        return values;
    }

    @Override
    public void readFromJSONObject(JSONObject json) throws JSONException {
        super.readFromJSONObject(json);
        // A null object leaves both fields as they are; getLong or getInt throw JSONException when
        // the key holds a value that cannot be read as a number.
        if (json != null) {
            if (json.has(_ID)) {
                _id = json.getLong(_ID);
            }
            if (json.has(_COUNT)) {
                _count = json.getInt(_COUNT);
            }
        }
    }
}

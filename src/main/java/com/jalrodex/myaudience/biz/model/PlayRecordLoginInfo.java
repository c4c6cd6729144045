/*
 * Adds a user id and a sync status to the base play record. Each of its cursor, ContentValues,
 * JSON and parcel conversions runs the base version first and then handles the two new fields.
 * generateParamStr separately joins six of the record's fields into one "$"-separated string.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordLoginInfo extends PlayRecordNoLoginInfo {
	// 0代表没有同步到服务器，1代表同步到服务器
	public final static int NO_SYNCHRONIZED = 0;
	public final static int SYNCHRONIZED = 1;

	public final static String USERID = "userid";

	public final static String STATUS = "status";

	public String mUserId;

	/**
	 * Defaults to 0, which equals NO_SYNCHRONIZED; it is read from the cursor or the parcel, never
	 * from JSON.
	 */
	public int mStatus;

	/**
	 * The order is pid, vid, endtag, timespan, watchtime, vnumber; title and rid are left out, a
	 * null field appears as "null" and an unset vnumber as -1. Example: pid "a", vid "b", endtag
	 * "1", timespan "300", watchtime "120" and vnumber 2 give "a$b$1$300$120$2".
	 */
	public String generateParamStr() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(mPid).append("$");
		stringBuilder.append(mVid).append("$");
		stringBuilder.append(mEndTag).append("$");
		stringBuilder.append(mTimeSpan).append("$");
		stringBuilder.append(mWatchTime).append("$");
		stringBuilder.append(mVnumber);

		return stringBuilder.toString();
	}

	@Override
	public ContentValues generateContentValues() {
		ContentValues contentValues = super.generateContentValues();
		contentValues.put(USERID, mUserId);
		contentValues.put(STATUS, mStatus);

		return contentValues;
	}

	public void readFromCursor(Cursor cursor) {
		super.readFromCursor(cursor);
		// A column absent from the cursor leaves the field as it was.
		int columnID = cursor.getColumnIndex(USERID);
		if (columnID != -1) {
			mUserId = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(STATUS);
		if (columnID != -1) {
			mStatus = cursor.getInt(columnID);
		}
	}

	public void readFromJSONObject(JSONObject json) throws JSONException {
		super.readFromJSONObject(json);
		if (json != null) {
			if (json.has(USERID)) {
				mUserId = json.getString(USERID);
			}
		}
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		mUserId = source.readString();
		mStatus = source.readInt();
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(mUserId);
		parcel.writeInt(mStatus);
	}

	public static final Parcelable.Creator<PlayRecordLoginInfo> CREATOR = new Parcelable.Creator<PlayRecordLoginInfo>() {
		public PlayRecordLoginInfo createFromParcel(Parcel source) {
			PlayRecordLoginInfo info = new PlayRecordLoginInfo();
			info.readFromParcel(source);
			return info;
		}

		public PlayRecordLoginInfo[] newArray(int size) {
			return new PlayRecordLoginInfo[size];
		}
	};

}

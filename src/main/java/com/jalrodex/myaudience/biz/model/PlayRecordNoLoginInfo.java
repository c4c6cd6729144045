/*
 * Play record with album id, video id, title, episode number, watch position, total length and end
 * tag. It can be turned into ContentValues, read from a Cursor or JSON, and written to and read
 * from a Parcel. Each conversion calls the BaseColumnInfo version first. mVnumber uses -1 for
 * unset, and that value is left out of ContentValues. mRid is moved only by the parcel methods.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalrodex.myaudience.util.model.BaseColumnInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordNoLoginInfo extends BaseColumnInfo {

	public final static String PID = "pid";
	public final static String VID = "vid";
	public final static String TITLE = "title";
	public final static String VNUMBER = "vnumber";
	public final static String WATCH_TIME = "watchtime"; // 视频播放到的位置
	public final static String TIME_SPAN = "timespan"; // 视频总长
	public final static String END_TAG = "endtag";

	/**
	 * mEndTag holds one of these two strings rather than a boolean, and is stored and parcelled as
	 * a string.
	 */
	public final static String END_TAG_OVER = "1"; // 观看过
	public final static String END_TAG_NOT_OVER = "0"; // 未观看

	public String mRid; // 播放列表的id（该类的记录）
	public String mPid; // 视频专辑id
	public String mVid; // 视频Id
	public String mTitle;
	/**
	 * -1 marks no episode number; any other value, including 0, is written to ContentValues.
	 */
	public int mVnumber = -1; // 视频序号
	public String mWatchTime;
	public String mTimeSpan;
	public String mEndTag;

	public PlayRecordNoLoginInfo() {

	}

	@Override
	public ContentValues generateContentValues() {
		ContentValues values = super.generateContentValues();
		values.put(PID, mPid);
		values.put(VID, mVid);
		values.put(TITLE, mTitle);
		// Leaving the key out means an insert gets the column's default value and an update keeps
		// the stored number.
		if (mVnumber != -1) {
			values.put(VNUMBER, mVnumber);
		}
		values.put(WATCH_TIME, mWatchTime);
		values.put(TIME_SPAN, mTimeSpan);
		values.put(END_TAG, mEndTag);
		return values;
	}

	/**
	 * Each column is found by name, and an index of -1 leaves its field untouched, so a cursor
	 * with fewer columns refreshes only the fields it has.
	 */
	public void readFromCursor(Cursor cursor) {
		super.readFromCursor(cursor);
		int columnID = cursor.getColumnIndex(PID);
		if (columnID != -1) {
			mPid = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(VID);
		if (columnID != -1) {
			mVid = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(TITLE);
		if (columnID != -1) {
			mTitle = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(VNUMBER);
		if (columnID != -1) {
			mVnumber = cursor.getInt(columnID);
		}

		columnID = cursor.getColumnIndex(WATCH_TIME);
		if (columnID != -1) {
			mWatchTime = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(TIME_SPAN);
		if (columnID != -1) {
			mTimeSpan = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(END_TAG);
		if (columnID != -1) {
			mEndTag = cursor.getString(columnID);
		}
	}

	public void readFromJSONObject(JSONObject json) throws JSONException {
		super.readFromJSONObject(json);

		if (json != null) {
			if (json.has(PID)) {
				mPid = json.getString(PID);
			}

			if (json.has(VID)) {
				mVid = json.getString(VID);
			}

			if (json.has(TITLE)) {
				mTitle = json.getString(TITLE);
			}

			if (json.has(VNUMBER)) {
				// getInt throws JSONException when the value cannot be read as an int, which stops
				// the read and leaves the later fields unchanged.
				mVnumber = json.getInt(VNUMBER);
			}

			if (json.has(WATCH_TIME)) {
				mWatchTime = json.getString(WATCH_TIME);
			}

			if (json.has(TIME_SPAN)) {
				mTimeSpan = json.getString(TIME_SPAN);
			}

			if (json.has(END_TAG)) {
				mEndTag = json.getString(END_TAG);
			}
		}
	}

	/**
	 * Subclasses read their own fields after these, so this order and the order in writeToParcel
	 * must change together.
	 */
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		mRid = source.readString();
		mPid = source.readString();
		mVid = source.readString();
		mTitle = source.readString();
		mVnumber = source.readInt();
		mWatchTime = source.readString();
		mTimeSpan = source.readString();
		mEndTag = source.readString();
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(mRid);
		parcel.writeString(mPid);
		parcel.writeString(mVid);
		parcel.writeString(mTitle);
		parcel.writeInt(mVnumber);
		parcel.writeString(mWatchTime);
		parcel.writeString(mTimeSpan);
		parcel.writeString(mEndTag);
	}

	public static final Parcelable.Creator<PlayRecordNoLoginInfo> CREATOR = new Parcelable.Creator<PlayRecordNoLoginInfo>() {
		public PlayRecordNoLoginInfo createFromParcel(Parcel source) {
			// Empty instance filled by readFromParcel, which reads the base fields first.
			PlayRecordNoLoginInfo info = new PlayRecordNoLoginInfo();
			info.readFromParcel(source);
			return info;
		}

		public PlayRecordNoLoginInfo[] newArray(int size) {
			return new PlayRecordNoLoginInfo[size];
		}
	};

}

/*
 * One search-history row, a keyword and the time it was last searched, read from a Cursor and
 * turned into ContentValues.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrodex.myaudience.util.model.BaseColumnInfo;

public class SearchHistoryInfo extends BaseColumnInfo {

	public final static String KEYWORD = "keyword"; // 关键词

	public final static String LASTUPDATETIME = "lastupdatetime"; // 最后一次搜索时间

	public String mKeyword;

	public String mLastUpdateTime;

	/**
	 * A column missing from the cursor leaves its field unchanged.
	 */
	public void readFromCursor(Cursor cursor) {
		super.readFromCursor(cursor);
		int columnID = cursor.getColumnIndex(KEYWORD);
		if (columnID != -1) {
			mKeyword = cursor.getString(columnID);
		}

		columnID = cursor.getColumnIndex(LASTUPDATETIME);
		if (columnID != -1) {
			mLastUpdateTime = cursor.getString(columnID);
		}
	}

	/**
	 * Starts from a new ContentValues instead of the base class's, so only the keyword and time
	 * columns are included.
	 */
	public ContentValues generateContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEYWORD, mKeyword);
		values.put(LASTUPDATETIME, mLastUpdateTime);
		return values;
	}
}

/*
 * Database row model for a stored user login. readFromCursor fills the username, password and
 * login flag from whichever of those columns the cursor has, and generateContentValues writes the
 * same three columns back. The constructor sets mProduct and mType to fixed defaults, and neither
 * database method reads or writes them.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrodex.myaudience.util.model.BaseColumnInfo;

public class UserAccount extends BaseColumnInfo {
    public static final String PRODUCT = "product";
    public static final String TYPE = "type";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ISLOGIN = "islogin";

    public String mProduct;
    public String mType;
    public String mAccount;

    public String mPassword;
    public int mIsLogin;    //1:登录

    public UserAccount() {
        mProduct = "t";
        mType = "1";
        // A new account starts with the login flag at 0, meaning not logged in, until a cursor row
        // sets it.
        mIsLogin = 0;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        int colIndex;

        colIndex = cursor.getColumnIndex(USERNAME);
        if (colIndex != -1) {
            mAccount = cursor.getString(colIndex);
        }

        colIndex = cursor.getColumnIndex(PASSWORD);
        if (colIndex != -1) {
            mPassword = cursor.getString(colIndex);
        }

        colIndex = cursor.getColumnIndex(ISLOGIN);
        if (colIndex != -1) {
            mIsLogin = cursor.getInt(colIndex);
        }
    }

    @Override
    public ContentValues generateContentValues() {
        // A fresh ContentValues is built instead of the parent's, so only these three columns go
        // into an insert or update.
        ContentValues cv = new ContentValues();
        cv.put(USERNAME, mAccount);
        cv.put(PASSWORD, mPassword);
        cv.put(ISLOGIN, mIsLogin);

        return cv;
    }
}

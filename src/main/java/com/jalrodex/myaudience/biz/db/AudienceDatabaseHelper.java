/*
 * Wraps Android's SQLiteOpenHelper for the app database but defines no schema: onCreate leaves a
 * new database empty, and an upgrade only writes a debug log line with the old and new version
 * numbers.
 */
package com.jalrodex.myaudience.biz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrodex.myaudience.util.Logger;

public class AudienceDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "VideoDatabaseHelper";

    public AudienceDatabaseHelper(Context context,
                               String name,
                               SQLiteDatabase.CursorFactory factory,
                               int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    private void clear(SQLiteDatabase db) {

    }

    /**
     * Nothing is dropped or recreated here, so rows written under the old version stay as they are
     * after the version number changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
    }

}

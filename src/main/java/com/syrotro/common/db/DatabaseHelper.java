package com.syrotro.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLiteOpenHelper. Callers take the database from it on each use; the provider
 * gives back only its own hold after each call, so the database stays open for the others.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bodyrecorder.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;
    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * One helper per application context (a new process, or a new application in a test host,
     * gets its own).
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DatabaseHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // timestamp holds text in DietDataOperations.DATE_TIME_FORMAT; rowid is the remote row id
        db.execSQL("CREATE TABLE T_WEIGHT ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "timestamp TEXT NOT NULL, "
                + "weight REAL NOT NULL, "
                + "con_flag INTEGER NOT NULL DEFAULT 0, "
                + "rowid INTEGER NOT NULL DEFAULT 0, "
                + "is_deleted INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Exposes the app's recorded weights and its stored body weight setting to other apps through
 * content URIs under one authority. Each entry point matches the URI against URI_MATCHER. Weight
 * rows live in the T_WEIGHT table, reached through the shared DatabaseHelper. The preference URIs
 * are answered from GeneralSettings in an in-memory cursor. Writes run inside a transaction on a
 * database reference the call takes and releases itself, and the write paths notify the content
 * resolver so observing cursors can requery. query depends on the settings object set in onCreate,
 * which Android calls before any query.
 */
package com.syrotro.bodyrecorder.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.db.DatabaseHelper;

import java.util.HashMap;

/**
 * 自アプリのコンテンツプロバイダ
 * 外部のアプリから自アプリのデータを参照・変更させるためのもの
 */
public class BodyRecorderProvider extends ContentProvider {

    /** for logger */
    private static final String TAG = BodyRecorderProvider.class.getSimpleName();

    /** content provider mime/uri definition */
    public static final String AUTHORITY = "com.syrotro.bodyrecorder.dataprovider";             // データプロバイダ
    public static final String PATH_MULTIPLE_WEIGHT = "weights";                            // MIME list用パス
    /**
     * The # wildcard matches only a numeric segment, so weights/12 maps to WEIGHT while
     * weights/abc matches no pattern.
     */
    public static final String PATH_SINGLE_WEIGHT = "weights/#";                            // MIME item用パス
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";                // MIME単独方式
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";                  // MIME列挙方式
    public static final String MIME_ITEM = "vnd.awwa.bodyrecorder.data";                    // MIME種別
    /**
     * Joins prefix and subtype into vnd.android.cursor.item/vnd.awwa.bodyrecorder.data; getType
     * returns it for a single weight row and the dir form for the list.
     */
    public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;       // MIME TYPE ITEMの取得方法(独自構築)
    public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;      // MIME TYPE LISTの取得方法(独自構築)
    public static final Uri CONTENT_URI_WEIGHT =                                            // コンテンツURIの取得(公開用)
                Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE_WEIGHT);
    public static final String PATH_MULTIPLE_PREFERENCE = "preferences";                      // MIME list用パス
    /**
     * The * wildcard matches any single text segment, so preferences/weight maps to PREFERENCE and
     * query reads that segment back as the key.
     */
    public static final String PATH_SINGLE_PREFERENCE = "preferences/*";                   // MIME item用パス
    public static final Uri CONTENT_URI_PREFERENCE =                                        // コンテンツURIの取得(公開用)
            Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE_PREFERENCE);

    /** for content provider URI matcher */
    private static final int WEIGHTS = 6;               // WEIGHTS
    /**
     * Match codes returned by URI_MATCHER; every switch in this class dispatches on these four
     * values, and a URI that matches nothing reaches the default branches.
     */
    private static final int WEIGHT = 7;                // WEIGHT
    private static final int PREFERENCES = 8;                 // PREFERENCES
    private static final int PREFERENCE = 9;                 // PREFERENCE
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Replaces the matcher built by the field initializer and registers the four patterns; a
        // URI with another authority or path matches none of them.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_WEIGHT, WEIGHTS);
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE_WEIGHT, WEIGHT);
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_PREFERENCE, PREFERENCES);
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE_PREFERENCE, PREFERENCE);
    }

    /** Define default column name and sort order */
    public static final String DEFAULT_SORT_ORDER = "_ID";    // デフォルトでの並べ方
    /**
     * Column names a caller may request, mapped to T_WEIGHT columns; SQLiteQueryBuilder translates
     * the requested projection through this map for the weights list query.
     */
    public static HashMap<String, String> PROJECTION_MAP_WEIGHT = new HashMap<String, String>();
    static {
        PROJECTION_MAP_WEIGHT.put("_id","_id");
        PROJECTION_MAP_WEIGHT.put("timestamp","timestamp");
        PROJECTION_MAP_WEIGHT.put("weight","weight");
        PROJECTION_MAP_WEIGHT.put("con_flag","con_flag");
        PROJECTION_MAP_WEIGHT.put("rowid","rowid");
        PROJECTION_MAP_WEIGHT.put("is_deleted","is_deleted");
    }
    /**
     * Column set for the preference rows; query builds its MatrixCursor from the same key and
     * value names rather than from this map.
     */
    public static HashMap<String, String> PROJECTION_MAP_PREFERENCE = new HashMap<String, String>();
    static {
        PROJECTION_MAP_PREFERENCE.put("key","key");
        PROJECTION_MAP_PREFERENCE.put("value","value");
    }

    /** Reference of the own class */
    private final BodyRecorderProvider self = this;

    /** Reference of Object */
    private GeneralSettings settings;
    private WeightAccessor mWeightAcc;


    /**
     * Fetches the settings singleton and a WeightAccessor with the provider's context; returning
     * true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        settings = GeneralSettings.getInstance(getContext());
        mWeightAcc = new WeightAccessor(getContext());
        return true;
    }

    /**
     * Only the two weight URIs have a MIME type, the list form for weights and the item form for
     * weights/#; any other URI, including both preference forms, raises IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (URI_MATCHER.match(uri)) {
            case WEIGHTS:
                type = MIME_TYPE_MULTIPLE;
                break;
            case WEIGHT:
                type = MIME_TYPE_SINGLE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Answers in two passes over the same match: the first switch prepares either a MatrixCursor
     * row from settings or the query builder for T_WEIGHT, and the second picks which cursor to
     * return. Projection, selection and arguments apply only to the weights table; the preference
     * cursor ignores them. A null or empty sortOrder becomes _ID, so a caller passing null gets
     * rows ordered by _ID.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // DB
        DatabaseHelper dbh = DatabaseHelper.getInstance(self.getContext());
        SQLiteDatabase db = dbh.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String[] columnNames = {"key","value"};
        MatrixCursor c = new MatrixCursor(columnNames);

        String orderBy;

        switch (URI_MATCHER.match(uri)) {
            case PREFERENCES:
                // The list form returns exactly one row, key weight with the stored weight as
                // text, e.g. a stored weight of 65.5 gives the row weight, 65.5.
                c.addRow(new String[]{"weight", String.valueOf(settings.getWeight())});
                break;
            case PREFERENCE:
                // Segment 1 is the text after preferences/; it is echoed back as the key, while
                // the value is the stored weight whatever key was asked for.
                String key = uri.getPathSegments().get(1);
                String value = String.valueOf(settings.getWeight());
                c.addRow(new String[]{key, value});
                break;
            case WEIGHTS:
                queryBuilder.setTables("T_WEIGHT");
                // Only table and projection map are set here; the query itself runs in the second
                // switch once orderBy is known.
                queryBuilder.setProjectionMap(PROJECTION_MAP_WEIGHT);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // If no sort order is specified use the default
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor cs = null;
        switch (URI_MATCHER.match(uri)) {
            case WEIGHTS:
                // Group-by and having are passed as null, so rows come back ungrouped in orderBy
                // order.
                cs = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
                break;
            case PREFERENCES:
            case PREFERENCE:
                cs = c;
                break;
            case WEIGHT:
            default:
                break;
        }

        // Tell the cursor what uri to watch
        cs.setNotificationUri(self.getContext().getContentResolver(), uri);

        return cs;
    }

    /**
     * Accepts only the single-row URI; the id segment is bound as a parameter to _id, so the
     * deletion is keyed by that id alone. count is the number of rows removed, 0 when no row has
     * the id. The finally block ends the transaction, which commits only if
     * setTransactionSuccessful was reached.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int count;
        try {
            // DB
            DatabaseHelper dbh = DatabaseHelper.getInstance(self.getContext());
            db = dbh.getWritableDatabase();
            // The close below gives back only this call's hold on the shared database.
            db.acquireReference();
            db.beginTransaction();

            switch (URI_MATCHER.match(uri)) {
                case WEIGHT:
                    String id = uri.getPathSegments().get(1);
                    count = db.delete("T_WEIGHT", "_id" + "=?", new String[]{id});
                    // Observers of this row URI are notified even when count is 0.
                    self.getContext().getContentResolver().notifyChange(uri, null);
                    db.setTransactionSuccessful();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            if (db != null) {
                // inTransaction guards endTransaction, so cleanup also works when an exception
                // left the transaction open or beginTransaction never ran.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return count;
    }

    /**
     * Copies the caller's values, or uses an empty set when null, and inserts them into T_WEIGHT
     * for the list URI only. The returned and notified URI appends the new row id, e.g.
     * .../weights with row 5 gives .../weights/5.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = null;

        try {
            // Copy the given values
            ContentValues values;
            // Working on a copy keeps the caller's ContentValues unaffected by anything done to
            // values here.
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }

            // DB
            DatabaseHelper dbh = DatabaseHelper.getInstance(self.getContext());
            db = dbh.getWritableDatabase();
            // The close below gives back only this call's hold on the shared database.
            db.acquireReference();
            db.beginTransaction();

            switch (URI_MATCHER.match(uri)) {
                case WEIGHTS:
                    // SQLiteDatabase.insert reports failure as -1 instead of throwing, which is
                    // why the row id is checked below.
                    long rowId = db.insert("T_WEIGHT", null, values);
                    db.setTransactionSuccessful();
                    // A non-positive id ends in SQLException; the transaction is already marked
                    // successful, so finally still commits, with no row added.
                    if (rowId > 0) {
                        Uri newUri = ContentUris.withAppendedId(uri, rowId);
                        self.getContext().getContentResolver().notifyChange(newUri, null);
                        return newUri;
                    }
                    throw new SQLException("Failed to insert row into " + uri);
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = null;
        // Starts at 0 so the PREFERENCE branch, which never assigns it, returns 0.
        int count = 0;
        try {
            DatabaseHelper dbh = DatabaseHelper.getInstance(self.getContext());
            db = dbh.getWritableDatabase();
            // The close below gives back only this call's hold on the shared database.
            db.acquireReference();
            db.beginTransaction();

            switch (URI_MATCHER.match(uri)) {
                case PREFERENCE:
                    // nothing is updated
                    break;
                case WEIGHT:
                    String id = uri.getPathSegments().get(1);
                    // count is the number of rows changed, 0 when no row has that id.
                    count = db.update("T_WEIGHT", values, "_id" + "=?", new String[]{id});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            self.getContext().getContentResolver().notifyChange(uri, null);
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return count;
    }
}

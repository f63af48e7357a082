/*
 * Keeps one shared connection to the app database and runs raw SQL for callers. getInstance builds
 * the manager from the application context, and db() opens the database on first use and again
 * after close(), so callers never open or close it themselves. The nested Helper creates the three
 * tables the first time the file is made, then fills organization and doctor from the bundled
 * JSON. Every query and update method goes through db(), so they all share one open handle.
 */
package cn.com.syrerel.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.android.common.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import cn.com.syrerel.yimei.YiMeiApp;

/**
 * The app's local database: reply drafts (article) and the hospitals and doctors that the
 * diary editor offers by name (organization, doctor), filled from the asset organization.config
 * when the database is made.
 */
public class DataBaseManager {

    /**
     * The file name and schema version passed to SQLiteOpenHelper; onCreate runs only when no file
     * with this name exists yet.
     */
    private static final String NAME = "yimei.db";
    private static final int VERSION = 1;

    /**
     * Built lazily by getInstance; YiMeiApp.mAppContext must already be set before the first call.
     */
    private static DataBaseManager instance;

    private final Helper helper;
    /**
     * Cached writable handle; null before first use and after close().
     */
    private SQLiteDatabase db;

    private DataBaseManager(Context context) {
        helper = new Helper(context);
    }

    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager(YiMeiApp.mAppContext);
        }
        return instance;
    }

    /**
     * Synchronized so two threads opening at once get the same handle; a closed handle is replaced
     * by a fresh one.
     */
    private synchronized SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        return db;
    }

    public Cursor queryData2Cursor(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    /** Runs an insert statement; the new row's id, or -1. */
    public long insertDataBySql(String sql, String[] args) {
        // Every value in args is bound as text, and the statement is closed in finally even when
        // the insert throws.
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            statement.bindAllArgsAsStrings(args);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public void updateDataBySql(String sql, String[] args) {
        db().execSQL(sql, args);
    }

    public int deleteData(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    /**
     * A delete with no where clause removes every row but keeps the table itself.
     */
    public void clearTable(String table) {
        db().delete(table, null, null);
    }

    /**
     * Clearing the field lets the next db() call reopen the database instead of using a closed
     * handle.
     */
    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            // The null factory means the default cursor factory is used.
            super(context, NAME, null, VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only doctor.orgID refers back to organization; no foreign key is declared, so
            // nothing enforces the link.
            db.execSQL("create table article (id integer primary key autoincrement, contentID text, commentContent text)");
            db.execSQL("create table organization (orgID text primary key, orgName text, orgCity text)");
            db.execSQL("create table doctor (doctorID text primary key, doctorName text, orgID text)");
            // A missing or malformed asset is only logged, which leaves the tables in place with
            // whatever rows were inserted before the failure.
            try {
                InputStream in = context.getAssets().open("organization.config");
                JSONArray orgs = new JSONArray(FileUtils.readTextInputStream(in));
                in.close();
                for (int i = 0; i < orgs.length(); i++) {
                    JSONObject org = orgs.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("orgID", org.getString("orgID"));
                    values.put("orgName", org.getString("orgName"));
                    values.put("orgCity", org.getString("orgCity"));
                    // SQLiteDatabase.insert returns -1 instead of throwing on a conflict, so a
                    // repeated orgID keeps its first row and the later one is skipped.
                    db.insert("organization", null, values);
                    JSONArray doctors = org.getJSONArray("doctors");
                    for (int j = 0; j < doctors.length(); j++) {
                        JSONObject doctor = doctors.getJSONObject(j);
                        ContentValues d = new ContentValues();
                        d.put("doctorID", doctor.getString("doctorID"));
                        d.put("doctorName", doctor.getString("doctorName"));
                        // Each doctor takes its orgID from the enclosing organization object, not
                        // from its own JSON.
                        d.put("orgID", org.getString("orgID"));
                        db.insert("doctor", null, d);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

/*
 * Defines the SQLite schema of the scan database: table_appinfo holds one record per app, keyed by
 * a unique md5, and table_extra_info_stat holds named statistic values. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION, so both
 * paths must end with the same columns.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

@SuppressWarnings("all")
public class TrustlookDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * 数据库名称
     */
    private static final String DB_NAME = "trustlook_sdk.db";


    public TrustlookDbHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets every current column at once, so the ALTER steps in onUpgrade apply
        // only to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_appinfo " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, md5 CHAR(50) UNIQUE, package_name CHAR(100), apk_path TEXT, cert_sha1 TEXT, " +
                "apk_size INT, risk_score INT, risk_category TEXT, virus_name CHAR(200), upload INT, deep_scan INT, version_code INT," +
                "version_name TEXT,deep_scan_finished INT,source TEXT,vect TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_extra_info_stat " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, stat_field CHAR(50) UNIQUE, stat_value TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("TL", "old: " + oldVersion + ", new: " + newVersion);
        // The checks are separate ifs, not else-if, so steps accumulate: a version 1 file runs all
        // four, while a version 3 file runs only the source and vect additions.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN cert_sha1 TEXT");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN upload INT");
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN deep_scan INT");
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN version_code INT");
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN version_name TEXT");
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN deep_scan_finished INT");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN source TEXT");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE table_appinfo ADD COLUMN vect TEXT");
        }

        // IF NOT EXISTS leaves existing tables untouched and creates either table only when it is
        // absent from the upgraded file.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_appinfo " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, md5 CHAR(50) UNIQUE, package_name CHAR(100), apk_path TEXT, cert_sha1 TEXT, " +
                "apk_size INT, risk_score INT, risk_category TEXT, virus_name CHAR(200), upload INT, deep_scan INT, version_code INT," +
                "version_name TEXT,deep_scan_finished INT,source TEXT,vect TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_extra_info_stat " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, stat_field CHAR(50) UNIQUE, stat_value TEXT )");
    }

}

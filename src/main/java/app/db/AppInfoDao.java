/*
 * Stores one scan record per app in the table_appinfo SQLite table, keyed by its unique md5.
 * insertAppInfos writes each app with default scan fields, and updateScanResults,
 * updateDeepScanResults, updateUpload and updateVect later overwrite chosen columns. findByMd5
 * reads a row back through fromCursor. The data methods share the db field and open it from helper
 * on first use, and each write runs in its own transaction that endTransactionSafely ends in a
 * finally block. Exceptions are caught and printed inside, so the write methods give callers no
 * sign of failure.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.scan.model.AppInfo;
import app.scan.model.ScanReport;

import com.trustlook.sdk.Utility;

import java.util.List;

@SuppressWarnings("all")
public class AppInfoDao {

    /**
     * Opens the database file defined by TrustlookDbHelper, and db below is taken from it.
     */
    public TrustlookDbHelper helper;

    /**
     * One connection shared by all data methods of this dao, null until the first call opens it.
     * Each method assigns it only while it is still null, and DbManager may fill it ahead of time.
     */
    public SQLiteDatabase db = null;

    /**
     * Projection used by findByMd5; fromCursor looks columns up by name, so their order here does
     * not affect it.
     */
    public String[] columns = { "_id", "md5", "package_name", "apk_path", "cert_sha1", "apk_size",
            "risk_score", "risk_category", "virus_name", "upload", "deep_scan", "version_code", "version_name", "deep_scan_finished","source","vect" };

    /**
     * Only builds the helper; the database is not opened until a method first needs db.
     */
    public AppInfoDao(Context context) {
        if (helper == null) {
            helper = new TrustlookDbHelper(context);
        } else {
            helper.close();
            helper = new TrustlookDbHelper(context);
        }
    }

    /**
     * Applies quick scan results in one transaction. Any exception skips setTransactionSuccessful,
     * so every row in the list is rolled back. Rows are matched on md5.
     */
    public void updateScanResults(List<ScanReport> scanReportList) {
        try {
            if (db == null)
                db = helper.getWritableDatabase();
            db.beginTransaction();
            String sql = "UPDATE table_appinfo SET risk_score = ?, virus_name = ?, upload = ?, deep_scan = ? WHERE md5 = ?;";
            // One compiled statement serves the whole list: each row binds all five parameters and
            // executes, then clearBindings resets them before the next row.
            SQLiteStatement stat = db.compileStatement(sql);
            String value;
            for (ScanReport info : scanReportList) {
                if (!Utility.isNullOrEmpty(info.apkPath)) {
                    stat.bindLong(1, info.virusScore);
                    // bindString throws on null, so a missing virus name is stored as an empty
                    // string.
                    value = info.virusName != null ? info.virusName : "";
                    stat.bindString(2, value);
                    stat.bindLong(3, info.uploaded);
                    stat.bindLong(4, info.deepScan);
                    stat.bindString(5, info.md5);
                }
                stat.execute();
                stat.clearBindings();
            }
            stat.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            endTransactionSafely(db);
        }
    }

    /**
     * Keeps each app with an md5 in one transaction, replacing the row of the same md5, with the
     * score unknown (-1) until updateScanResults sets it.
     */
    public void insertAppInfos(List<AppInfo> appInfoList) {
        try {
            if (db == null)
                db = helper.getWritableDatabase();
            db.beginTransaction();
            // md5 is UNIQUE, so a second app with the same md5 makes SQLite delete the old row and
            // insert a new one with a fresh _id. For example, inserting md5 abc twice leaves one
            // row, with its scan fields reset to -1, '', 0, 0 and deep_scan_finished 0.
            String sql = "INSERT OR REPLACE INTO table_appinfo (md5, package_name, apk_path, cert_sha1, apk_size, risk_score, "
                    + "virus_name, upload, deep_scan, version_code, version_name, deep_scan_finished, source, vect) "
                    + "VALUES (?, ?, ?, ?, ?, -1, '', 0, 0, ?, ?, 0, ?, ?);";
            SQLiteStatement stat = db.compileStatement(sql);
            for (AppInfo info : appInfoList) {
                // Apps without an md5 are skipped, since md5 is the key the updates match on.
                if (!Utility.isNullOrEmpty(info.md5)) {
                    stat.bindString(1, info.md5);
                    // Null strings are stored as empty strings because bindString rejects null.
                    stat.bindString(2, info.packageName != null ? info.packageName : "");
                    stat.bindString(3, info.apkPath != null ? info.apkPath : "");
                    stat.bindString(4, info.certSha1 != null ? info.certSha1 : "");
                    stat.bindLong(5, info.size);
                    stat.bindLong(6, info.versionCode);
                    stat.bindString(7, info.versionName != null ? info.versionName : "");
                    stat.bindString(8, info.source != null ? info.source : "");
                    // The app's label goes into the vect column, and fromCursor reads it back into
                    // label.
                    stat.bindString(9, info.label != null ? info.label : "");
                    stat.executeInsert();
                    stat.clearBindings();
                }
            }
            stat.close();
            // Reached only if no row threw. After any exception the transaction stays unmarked,
            // and endTransactionSafely rolls back every insert of this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafely(db);
        }
    }

    public void updateDeepScanResults(List<ScanReport> scanResultList) {  // finish deep scan
        try {
            if (db == null) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            // Unlike updateScanResults, this leaves upload and deep_scan unchanged and sets
            // deep_scan_finished, which a fresh insert sets to 0.
            String sql = "UPDATE table_appinfo SET risk_score = ?, virus_name = ?, deep_scan_finished = ? WHERE md5 = ?;";
            SQLiteStatement stat = db.compileStatement(sql);
            for (ScanReport info : scanResultList) {
                if (!Utility.isNullOrEmpty(info.apkPath)) {
                    stat.bindLong(1, info.virusScore);
                    String value = info.virusName != null ? info.virusName : "";
                    stat.bindString(2, value);
                    // The value 1 marks the deep scan of this row as done.
                    stat.bindLong(3, 1);
                    stat.bindString(4, info.apkPath);
                }
                stat.execute();
                stat.clearBindings();
            }
            stat.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafely(db);
        }
    }

    /**
     * Writes one app's label into vect in its own transaction, matching on its md5.
     */
    public void updateVect(AppInfo info) {
        try {
            if (db == null) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            String sql = "UPDATE table_appinfo SET vect = ? WHERE md5 = ?;";
            SQLiteStatement stat = db.compileStatement(sql);
            if (!Utility.isNullOrEmpty(info.md5)) {
                String value = info.label != null ? info.label : "";
                stat.bindString(1, value);
                stat.bindString(2, info.md5);
            }
            stat.execute();
            stat.clearBindings();
            stat.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafely(db);
        }
    }

    public void updateUpload(List<ScanReport> scanReportList) { // upload
        try {
            if (db == null)
                db = helper.getWritableDatabase();
            db.beginTransaction();
            // Only the upload flag changes; score, virus name and scan flags keep their values.
            String sql = "UPDATE table_appinfo SET upload = ? WHERE md5 = ?;";
            SQLiteStatement stat = db.compileStatement(sql);
            for (ScanReport info : scanReportList) {
                if (!Utility.isNullOrEmpty(info.apkPath)) {
                    stat.bindLong(1, info.uploaded);
                    stat.bindString(2, info.apkPath);
                }
                stat.execute();
                stat.clearBindings();
            }
            stat.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            endTransactionSafely(db);
        }
    }

    /**
     * Commits if setTransactionSuccessful was called for this transaction, and rolls back
     * otherwise. A null db, left when opening failed, is skipped, and errors from endTransaction
     * are swallowed so the callers' finally blocks never throw.
     */
    public final synchronized void endTransactionSafely(SQLiteDatabase db) {
        try {
            if (db != null)
                db.endTransaction();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Counts rows on the shared handle. A result of -1 means the query failed; an empty table
     * gives 0.
     */
    public long countAppInfo() {
        long n = -1;
        try {
            if (db == null)
                db = helper.getWritableDatabase();
            db.beginTransaction();
            String sql = "select count(*) from table_appinfo";
            SQLiteStatement stat = db.compileStatement(sql);
            n = stat.simpleQueryForLong();
            stat.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafely(db);
        }
        return n;
    }

    public AppInfo findByMd5(String md5) {
        String[] params = { md5 };
        try {
            // Opens db first, as the other methods do. A failed query is caught and null is
            // returned.
            if (db == null)
                db = helper.getWritableDatabase();
            // md5 is UNIQUE, so the query yields at most one row.
            Cursor cursor = db.query("table_appinfo", columns, "md5 = ?", params, null, null, null);
            // On an empty cursor, moveToFirst leaves the position after the last row, which
            // isAfterLast reports as not found.
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return null;
            } else {
                AppInfo info = fromCursor(cursor);
                cursor.close();
                return info;
            }
        } catch (Exception e) {
            // lookup failures are reported as "not found"
        }
        return null;
    }

    /**
     * Maps the cursor's current row to an AppInfo. The caller must have moved the cursor onto a
     * row, and it still owns the cursor and closes it.
     */
    public static AppInfo fromCursor(Cursor cursor) {
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        AppInfo info = new AppInfo(packageName);
        cursor.getLong(cursor.getColumnIndex("deep_scan_finished"));
        info.md5 = cursor.getString(cursor.getColumnIndex("md5"));
        info.apkPath = cursor.getString(cursor.getColumnIndex("apk_path"));
        info.certSha1 = cursor.getString(cursor.getColumnIndex("cert_sha1"));
        info.size = cursor.getLong(cursor.getColumnIndex("apk_size"));
        cursor.getLong(cursor.getColumnIndex("deep_scan"));
        info.versionCode = (int)cursor.getLong(cursor.getColumnIndex("version_code"));
        info.versionName = cursor.getString(cursor.getColumnIndex("version_name"));
        info.source = cursor.getString(cursor.getColumnIndex("source"));
        info.label = cursor.getString(cursor.getColumnIndex("vect"));
        return info;
    }

}

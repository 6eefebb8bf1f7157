/*
 * Persists AppRecord objects as rows and reads them back, with toValues and fromCursor as the one
 * column mapping shared by insert, update and the finders. Writers stamp dates with the dateFormat
 * field: insert sets createDate and modifyDate to one instant, update refreshes only modifyDate.
 * findByKey and findById both go through findFirst, which binds a single selection argument and
 * returns the first row or null. backupToSdCard and restoreFrom work on the raw database file and
 * call close() first, so no helper connection is open while bytes are copied.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores alert profiles in table "alert", inside its own database file also named "alert". The
 * key of a profile is its packageName column: a package name or "group:<category id>". Every
 * public method opens the database and closes it before returning.
 */
public final class AlertDbHelper extends SQLiteOpenHelper
{
    /**
     * onUpgrade only logs, so raising this number alone changes nothing in an existing table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "alert";
    /**
     * Projection for every query; fromCursor looks columns up by name, so order here does not
     * matter, but every name fromCursor reads must appear in this list or getColumnIndex returns
     * -1.
     */
    private static final String[] COLUMNS = {"idpk", "name", "packageName", "overtimePrefixEnabled", "dayQuotaEnabled",
            "weekQuotaEnabled", "monthQuotaEnabled", "dayQuota", "weekQuota", "monthQuota", "color", "soundUri", "note",
            "status", "tag", "createDate", "modifyDate"};
    private String logTag = this.getClass().getName();
    /**
     * Pattern without a time zone, formatted in the device's default zone; the explicit createDate
     * written by insert replaces the column's CURRENT_TIMESTAMP default, which SQLite fills in
     * UTC.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AlertDbHelper(Context context)
    {
        // The file name passed here is TABLE_NAME, the same name getDatabasePath resolves in
        // backupToSdCard and restoreFrom.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Only createDate has a default; modifyDate stays NULL unless a writer sets it, which
        // insert and update always do.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                "idpk INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "packageName TEXT, " +
                "overtimePrefixEnabled INTEGER, " +
                "dayQuotaEnabled INTEGER, " +
                "weekQuotaEnabled INTEGER, " +
                "monthQuotaEnabled INTEGER, " +
                "dayQuota INTEGER, " +
                "weekQuota INTEGER, " +
                "monthQuota INTEGER, " +
                "color TEXT, " +
                "soundUri TEXT, " +
                "note TEXT, " +
                "status TEXT, " +
                "tag TEXT, " +
                "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "modifyDate TIMESTAMP " +
        ");";
        // SQLiteOpenHelper runs onCreate only when the database file has no schema yet, on the
        // first getReadableDatabase or getWritableDatabase call.
        db.execSQL(CREATE_TABLE);

        Log.d(logTag, "Creating DB...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // No schema change happens here; rows of any older version are left as they are.
        Log.d(logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }

    // Every column except idpk and the dates.
    private static ContentValues toValues(AppRecord r)
    {
        // Always fourteen keys, so db.insert never needs its nullColumnHack; null Strings are
        // stored as NULL.
        ContentValues values = new ContentValues();
        values.put("name", r.name);
        values.put("packageName", r.packageName);
        values.put("overtimePrefixEnabled", r.overtimePrefixEnabled);
        values.put("dayQuotaEnabled", r.dayQuotaEnabled);
        values.put("weekQuotaEnabled", r.weekQuotaEnabled);
        values.put("monthQuotaEnabled", r.monthQuotaEnabled);
        values.put("dayQuota", r.dayQuota);
        values.put("weekQuota", r.weekQuota);
        values.put("monthQuota", r.monthQuota);
        values.put("color", r.color);
        values.put("soundUri", r.soundUri);
        values.put("note", r.note);
        values.put("status", r.status);
        values.put("tag", r.tag);
        return values;
    }

    private static AppRecord fromCursor(Cursor c)
    {
        AppRecord r = new AppRecord();
        // idpk is filled by AUTOINCREMENT, so a record read here has an id of 1 or more.
        r.id = c.getInt(c.getColumnIndex("idpk"));
        r.name = c.getString(c.getColumnIndex("name"));
        r.packageName = c.getString(c.getColumnIndex("packageName"));
        r.overtimePrefixEnabled = c.getLong(c.getColumnIndex("overtimePrefixEnabled"));
        r.dayQuotaEnabled = c.getLong(c.getColumnIndex("dayQuotaEnabled"));
        r.weekQuotaEnabled = c.getLong(c.getColumnIndex("weekQuotaEnabled"));
        r.monthQuotaEnabled = c.getLong(c.getColumnIndex("monthQuotaEnabled"));
        r.dayQuota = c.getLong(c.getColumnIndex("dayQuota"));
        r.weekQuota = c.getLong(c.getColumnIndex("weekQuota"));
        r.monthQuota = c.getLong(c.getColumnIndex("monthQuota"));
        r.color = c.getString(c.getColumnIndex("color"));
        r.soundUri = c.getString(c.getColumnIndex("soundUri"));
        r.note = c.getString(c.getColumnIndex("note"));
        r.status = c.getString(c.getColumnIndex("status"));
        r.tag = c.getString(c.getColumnIndex("tag"));
        // Dates come back as the text that was written, in dateFormat's pattern, not as parsed
        // values.
        r.createDate = c.getString(c.getColumnIndex("createDate"));
        r.modifyDate = c.getString(c.getColumnIndex("modifyDate"));
        return r;
    }

    /**
     * Returns the new idpk, or -1 when SQLite rejects the row. createDate and modifyDate get the
     * current time.
     */
    public long insert(AppRecord r)
    {
        // One Date for both stamps, so a fresh row has createDate equal to modifyDate.
        Date now = new Date();

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = toValues(r);
        values.put("modifyDate", dateFormat.format(now));
        values.put("createDate", dateFormat.format(now));

        long rowId = db.insert(TABLE_NAME, null, values);

        db.close(); // Closing database connection

        return rowId;
    }

    // Returns the first row matching selection, or null. The database is closed on every path.
    private AppRecord findFirst(String selection, String arg)
    {
        AppRecord record = null;
        SQLiteDatabase db = getReadableDatabase();

        // The single "?" in selection is bound to arg as text; against the INTEGER idpk column
        // SQLite converts "7" back to 7 before comparing.
        Cursor c = db.query(TABLE_NAME, COLUMNS, selection, new String[] { arg }, null, null, null, null);
        if (c != null)
        {
            // moveToFirst is false on an empty result and record stays null; nothing keeps
            // packageName unique, and with several matches only the first in SQLite's scan order
            // is returned.
            if (c.moveToFirst())
            {
                record = fromCursor(c);
            }
            c.close();
        }
        db.close();

        return record;
    }

    /**
     * Looks up the profile by its key (the packageName column). Returns null when no
     * row has this key.
     */
    public AppRecord findByKey(String key)
    {
        // The spaces around the selection are ignored by SQLite.
        return findFirst(" packageName=? ", key);
    }

    /**
     * Returns null when no row has this id.
     */
    public AppRecord findById(int id)
    {
        // The int is bound as text, e.g. 7 becomes "7".
        return findFirst(" idpk=? ", String.valueOf(id));
    }

    /**
     * Returns a List of AppRecord, empty when the table has no rows.
     */
    public List<AppRecord> getAll()
    {
        List<AppRecord> ret = new ArrayList<AppRecord>();

        SQLiteDatabase db = getReadableDatabase();
        // No ORDER BY: rows arrive in SQLite's scan order, normally ascending idpk.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        // looping through all rows
        if (cursor.moveToFirst())
        {
            do
            {
                ret.add(fromCursor(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return ret;
    }

    /**
     * Copies the database file to <external storage>/<appTag>/alert, replacing any earlier backup.
     * Returns false and copies nothing when the file is missing or external storage is not
     * mounted.
     */
    public boolean backupToSdCard(Context ctx) throws IOException
    {
        boolean ret = false;

        // Same path the constructor's database name points to, under the app's private databases
        // folder.
        File databaseFile = ctx.getDatabasePath(TABLE_NAME);
        // Closes the helper's connection first so the file is copied while no connection holds it.
        close();

        if (databaseFile.exists())
        {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String extStorageState = Environment.getExternalStorageState();
            if (extStorageState.equals(Environment.MEDIA_MOUNTED))
            {
                // Same folder that AppUtils.getAppStoragePath builds, so other screens find the
                // backup there.
                String backupFolder = sdcardPath + "/" + AppTimerService.appTag;
                File bf = new File(backupFolder);
                if (!bf.exists())
                {
                    // mkdirs also creates any missing parent folders.
                    bf.mkdirs();
                }

                String backupPath = backupFolder + "/" + TABLE_NAME;
                File backupFile = new File(backupPath);
                if (backupFile.exists())
                {
                    backupFile.delete(); // remove the existing backup file first
                }

                FileOutputStream backupStream = new FileOutputStream(backupPath);
                // copyFile closes both streams whether or not the copy succeeds; an IOException
                // propagates to the caller and ret stays false.
                AppUtils.copyFile(new FileInputStream(databaseFile), backupStream);
                // Reached only after every byte was written.
                ret = true;
            }
            else
            {
                Log.d(logTag, "SD card is not ready. Please try again later.");
            }
        }
        else
        {
            Log.d(logTag, databaseFile + " do not exist.");
        }

        return ret;
    }

    /**
     * Overwrites the database file byte for byte with the file at fromAbsPath and returns true.
     * Returns false and leaves the database as it is when that file does not exist.
     */
    public boolean restoreFrom(Context ctx, String fromAbsPath) throws IOException
    {
        boolean ret = false;
        File databaseFile = ctx.getDatabasePath(TABLE_NAME);
        // No connection may hold the file while it is overwritten below.
        close();

        File backupFile = new File(fromAbsPath);
        if (backupFile.exists())
        {
            // The bytes are copied unchecked; any file at fromAbsPath, database or not, replaces
            // the current one.
            AppUtils.copyFile(new FileInputStream(backupFile), new FileOutputStream(databaseFile));
            getWritableDatabase().close(); // call a get db action so it can restore to right version later on
            ret = true;
        }

        return ret;
    }

    /**
     * Updates the row whose idpk equals r.id and returns how many rows changed. createDate is
     * left alone. modifyDate gets the current time.
     */
    public int update(AppRecord r)
    {
        // Sets only modifyDate; createDate is not among the values, so SQL UPDATE keeps it.
        Date now = new Date();

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = toValues(r);
        values.put("modifyDate", dateFormat.format(now));

        // A record whose id is 0, the default of a new AppRecord, matches nothing because
        // AUTOINCREMENT ids start at 1, and the method returns 0.
        int updatedRowNum = db.update(TABLE_NAME, values, " idpk=? ", new String[]{String.valueOf(r.id)});

        db.close(); // Closing database connection

        return updatedRowNum;
    }

    /**
     * An id with no row deletes nothing and raises no error; the method gives no count back.
     */
    public void delete(AppRecord r)
    {
        SQLiteDatabase db = getWritableDatabase();

        // Matches on r.id only.
        db.delete(TABLE_NAME, " idpk=? ", new String[]{String.valueOf(r.id)});

        db.close(); // Closing database connection
    }
}

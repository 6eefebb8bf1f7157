/*
 * Records timeline entries, each tied to a package and a startDate, in an SQLite database whose
 * file and table are both named by TABLE_NAME, and answers per-day questions about them. Queries
 * bound startDate with dateRangeClause, using whole days from startOfDay and endOfDay, and append
 * a caller-supplied SQL fragment after that range. Each method opens and closes its own
 * connection, and backup and restore copy the whole database file. deleteOlderThan and clear trim
 * the table, while hasRecentPackage checks only the newest row.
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

public final class TimelineDbHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "timeline";
    private String logTag = this.getClass().getName();
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TimelineDbHelper(Context context)
    {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override 
    public void onCreate(SQLiteDatabase db)
    {
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + 
                "idpk INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "packageName TEXT, " +
                "isAppNum INTEGER, " +
                "xml TEXT, " +
                "tag TEXT, " +
                "startDate TIMESTAMP, " +
                "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "modifyDate TIMESTAMP " +
        ");";
        db.execSQL(CREATE_TABLE);
        
        Log.d(logTag, "Creating DB...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d(logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }
    
    /**
     * Builds an inclusive BETWEEN test on startDate with both ends as quoted text. SQLite compares
     * them as strings, so the range holds only when AppUtils.formatDate writes the same
     * fixed-width, year-first form that stored startDate values use.
     */
    private static String dateRangeClause(Date start, Date end)
    {
        return " startDate BETWEEN '" + AppUtils.formatDate(start) + "' AND '" + AppUtils.formatDate(end) + "' ";
    }
    
    /**
     * Sets dt to 00:00:00.000 of its day in the device's default time zone; a moment at 14:30
     * becomes midnight that same morning.
     */
    private static Date startOfDay(Date dt)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dt);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    /**
     * Sets dt to 23:59:59.000 of the same day, so startOfDay(d) through endOfDay(d) covers one
     * calendar day inclusively; 14:30 becomes 23:59:59 that evening.
     */
    private static Date endOfDay(Date dt)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dt);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    /**
     * Adds one row and returns its idpk, or -1 on failure. startDate is stored as the entry
     * carries it, so its text has to match what dateRangeClause and date() in getDistinctDays
     * compare against; createDate and modifyDate get the same local moment.
     */
    public long insert(TimelineEntry entry)
    {
        Date now = new Date();
        
        SQLiteDatabase db = getWritableDatabase();
        
            ContentValues values = new ContentValues();
            values.put("name", entry.name);
            values.put("packageName", entry.packageName);
            values.put("isAppNum", entry.isAppNum);
            values.put("xml", entry.xml);
            values.put("tag", entry.tag);
            values.put("startDate", entry.startDate);
            values.put("modifyDate", dateFormat.format(now));
            values.put("createDate", dateFormat.format(now));
            
            long rowId = db.insert(TABLE_NAME, null, values);
            
        db.close(); // Closing database connection
        
        return rowId;
    }
    
    /**
     * Counts rows per packageName from the start of start's day through the end of end's day.
     * whereClause is raw SQL placed after the range test, so it must be empty or begin with a
     * connective such as AND. The ORDER BY has no effect on the result, since a Hashtable keeps
     * its own iteration order.
     */
    public Hashtable countByPackage(Date start, Date end, String whereClause)       // return (packageName, count)
    {
        start = startOfDay(start);
        end = endOfDay(end);
        
        Hashtable ret = new Hashtable();
        String obtainedPackageName;
        Integer obtainedPackageCount;
 
        String sql = "SELECT packageName, count(idpk) as cnt  FROM " + TABLE_NAME + " WHERE " + dateRangeClause(start, end) + " " + whereClause + " GROUP BY packageName ORDER BY idpk DESC";
        
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // looping through all rows
        if (cursor.moveToFirst())
        {
            do
            {
                obtainedPackageName = cursor.getString(0);
                String pcStr = cursor.getString(1);
                long pclong = Long.parseLong(pcStr);
                // count() is read as text, parsed to long and narrowed to int, which holds counts
                // up to Integer.MAX_VALUE.
                obtainedPackageCount = new Integer((int)pclong);
                
                // Hashtable.put throws NullPointerException for a null key, so every counted row
                // needs a non-null packageName.
                ret.put(obtainedPackageName, obtainedPackageCount);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        
        return ret;
    }
    
    /**
     * Returns every row whose startDate falls on day's calendar day, newest idpk first, each
     * mapped to a TimelineEntry; whereClause follows the same rule as in countByPackage. A day
     * with no rows gives an empty list.
     */
    public List getEntriesForDay(Date day, String whereClause)
    {
        Date start = startOfDay(day);
        Date end = endOfDay(day);
 
        List ret = new ArrayList();
        
        int obtainedId;
        String obtainedName;
        String obtainedPackageName;
        long isAppNum;
        String xml;
        String tag;
        String startDate;
        String createDate;
        String modifyDate;
        
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + dateRangeClause(start, end) + " " + whereClause + " ORDER BY idpk DESC";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // looping through all rows
        if (cursor.moveToFirst())
        {
            do
            {
                int idpkIdx = cursor.getColumnIndex("idpk");
                int nameIdx = cursor.getColumnIndex("name");
                int packageNameIdx = cursor.getColumnIndex("packageName");
                int isAppNumIdx = cursor.getColumnIndex("isAppNum");
                int xmlIdx = cursor.getColumnIndex("xml");
                int tagIdx = cursor.getColumnIndex("tag");
                int startDateIdx = cursor.getColumnIndex("startDate");
                int createDateIdx = cursor.getColumnIndex("createDate");
                int modifyDateIdx = cursor.getColumnIndex("modifyDate");
                
                obtainedId = Integer.parseInt(cursor.getString(idpkIdx));
                obtainedName = cursor.getString(nameIdx);
                obtainedPackageName = cursor.getString(packageNameIdx);
                // isAppNum is read as text and parsed with Long.parseLong, which throws on NULL or
                // non-numeric text.
                String tmpStr = cursor.getString(isAppNumIdx);
                isAppNum = Long.parseLong(tmpStr);
                xml = cursor.getString(xmlIdx);
                tag = cursor.getString(tagIdx);
                startDate = cursor.getString(startDateIdx);
                createDate = cursor.getString(createDateIdx);
                modifyDate = cursor.getString(modifyDateIdx);
                
                TimelineEntry entry = new TimelineEntry(obtainedId, 
                                                        obtainedName, 
                                                        obtainedPackageName, 
                                                        isAppNum, 
                                                        xml, 
                                                        tag, 
                                                        startDate, 
                                                        createDate, 
                                                        modifyDate);
                
                ret.add(entry);  
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        
        return ret;
    }
    
    /**
     * Removes every row through the empty where clause, then VACUUM rebuilds the file so the freed
     * pages are released and the file shrinks.
     */
    public void clear()
    {
        SQLiteDatabase db = getWritableDatabase();                
        db.delete(TABLE_NAME, "" , null);
        db.execSQL("vacuum");
        db.close(); // Closing database connection
    }
    
    /**
     * Keeps rows whose startDate lies between midnight `day` days ago and the moment of the call,
     * and deletes the rest. With day = 7 the cutoff is midnight seven days back; day = 0 keeps
     * only today's rows up to now. Rows dated after the call fall outside the range and are
     * removed too, while a NULL startDate makes the NOT test NULL, so those rows stay.
     */
    public void deleteOlderThan(int day)
    {
        SQLiteDatabase db = getWritableDatabase();                
        Date today = new Date();
        
        GregorianCalendar cal = new GregorianCalendar();
        // The calendar starts at the current moment; subtracting the days before zeroing the time
        // fields gives midnight of that earlier day.
        cal.add(Calendar.DAY_OF_MONTH, -day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date dateToRemove = cal.getTime();
        
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE NOT " + dateRangeClause(dateToRemove, today);
        db.execSQL(sql);
        
        db.close();
    }
    
    /**
     * Same copy as in the category helper: the database file goes into the appTag folder on
     * external storage under the name timeline. Returns false when the file is missing or storage
     * is not mounted.
     */
    public boolean backupToSdCard(Context ctx) throws IOException
    { 
        boolean ret = false;
        
        String databasePath = ctx.getDatabasePath(TABLE_NAME).getPath();
        // Closing first means the file is not being written while it is copied.
        close();
        
        File databaseFile = new File(databasePath);
        if (databaseFile.exists())
        {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String extStorageState = Environment.getExternalStorageState();
            if (extStorageState.equals(Environment.MEDIA_MOUNTED))
            {
                String backupFolder = sdcardPath + "/" + AppTimerService.appTag;
                File bf = new File(backupFolder);
                if (!bf.exists())
                {
                    bf.mkdirs();
                }
                
                String backupPath = backupFolder + "/" + TABLE_NAME;
                File backupFile = new File(backupPath);
                if (backupFile.exists())
                {
                    backupFile.delete(); // remove the existing backup file first
                }
                
                FileOutputStream backupStream = new FileOutputStream(backupPath);
                AppUtils.copyFile(new FileInputStream(databaseFile), backupStream);
                ret = true;
            } 
            else
            {
                // sd card is not in good condition...
                Log.d("atm2", "SD card is not ready. Please try again later.");
            }
        }
        else
        {
            Log.d("atm2", databasePath + " do not exist.");
        }
        
        return ret;
    }
    
    /**
     * Overwrites the database file with the contents of fromAbsPath when that file exists and
     * returns true; otherwise returns false and changes nothing.
     */
    public boolean restoreFrom(Context ctx, String fromAbsPath) throws IOException
    {
        boolean ret = false;
        String databasePath = ctx.getDatabasePath(TABLE_NAME).getPath();
        close();
        
        File backupFile = new File(fromAbsPath);
        File databaseFile = new File(databasePath);
        if (backupFile.exists())
        {
            AppUtils.copyFile(new FileInputStream(backupFile), new FileOutputStream(databaseFile));
            // Opening through the helper checks the copied file's version against DATABASE_VERSION
            // before other methods touch it, then releases the connection.
            getWritableDatabase().close(); // call a get db action so it can restore to right version later on
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * True only when the newest row (highest idpk) belongs to packageName and its startDate lies
     * between dateBefore (3 minutes ago) and now. Older rows of the same package are never considered.
     * String.valueOf turns a null name into the text "null".
     */
    public boolean hasRecentPackage(String packageName)
    {
        Date current = new Date();
        
        GregorianCalendar gc = new GregorianCalendar();
        gc.add(Calendar.MINUTE, -3);
        
        Date dateBefore = gc.getTime();
        
        SQLiteDatabase db = getReadableDatabase();                
        // With an empty table MAX(idpk) is NULL, so the equality never matches and the method
        // returns false.
        String sql = "SELECT idpk FROM " + TABLE_NAME + " WHERE idpk = (SELECT MAX(idpk) FROM " + TABLE_NAME + ") AND packageName=?" + " AND " + dateRangeClause(dateBefore, current);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(packageName)});  
        int rowCount = cursor.getCount();
        cursor.close();
        db.close();
        
        return rowCount > 0;
    }

    /**
     * Same per-package counts as countByPackage, limited to one day: day is first moved to
     * midnight, and endOfDay of it gives 23:59:59 of the same date. Each package found is logged.
     */
    public Hashtable countByPackageForDay(Date day, String whereClause)   // return (packageName, count)
    {
        day = startOfDay(day);
        Date end = endOfDay(day);
        
        Hashtable ret = new Hashtable();
        String obtainedPackageName;
        Object obtainedPackageCount;
 
        // whereClause follows the range test after a space, so it must be empty or start with a
        // connective such as AND.
        String sql = "SELECT packageName, count(idpk) as cnt  FROM " + TABLE_NAME + " WHERE " + dateRangeClause(day, end) + " " + whereClause + " GROUP BY packageName ORDER BY idpk DESC";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // looping through all rows
        if (cursor.moveToFirst())
        {
            do
            {
                obtainedPackageName = cursor.getString(0);
                String pcStr = cursor.getString(1);                
                long pclong = Long.parseLong(pcStr);
                obtainedPackageCount = new Integer((int)pclong);
                
                Log.d("atm2", "pkbo:" + obtainedPackageName);
                
                ret.put(obtainedPackageName, obtainedPackageCount);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        
        return ret;
    }
    
    /**
     * Lists each calendar day that has at least one matching row, newest first, as TimelineEntry
     * objects with only startDate set, holding the day text from SQLite's date(). whereClause is
     * appended directly after the range clause, whose trailing space separates the two.
     */
    public List getDistinctDays(String whereClause)
    {
        List ret = new ArrayList(); // list of TimelineEntry class
        
        Date now = new Date();
        // The lower bound is midnight 9999 days ago (all time, as in the history list). Rows
        // before it are never listed.
        Date earlieastDate = new DaysAgoDate(this, 9999).getTime();
        
        SQLiteDatabase db = getReadableDatabase();
        // date() returns NULL for text it cannot read as a time, so such rows form one group with
        // a null day. Ordering the groups by startDate still gives days in descending order,
        // because every startDate in a group shares that group's day prefix.
        String sql = "SELECT date(startDate) as d FROM " + TABLE_NAME + " WHERE " + dateRangeClause(earlieastDate, now) + whereClause + " GROUP BY d ORDER BY startDate DESC";
        Cursor cursor = db.rawQuery(sql, null);
        // looping through all rows
        if (cursor.moveToFirst())
        {
            do
            {
                TimelineEntry entry = new TimelineEntry();
                String d = cursor.getString(0);     // fetch date only
                entry.startDate = d;
                ret.add(entry);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        
        return ret;
    }
}

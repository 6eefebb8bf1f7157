/*
 * Stores per-app usage time in a single SQLite table and answers the sums and lists the rest of
 * the app asks for. Each row holds seconds used, a package name, a recordDate and create and
 * modify timestamps. Private date helpers turn today, this week, this month or a given day into
 * bounds, which buildDateRangeClause or inline SQL compares against recordDate. Every public
 * method opens the database through the helper, runs one statement and closes it again, so no
 * connection stays open between calls. Backup and restore close the helper first, then copy the
 * raw database file to or from external storage.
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
import java.util.List;
import java.util.Locale;

public final class UsageDatabase
  extends SQLiteOpenHelper
{
  /**
   * A shared formatter for the createDate and modifyDate values written by insertRecord and
   * updateRecord. Locale.US keeps the digits ASCII whatever the device locale is.
   */
  private static final SimpleDateFormat dateFormat;
  private String logTag = getClass().getName();
  
  static
  {
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  }
  
  public UsageDatabase(Context context)
  {
    // The database file is named "usage", the same name as its only table. backupDatabase and
    // restoreDatabase pass that name to getDatabasePath. Version 1 means onUpgrade never runs
    // until this number is raised.
    super(context, "usage", null, 1);
  }
  
  /**
   * Builds a BETWEEN condition with both ends quoted as string literals and padded with spaces so
   * it can be joined to other SQL. Matching depends on recordDate being stored in the same form
   * that AppUtils.formatDate produces.
   */
  private static String buildDateRangeClause(Date startDate, Date endDate)
  {
    String start = AppUtils.formatDate(startDate);
    String end = AppUtils.formatDate(endDate);
    StringBuilder clause = new StringBuilder(" recordDate BETWEEN '");
    clause.append(start).append("' AND '").append(end).append("' ");
    return clause.toString();
  }
  
  /**
   * Keeps the calendar day of date and moves the time to 00:00:00.000 in the default time zone.
   */
  private static Date startOfDay(Date date)
  {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }
  
  /**
   * Same as startOfDay, but for the current moment.
   */
  private static Date startOfToday()
  {
    Calendar calendar = new GregorianCalendar();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }
  
  /**
   * The end bound is 23:59:59.000, so a record stamped later within that last second falls outside
   * it.
   */
  private static Date endOfDay(Date date)
  {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }
  
  /**
   * Midnight on the first day of the current month, used as the start of the "this month" totals.
   */
  private static Date startOfMonth()
  {
    Calendar calendar = new GregorianCalendar();
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }
  
  /**
   * Setting DAY_OF_WEEK to Monday moves within the calendar's current week, whose first day
   * depends on the locale. In a week that starts on Sunday, on a Sunday this gives tomorrow 00:00,
   * which is after now, so 7 days are taken off to reach the previous Monday.
   */
  private static Date startOfWeek()
  {
    GregorianCalendar now = new GregorianCalendar();
    Calendar calendar = new GregorianCalendar();
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    if (calendar.after(now)) {
      calendar.add(Calendar.DAY_OF_MONTH, -7);
    }
    return calendar.getTime();
  }
  
  /**
   * Sums one package's seconds from DaysAgoDate(days) up to now. SUM always returns one row, which
   * is NULL when nothing matches, and getLong reads that as 0.
   */
  public final long getUsageSecondsSinceDays(int days, String packageName)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(new DaysAgoDate(this, days).getTime());
    String end = AppUtils.formatDate(now);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    sql.append(start).append("' AND '").append(end).append("'");
    SQLiteDatabase db = getReadableDatabase();
    // Only the package name is bound as a parameter; the two dates are written into the SQL text.
    Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(packageName) });
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  /**
   * Writes a new row with createDate and modifyDate set to the same moment. Returns the new row
   * id, or -1 if the insert fails.
   */
  public final long insertRecord(DailyUsageRecord record)
  {
    Date now = new Date();
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("totalSecondUsedNum", Long.valueOf(record.totalSeconds));
    values.put("recordDate", record.recordDate);
    values.put("packageName", record.packageName);
    values.put("tag", record.tag);
    values.put("xml", record.xml);
    values.put("modifyDate", dateFormat.format(now));
    values.put("createDate", dateFormat.format(now));
    long rowId = db.insert("usage", null, values);
    db.close();
    return rowId;
  }
  
  /**
   * Same as getUsageSecondsSinceDays, but the window starts at the Monday chosen by startOfWeek.
   */
  public final long getWeekUsedSeconds(String packageName)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(startOfWeek());
    String end = AppUtils.formatDate(now);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    sql.append(start).append("' AND '").append(end).append("'");
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(packageName) });
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  /**
   * Returns the first row of the package for the given day, or null when there is none. A null
   * date means today, judged by SQLite's local-time date('now').
   */
  public final DailyUsageRecord getRecordForDate(String packageName, Date date)
  {
    DailyUsageRecord record = null;
    String dateClause;
    if (date != null)
    {
      // The same calendar is first moved to 00:00:00 and then to 23:59:59, which gives the start
      // and end of the day without a second Calendar object.
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      Date dayStart = calendar.getTime();
      calendar.set(Calendar.HOUR_OF_DAY, 23);
      calendar.set(Calendar.MINUTE, 59);
      calendar.set(Calendar.SECOND, 59);
      calendar.set(Calendar.MILLISECOND, 0);
      dateClause = buildDateRangeClause(dayStart, calendar.getTime());
    }
    else
    {
      dateClause = null;
    }
    SQLiteDatabase db = getReadableDatabase();
    String selection;
    if (dateClause != null)
    {
      StringBuilder where = new StringBuilder("packageName=? AND ");
      where.append(dateClause);
      selection = where.toString();
    }
    else
    {
      // date(recordDate) reduces the stored timestamp to its day, so any time of day today
      // matches.
      selection = "packageName=? AND date(recordDate)=date('now', 'localtime')";
    }
    String[] selectionArgs = new String[1];
    selectionArgs[0] = packageName;
    // No ORDER BY is given, so when the day has more than one row, which one comes first is left
    // to SQLite.
    Cursor cursor = db.query("usage", new String[] { "idpk", "totalSecondUsedNum", "recordDate", "packageName", "tag", "xml", "createDate", "modifyDate" }, selection, selectionArgs, null, null, null, null);
    if (cursor != null)
    {
      if (!cursor.moveToFirst())
      {
        cursor.close();
        db.close();
        return null;
      }
      int idIndex = cursor.getColumnIndex("idpk");
      int secondsIndex = cursor.getColumnIndex("totalSecondUsedNum");
      int recordDateIndex = cursor.getColumnIndex("recordDate");
      int packageNameIndex = cursor.getColumnIndex("packageName");
      int tagIndex = cursor.getColumnIndex("tag");
      int xmlIndex = cursor.getColumnIndex("xml");
      int createDateIndex = cursor.getColumnIndex("createDate");
      int modifyDateIndex = cursor.getColumnIndex("modifyDate");
      // The id and the seconds are read as strings and parsed, so both columns must hold numbers.
      int id = Integer.parseInt(cursor.getString(idIndex));
      long seconds = Long.parseLong(cursor.getString(secondsIndex));
      String recordDate = cursor.getString(recordDateIndex);
      String recordPackageName = cursor.getString(packageNameIndex);
      String tag = cursor.getString(tagIndex);
      String xml = cursor.getString(xmlIndex);
      String createDate = cursor.getString(createDateIndex);
      String modifyDate = cursor.getString(modifyDateIndex);
      record = new DailyUsageRecord(id, seconds, recordDate, recordPackageName, tag, xml, createDate, modifyDate);
      cursor.close();
      db.close();
    }
    else
    {
      db.close();
    }
    return record;
  }
  
  /**
   * Returns one ItemHolder per day with summed seconds, oldest first, labelled "total".
   * packageFilter is added after the date range and before GROUP BY, so it must be empty or start
   * with a connective such as AND.
   */
  public final List getDailyTotals(String packageFilter, int days)
  {
    Date now = new Date();
    Date since = new DaysAgoDate(this, days).getTime();
    ArrayList totals = new ArrayList();
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum), date(recordDate) FROM usage WHERE recordDate BETWEEN '");
    sql.append(AppUtils.formatDate(since)).append("' AND '");
    sql.append(AppUtils.formatDate(now)).append("' ").append(packageFilter).append(" GROUP BY date(recordDate) ORDER BY recordDate ASC;");
    SQLiteDatabase db = getReadableDatabase();
    // A day with no rows yields no ItemHolder at all, so the list may have gaps between dates.
    Cursor cursor = db.rawQuery(sql.toString(), null);
    if (cursor.moveToFirst()) {
      do
      {
        long seconds = cursor.getLong(0);
        String date = cursor.getString(1);
        ItemHolder item = new ItemHolder();
        item.duration = seconds;
        item.date = date;
        item.packageName = "total";
        totals.add(item);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return totals;
  }
  
  /**
   * Loads every row for one calendar day, with the largest usage first. packageFilter follows the
   * date clause in the same way as in getDailyTotals.
   */
  public final List getRecordsOnDay(Date day, String packageFilter)
  {
    Date dayStart = startOfDay(day);
    Date dayEnd = endOfDay(day);
    ArrayList records = new ArrayList();
    StringBuilder sql = new StringBuilder("SELECT * FROM usage WHERE ");
    sql.append(buildDateRangeClause(dayStart, dayEnd)).append(" ").append(packageFilter).append(" ORDER BY totalSecondUsedNum DESC");
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(sql.toString(), null);
    if (cursor.moveToFirst()) {
      do
      {
        int idIndex = cursor.getColumnIndex("idpk");
        int secondsIndex = cursor.getColumnIndex("totalSecondUsedNum");
        int recordDateIndex = cursor.getColumnIndex("recordDate");
        int packageNameIndex = cursor.getColumnIndex("packageName");
        int tagIndex = cursor.getColumnIndex("tag");
        int xmlIndex = cursor.getColumnIndex("xml");
        int createDateIndex = cursor.getColumnIndex("createDate");
        int modifyDateIndex = cursor.getColumnIndex("modifyDate");
        int id = Integer.parseInt(cursor.getString(idIndex));
        long seconds = Long.parseLong(cursor.getString(secondsIndex));
        String recordDate = cursor.getString(recordDateIndex);
        String packageName = cursor.getString(packageNameIndex);
        String tag = cursor.getString(tagIndex);
        String xml = cursor.getString(xmlIndex);
        String createDate = cursor.getString(createDateIndex);
        String modifyDate = cursor.getString(modifyDateIndex);
        DailyUsageRecord record = new DailyUsageRecord();
        record.id = id;
        record.totalSeconds = seconds;
        record.recordDate = recordDate;
        record.packageName = packageName;
        record.tag = tag;
        record.xml = xml;
        record.createDate = createDate;
        record.modifyDate = modifyDate;
        records.add(record);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return records;
  }
  
  /**
   * Like getRecordsOnDay, but the range runs from the start of startDay to the end of endDay, so
   * one day on each end is covered in full.
   */
  public final List getRecordsInRange(Date startDay, Date endDay, String packageFilter)
  {
    Date rangeStart = startOfDay(startDay);
    Date rangeEnd = endOfDay(endDay);
    ArrayList records = new ArrayList();
    StringBuilder sql = new StringBuilder("SELECT * FROM usage WHERE ");
    sql.append(buildDateRangeClause(rangeStart, rangeEnd)).append(" ").append(packageFilter).append(" ORDER BY totalSecondUsedNum DESC");
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(sql.toString(), null);
    if (cursor.moveToFirst()) {
      do
      {
        int idIndex = cursor.getColumnIndex("idpk");
        int secondsIndex = cursor.getColumnIndex("totalSecondUsedNum");
        int recordDateIndex = cursor.getColumnIndex("recordDate");
        int packageNameIndex = cursor.getColumnIndex("packageName");
        int tagIndex = cursor.getColumnIndex("tag");
        int xmlIndex = cursor.getColumnIndex("xml");
        int createDateIndex = cursor.getColumnIndex("createDate");
        int modifyDateIndex = cursor.getColumnIndex("modifyDate");
        int id = Integer.parseInt(cursor.getString(idIndex));
        long seconds = Long.parseLong(cursor.getString(secondsIndex));
        String recordDate = cursor.getString(recordDateIndex);
        String packageName = cursor.getString(packageNameIndex);
        String tag = cursor.getString(tagIndex);
        String xml = cursor.getString(xmlIndex);
        String createDate = cursor.getString(createDateIndex);
        String modifyDate = cursor.getString(modifyDateIndex);
        DailyUsageRecord record = new DailyUsageRecord();
        record.id = id;
        record.totalSeconds = seconds;
        record.recordDate = recordDate;
        record.packageName = packageName;
        record.tag = tag;
        record.xml = xml;
        record.createDate = createDate;
        record.modifyDate = modifyDate;
        records.add(record);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return records;
  }
  
  public final void clearAll()
  {
    SQLiteDatabase db = getWritableDatabase();
    // An empty where clause deletes every row. VACUUM then shrinks the database file on disk.
    db.delete("usage", "", null);
    db.execSQL("vacuum");
    db.close();
  }
  
  /**
   * Keeps only rows whose recordDate lies between midnight `days` days ago and now. For example,
   * with days = 7 on the 15th, the cutoff is the 8th at 00:00. Because the condition is NOT
   * BETWEEN, rows dated after now are also removed, while rows whose recordDate is NULL are kept,
   * since NOT NULL is not true.
   */
  public final void deleteOlderThan(int days)
  {
    SQLiteDatabase db = getWritableDatabase();
    Date now = new Date();
    Calendar calendar = new GregorianCalendar();
    calendar.add(Calendar.DAY_OF_MONTH, -days);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    Date cutoff = calendar.getTime();
    StringBuilder sql = new StringBuilder("DELETE FROM usage WHERE NOT ");
    sql.append(buildDateRangeClause(cutoff, now));
    db.execSQL(sql.toString());
    db.close();
  }
  
  public final boolean backupDatabase(Context context)
    throws IOException
  {
    String dbPath = context.getDatabasePath("usage").getPath();
    // Closing the helper first means no open connection is writing to the file while it is copied.
    close();
    File dbFile = new File(dbPath);
    if (dbFile.exists())
    {
      String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
      // Returns false without copying when external storage is not in the "mounted" state.
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        StringBuilder dirBuilder = new StringBuilder(String.valueOf(sdPath));
        String backupDirPath = dirBuilder.append("/").append(AppTimerService.appTag).toString();
        File backupDir = new File(backupDirPath);
        if (!backupDir.exists()) {
          backupDir.mkdirs();
        }
        StringBuilder fileBuilder = new StringBuilder(String.valueOf(backupDirPath));
        String backupPath = fileBuilder.append("/usage").toString();
        File backupFile = new File(backupPath);
        // Any earlier backup at the same path is deleted so the new copy replaces it completely.
        if (backupFile.exists()) {
          backupFile.delete();
        }
        FileOutputStream out = new FileOutputStream(backupPath);
        FileInputStream in = new FileInputStream(dbFile);
        // The copy ends up at <external storage>/<AppTimerService.appTag>/usage, which is the path
        // restoreDatabase is expected to receive.
        AppUtils.copyFile(in, out);
        return true;
      }
      Log.d("atm2", "SD card is not ready. Please try again later.");
      return false;
    }
    StringBuilder message = new StringBuilder(String.valueOf(dbPath));
    message.append(" do not exist.");
    Log.d("atm2", message.toString());
    return false;
  }
  
  /**
   * Overwrites the live database file with the file at backupPath. Returns false, and changes
   * nothing, when the backup does not exist.
   */
  public final boolean restoreDatabase(Context context, String backupPath)
    throws IOException
  {
    String dbPath = context.getDatabasePath("usage").getPath();
    close();
    File backupFile = new File(backupPath);
    File dbFile = new File(dbPath);
    if (backupFile.exists())
    {
      FileInputStream in = new FileInputStream(backupFile);
      FileOutputStream out = new FileOutputStream(dbFile);
      AppUtils.copyFile(in, out);
      // Opening and closing a writable database right away makes the helper open the restored
      // file, running onCreate or onUpgrade if its version requires it.
      getWritableDatabase().close();
      return true;
    }
    return false;
  }
  
  /**
   * Rewrites every column except createDate for the row with the record's id, and stamps
   * modifyDate with now. Returns the number of rows changed, which is 0 if no row has that id.
   */
  public final int updateRecord(DailyUsageRecord record)
  {
    Date now = new Date();
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("totalSecondUsedNum", Long.valueOf(record.totalSeconds));
    values.put("recordDate", record.recordDate);
    values.put("packageName", record.packageName);
    values.put("tag", record.tag);
    values.put("xml", record.xml);
    values.put("modifyDate", dateFormat.format(now));
    String[] whereArgs = new String[1];
    whereArgs[0] = String.valueOf(record.id);
    int rows = db.update("usage", values, "idpk=?", whereArgs);
    db.close();
    return rows;
  }
  
  /**
   * Same as getWeekUsedSeconds, but the window starts on the first day of the current month.
   */
  public final long getMonthUsedSeconds(String packageName)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(startOfMonth());
    String end = AppUtils.formatDate(now);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    sql.append(start).append("' AND '").append(end).append("'");
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(packageName) });
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  public final long getDayUsedSeconds(String packageName, Date day)
  {
    // The end of the day is computed first, and the start is taken from that same date, so both
    // bounds fall on one calendar day.
    Date dayEnd = endOfDay(day);
    String start = AppUtils.formatDate(startOfDay(dayEnd));
    String end = AppUtils.formatDate(dayEnd);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    sql.append(start).append("' AND '").append(end).append("'");
    String query = sql.toString();
    Log.d("atm2", query);
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(packageName) });
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  /**
   * Ranks packages by total seconds since DaysAgoDate(days), largest first. date is left empty
   * because the totals cover the whole window. packageFilter follows the date range, as in
   * getDailyTotals.
   */
  public final List getTopPackages(String packageFilter, int days)
  {
    Date now = new Date();
    Date since = new DaysAgoDate(this, days).getTime();
    ArrayList totals = new ArrayList();
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) AS CNT, packageName FROM usage WHERE recordDate BETWEEN '");
    sql.append(AppUtils.formatDate(since)).append("' and '");
    String query = sql.append(AppUtils.formatDate(now)).append("' ").append(packageFilter).append(" GROUP BY packageName  ORDER BY CNT DESC;").toString();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      do
      {
        long seconds = cursor.getLong(0);
        String packageName = cursor.getString(1);
        ItemHolder item = new ItemHolder();
        item.duration = seconds;
        item.packageName = packageName;
        item.date = "";
        totals.add(item);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return totals;
  }
  
  public final long getTodayUsedSeconds(String packageName)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(startOfToday());
    String end = AppUtils.formatDate(now);
    String query;
    // The app's own package reads its first record of the day instead of a sum
    if (packageName.contains("info.selmevia.android.AppTimer2"))
    {
      StringBuilder sql = new StringBuilder("SELECT totalSecondUsedNum FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
      // The earliest row of today, by insertion order, is taken instead of a total, and 0 is
      // returned when there is none.
      query = sql.append(start).append("' AND '").append(end).append("' ORDER BY idpk ASC LIMIT 1 ").toString();
    }
    else
    {
      StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
      query = sql.append(start).append("' AND '").append(end).append("'").toString();
    }
    Log.d("atm2", query);
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, new String[] { packageName });
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  /**
   * Per-day totals for one package, oldest first. Unlike getDailyTotals, each item carries the
   * package name, and the filter is a bound parameter.
   */
  public final List getPackageDailyTotals(String packageName)
  {
    Date now = new Date();
    Date since = new DaysAgoDate(this, 30).getTime(); // the 30-day chart window
    ArrayList totals = new ArrayList();
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum), date(recordDate) FROM usage WHERE packageName=?");
    String query = sql.append(" AND recordDate BETWEEN '").append(AppUtils.formatDate(since)).append("' AND '").append(AppUtils.formatDate(now)).append("' GROUP BY date(recordDate) ORDER BY recordDate ASC;").toString();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(packageName) });
    if (cursor.moveToFirst()) {
      do
      {
        long seconds = cursor.getLong(0);
        String date = cursor.getString(1);
        ItemHolder item = new ItemHolder();
        item.duration = seconds;
        item.date = date;
        item.packageName = packageName;
        totals.add(item);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return totals;
  }
  
  /**
   * Returns per-day totals, newest first, as DailyUsageRecord objects in which only recordDate and
   * totalSeconds are set. packageFilter is appended straight after the trailing space of the date
   * clause, so it must start with a connective such as AND.
   */
  public final List getFilteredDailyTotals(String packageFilter)
  {
    ArrayList totals = new ArrayList();
    Date now = new Date();
    Date since = new DaysAgoDate(this, 9999).getTime(); // all time; clearing trims history
    SQLiteDatabase db = getReadableDatabase();
    StringBuilder sql = new StringBuilder("SELECT date(recordDate) as d, SUM(totalSecondUsedNum) as cnt FROM usage WHERE ");
    String query = sql.append(buildDateRangeClause(since, now)).append(packageFilter).append(" GROUP BY d ORDER BY recordDate DESC").toString();
    Cursor cursor = db.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      do
      {
        DailyUsageRecord record = new DailyUsageRecord();
        record.recordDate = cursor.getString(0);
        // The sum is read as a string and parsed as an int.
        record.totalSeconds = Integer.parseInt(cursor.getString(1));
        totals.add(record);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return totals;
  }
  
  /**
   * whereClause is written first and followed by " AND recordDate ...", so it must be a complete
   * condition on its own. It replaces the single packageName test used by getTodayUsedSeconds.
   */
  public final long getTodayUsedSecondsWhere(String whereClause)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(startOfToday());
    String end = AppUtils.formatDate(now);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE ");
    String query = sql.append(whereClause).append(" AND recordDate BETWEEN '").append(start).append("' AND '").append(end).append("' ").toString();
    Log.d("atm2", query);
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  /**
   * Week version of getTodayUsedSecondsWhere, with the window starting at startOfWeek.
   */
  public final long getWeekUsedSecondsWhere(String whereClause)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(startOfWeek());
    String end = AppUtils.formatDate(now);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE ");
    String query = sql.append(whereClause).append(" AND recordDate BETWEEN '").append(start).append("' AND '").append(end).append("'").toString();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  /**
   * Month version of getTodayUsedSecondsWhere, with the window starting at startOfMonth.
   */
  public final long getMonthUsedSecondsWhere(String whereClause)
  {
    Date now = new Date();
    String start = AppUtils.formatDate(startOfMonth());
    String end = AppUtils.formatDate(now);
    StringBuilder sql = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE ");
    String query = sql.append(whereClause).append(" AND recordDate BETWEEN '").append(start).append("' AND '").append(end).append("'").toString();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    long seconds;
    if (cursor.moveToFirst()) {
      seconds = cursor.getLong(0);
    } else {
      seconds = 0L;
    }
    cursor.close();
    db.close();
    return seconds;
  }
  
  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    // createDate has a CURRENT_TIMESTAMP default, but insertRecord always sets it explicitly. idpk
    // is AUTOINCREMENT, so the ids of deleted rows are not reused.
    db.execSQL("CREATE TABLE usage (idpk INTEGER PRIMARY KEY AUTOINCREMENT, totalSecondUsedNum INTEGER, recordDate TIMESTAMP, packageName TEXT, tag TEXT, xml TEXT, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );");
    StringBuilder message = new StringBuilder("Creating DB...");
    Log.d(this.logTag, message.toString());
  }
  
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Only logs, so the existing table and its data are kept unchanged on any version change.
    Log.d(this.logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
  }
}

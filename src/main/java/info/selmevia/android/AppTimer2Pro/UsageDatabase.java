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
  private static final SimpleDateFormat dateFormat;
  private String logTag = getClass().getName();
  
  static
  {
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  }
  
  public UsageDatabase(Context paramContext)
  {
    super(paramContext, "usage", null, 1);
  }
  
  private static String buildDateRangeClause(Date paramDate1, Date paramDate2)
  {
    String str1 = AppUtils.formatDate(paramDate1);
    String str2 = AppUtils.formatDate(paramDate2);
    StringBuilder localStringBuilder = new StringBuilder(" recordDate BETWEEN '");
    localStringBuilder.append(str1).append("' AND '").append(str2).append("' ");
    return localStringBuilder.toString();
  }
  
  private static Date startOfDay(Date paramDate)
  {
    Calendar localCalendar = new GregorianCalendar();
    localCalendar.setTime(paramDate);
    localCalendar.set(Calendar.HOUR_OF_DAY, 0);
    localCalendar.set(Calendar.MINUTE, 0);
    localCalendar.set(Calendar.SECOND, 0);
    localCalendar.set(Calendar.MILLISECOND, 0);
    return localCalendar.getTime();
  }
  
  private static Date startOfToday()
  {
    Calendar localCalendar = new GregorianCalendar();
    localCalendar.set(Calendar.HOUR_OF_DAY, 0);
    localCalendar.set(Calendar.MINUTE, 0);
    localCalendar.set(Calendar.SECOND, 0);
    localCalendar.set(Calendar.MILLISECOND, 0);
    return localCalendar.getTime();
  }
  
  private static Date endOfDay(Date paramDate)
  {
    Calendar localCalendar = new GregorianCalendar();
    localCalendar.setTime(paramDate);
    localCalendar.set(Calendar.HOUR_OF_DAY, 23);
    localCalendar.set(Calendar.MINUTE, 59);
    localCalendar.set(Calendar.SECOND, 59);
    localCalendar.set(Calendar.MILLISECOND, 0);
    return localCalendar.getTime();
  }
  
  private static Date startOfMonth()
  {
    Calendar localCalendar = new GregorianCalendar();
    localCalendar.set(Calendar.DAY_OF_MONTH, 1);
    localCalendar.set(Calendar.HOUR_OF_DAY, 0);
    localCalendar.set(Calendar.MINUTE, 0);
    localCalendar.set(Calendar.SECOND, 0);
    localCalendar.set(Calendar.MILLISECOND, 0);
    return localCalendar.getTime();
  }
  
  private static Date startOfWeek()
  {
    GregorianCalendar localGregorianCalendar = new GregorianCalendar();
    Calendar localCalendar = new GregorianCalendar();
    localCalendar.set(Calendar.DAY_OF_WEEK, 2);
    localCalendar.set(Calendar.HOUR_OF_DAY, 0);
    localCalendar.set(Calendar.MINUTE, 0);
    localCalendar.set(Calendar.SECOND, 0);
    localCalendar.set(Calendar.MILLISECOND, 0);
    if (localCalendar.after(localGregorianCalendar)) {
      localCalendar.add(Calendar.DAY_OF_MONTH, -7);
    }
    return localCalendar.getTime();
  }
  
  public final long getUsageSecondsSinceDays(int paramInt, String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = new DaysAgoDate(this, paramInt).getTime();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    localStringBuilder.append(str1).append("' AND '").append(str2).append("'");
    String str3 = localStringBuilder.toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, new String[] { String.valueOf(paramString) });
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final long insertRecord(DailyUsageRecord paramDailyUsageRecord)
  {
    Date localDate = new Date();
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("totalSecondUsedNum", Long.valueOf(paramDailyUsageRecord.totalSeconds));
    localContentValues.put("recordDate", paramDailyUsageRecord.recordDate);
    localContentValues.put("packageName", paramDailyUsageRecord.packageName);
    localContentValues.put("tag", paramDailyUsageRecord.tag);
    localContentValues.put("xml", paramDailyUsageRecord.xml);
    String str = dateFormat.format(localDate);
    localContentValues.put("modifyDate", str);
    String str2 = dateFormat.format(localDate);
    localContentValues.put("createDate", str2);
    long l = localSQLiteDatabase.insert("usage", null, localContentValues);
    localSQLiteDatabase.close();
    return l;
  }
  
  public final long getWeekUsedSeconds(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = startOfWeek();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    localStringBuilder.append(str1).append("' AND '").append(str2).append("'");
    String str3 = localStringBuilder.toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, new String[] { String.valueOf(paramString) });
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final DailyUsageRecord getRecordForDate(String paramString, Date paramDate)
  {
    DailyUsageRecord localDailyUsageRecord = null;
    String str1;
    if (paramDate != null)
    {
      Calendar localCalendar = new GregorianCalendar();
      localCalendar.setTime(paramDate);
      localCalendar.set(Calendar.HOUR_OF_DAY, 0);
      localCalendar.set(Calendar.MINUTE, 0);
      localCalendar.set(Calendar.SECOND, 0);
      localCalendar.set(Calendar.MILLISECOND, 0);
      Date localDate1 = localCalendar.getTime();
      localCalendar.set(Calendar.HOUR_OF_DAY, 23);
      localCalendar.set(Calendar.MINUTE, 59);
      localCalendar.set(Calendar.SECOND, 59);
      localCalendar.set(Calendar.MILLISECOND, 0);
      Date localDate2 = localCalendar.getTime();
      str1 = buildDateRangeClause(localDate1, localDate2);
    }
    else
    {
      str1 = null;
    }
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    String str3;
    if (str1 != null)
    {
      StringBuilder localStringBuilder = new StringBuilder("packageName=? AND ");
      localStringBuilder.append(str1);
      str3 = localStringBuilder.toString();
    }
    else
    {
      str3 = "packageName=? AND date(recordDate)=date('now', 'localtime')";
    }
    String[] arrayOfString = new String[1];
    arrayOfString[0] = paramString;
    Cursor localCursor = localSQLiteDatabase.query("usage", new String[] { "idpk", "totalSecondUsedNum", "recordDate", "packageName", "tag", "xml", "createDate", "modifyDate" }, str3, arrayOfString, null, null, null, null);
    if (localCursor != null)
    {
      if (!localCursor.moveToFirst())
      {
        localCursor.close();
        localSQLiteDatabase.close();
        return null;
      }
      int i = localCursor.getColumnIndex("idpk");
      int j = localCursor.getColumnIndex("totalSecondUsedNum");
      int k = localCursor.getColumnIndex("recordDate");
      int m = localCursor.getColumnIndex("packageName");
      int n = localCursor.getColumnIndex("tag");
      int i1 = localCursor.getColumnIndex("xml");
      int i2 = localCursor.getColumnIndex("createDate");
      int i3 = localCursor.getColumnIndex("modifyDate");
      int i4 = Integer.parseInt(localCursor.getString(i));
      long l = Long.parseLong(localCursor.getString(j));
      String str2 = localCursor.getString(k);
      String str4 = localCursor.getString(m);
      String str5 = localCursor.getString(n);
      String str6 = localCursor.getString(i1);
      String str7 = localCursor.getString(i2);
      String str8 = localCursor.getString(i3);
      localDailyUsageRecord = new DailyUsageRecord(i4, l, str2, str4, str5, str6, str7, str8);
      localCursor.close();
      localSQLiteDatabase.close();
    }
    else
    {
      localSQLiteDatabase.close();
    }
    return localDailyUsageRecord;
  }
  
  public final List getDailyTotals(String paramString, int paramInt)
  {
    Date localDate1 = new Date();
    Date localDate2 = new DaysAgoDate(this, paramInt).getTime();
    ArrayList localArrayList = new ArrayList();
    StringBuilder localStringBuilder1 = new StringBuilder("SELECT SUM(totalSecondUsedNum), date(recordDate) FROM usage WHERE recordDate BETWEEN '");
    String str1 = AppUtils.formatDate(localDate2);
    localStringBuilder1.append(str1).append("' AND '");
    String str2 = AppUtils.formatDate(localDate1);
    localStringBuilder1.append(str2).append("' ").append(paramString).append(" GROUP BY date(recordDate) ORDER BY recordDate ASC;");
    String str3 = localStringBuilder1.toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, null);
    if (localCursor.moveToFirst()) {
      do
      {
        long l2 = localCursor.getLong(0);
        String str4 = localCursor.getString(1);
        ItemHolder localItemHolder = new ItemHolder();
        localItemHolder.duration = l2;
        localItemHolder.date = str4;
        localItemHolder.packageName = "total";
        localArrayList.add(localItemHolder);
      } while (localCursor.moveToNext());
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  public final List getRecordsOnDay(Date paramDate, String paramString)
  {
    Date localDate1 = startOfDay(paramDate);
    Date localDate2 = endOfDay(paramDate);
    ArrayList localArrayList = new ArrayList();
    StringBuilder localStringBuilder1 = new StringBuilder("SELECT * FROM usage WHERE ");
    String str1 = buildDateRangeClause(localDate1, localDate2);
    localStringBuilder1.append(str1).append(" ").append(paramString).append(" ORDER BY totalSecondUsedNum DESC");
    String str2 = localStringBuilder1.toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str2, null);
    if (localCursor.moveToFirst()) {
      do
      {
        int i = localCursor.getColumnIndex("idpk");
        int j = localCursor.getColumnIndex("totalSecondUsedNum");
        int k = localCursor.getColumnIndex("recordDate");
        int m = localCursor.getColumnIndex("packageName");
        int n = localCursor.getColumnIndex("tag");
        int i1 = localCursor.getColumnIndex("xml");
        int i2 = localCursor.getColumnIndex("createDate");
        int i3 = localCursor.getColumnIndex("modifyDate");
        int i4 = Integer.parseInt(localCursor.getString(i));
        long l = Long.parseLong(localCursor.getString(j));
        String str3 = localCursor.getString(k);
        String str4 = localCursor.getString(m);
        String str5 = localCursor.getString(n);
        String str6 = localCursor.getString(i1);
        String str7 = localCursor.getString(i2);
        String str8 = localCursor.getString(i3);
        DailyUsageRecord localDailyUsageRecord = new DailyUsageRecord();
        localDailyUsageRecord.id = i4;
        localDailyUsageRecord.totalSeconds = l;
        localDailyUsageRecord.recordDate = str3;
        localDailyUsageRecord.packageName = str4;
        localDailyUsageRecord.tag = str5;
        localDailyUsageRecord.xml = str6;
        localDailyUsageRecord.createDate = str7;
        localDailyUsageRecord.modifyDate = str8;
        localArrayList.add(localDailyUsageRecord);
      } while (localCursor.moveToNext());
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  public final List getRecordsInRange(Date paramDate1, Date paramDate2, String paramString)
  {
    Date localDate1 = startOfDay(paramDate1);
    Date localDate2 = endOfDay(paramDate2);
    ArrayList localArrayList = new ArrayList();
    StringBuilder localStringBuilder1 = new StringBuilder("SELECT * FROM usage WHERE ");
    String str1 = buildDateRangeClause(localDate1, localDate2);
    localStringBuilder1.append(str1).append(" ").append(paramString).append(" ORDER BY totalSecondUsedNum DESC");
    String str2 = localStringBuilder1.toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str2, null);
    if (localCursor.moveToFirst()) {
      do
      {
        int i = localCursor.getColumnIndex("idpk");
        int j = localCursor.getColumnIndex("totalSecondUsedNum");
        int k = localCursor.getColumnIndex("recordDate");
        int m = localCursor.getColumnIndex("packageName");
        int n = localCursor.getColumnIndex("tag");
        int i1 = localCursor.getColumnIndex("xml");
        int i2 = localCursor.getColumnIndex("createDate");
        int i3 = localCursor.getColumnIndex("modifyDate");
        int i4 = Integer.parseInt(localCursor.getString(i));
        long l = Long.parseLong(localCursor.getString(j));
        String str3 = localCursor.getString(k);
        String str4 = localCursor.getString(m);
        String str5 = localCursor.getString(n);
        String str6 = localCursor.getString(i1);
        String str7 = localCursor.getString(i2);
        String str8 = localCursor.getString(i3);
        DailyUsageRecord localDailyUsageRecord = new DailyUsageRecord();
        localDailyUsageRecord.id = i4;
        localDailyUsageRecord.totalSeconds = l;
        localDailyUsageRecord.recordDate = str3;
        localDailyUsageRecord.packageName = str4;
        localDailyUsageRecord.tag = str5;
        localDailyUsageRecord.xml = str6;
        localDailyUsageRecord.createDate = str7;
        localDailyUsageRecord.modifyDate = str8;
        localArrayList.add(localDailyUsageRecord);
      } while (localCursor.moveToNext());
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  public final void clearAll()
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    localSQLiteDatabase.delete("usage", "", null);
    localSQLiteDatabase.execSQL("vacuum");
    localSQLiteDatabase.close();
  }
  
  public final void deleteOlderThan(int paramInt)
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    Date localDate1 = new Date();
    Calendar localCalendar = new GregorianCalendar();
    localCalendar.add(Calendar.DAY_OF_MONTH, -paramInt);
    localCalendar.set(Calendar.HOUR_OF_DAY, 0);
    localCalendar.set(Calendar.MINUTE, 0);
    localCalendar.set(Calendar.SECOND, 0);
    localCalendar.set(Calendar.MILLISECOND, 0);
    Date localDate2 = localCalendar.getTime();
    StringBuilder localStringBuilder = new StringBuilder("DELETE FROM usage WHERE NOT ");
    String str = buildDateRangeClause(localDate2, localDate1);
    localStringBuilder.append(str);
    localSQLiteDatabase.execSQL(localStringBuilder.toString());
    localSQLiteDatabase.close();
  }
  
  public final boolean backupDatabase(Context paramContext)
    throws IOException
  {
    String str2 = paramContext.getDatabasePath("usage").getPath();
    close();
    File localFile1 = new File(str2);
    boolean bool = localFile1.exists();
    if (bool)
    {
      String str3 = Environment.getExternalStorageDirectory().getAbsolutePath();
      String str4 = Environment.getExternalStorageState();
      String str5 = "mounted";
      if (str4.equals(str5))
      {
        StringBuilder localStringBuilder2 = new StringBuilder(String.valueOf(str3));
        String str7 = localStringBuilder2.append("/").append(AppTimerService.appTag).toString();
        File localFile2 = new File(str7);
        if (!localFile2.exists()) {
          localFile2.mkdirs();
        }
        StringBuilder localStringBuilder3 = new StringBuilder(String.valueOf(str7));
        String str8 = localStringBuilder3.append("/usage").toString();
        File localFile3 = new File(str8);
        if (localFile3.exists()) {
          localFile3.delete();
        }
        FileOutputStream localFileOutputStream = new FileOutputStream(str8);
        FileInputStream localFileInputStream = new FileInputStream(localFile1);
        AppUtils.copyFile(localFileInputStream, localFileOutputStream);
        return true;
      }
      String str10 = "atm2";
      String str11 = "SD card is not ready. Please try again later.";
      Log.d(str10, str11);
      return false;
    }
    StringBuilder localStringBuilder4 = new StringBuilder(String.valueOf(str2));
    String str13 = " do not exist.";
    localStringBuilder4.append(str13);
    String str12 = localStringBuilder4.toString();
    Log.d("atm2", str12);
    return false;
  }
  
  public final boolean restoreDatabase(Context paramContext, String paramString)
    throws IOException
  {
    String str2 = paramContext.getDatabasePath("usage").getPath();
    close();
    File localFile1 = new File(paramString);
    File localFile2 = new File(str2);
    boolean bool = localFile1.exists();
    if (bool)
    {
      FileInputStream localFileInputStream = new FileInputStream(localFile1);
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile2);
      AppUtils.copyFile(localFileInputStream, localFileOutputStream);
      getWritableDatabase().close();
      return true;
    }
    return false;
  }
  
  public final int updateRecord(DailyUsageRecord paramDailyUsageRecord)
  {
    Date localDate = new Date();
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("totalSecondUsedNum", Long.valueOf(paramDailyUsageRecord.totalSeconds));
    localContentValues.put("recordDate", paramDailyUsageRecord.recordDate);
    localContentValues.put("packageName", paramDailyUsageRecord.packageName);
    localContentValues.put("tag", paramDailyUsageRecord.tag);
    localContentValues.put("xml", paramDailyUsageRecord.xml);
    String str1 = dateFormat.format(localDate);
    localContentValues.put("modifyDate", str1);
    String str2 = "idpk=?";
    String[] arrayOfString = new String[1];
    String str3 = String.valueOf(paramDailyUsageRecord.id);
    arrayOfString[0] = str3;
    int i = localSQLiteDatabase.update("usage", localContentValues, str2, arrayOfString);
    localSQLiteDatabase.close();
    return i;
  }
  
  public final long getMonthUsedSeconds(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = startOfMonth();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    localStringBuilder.append(str1).append("' AND '").append(str2).append("'");
    String str3 = localStringBuilder.toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, new String[] { String.valueOf(paramString) });
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final long getDayUsedSeconds(String paramString, Date paramDate)
  {
    Date localDate1 = endOfDay(paramDate);
    Date localDate2 = startOfDay(localDate1);
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
    localStringBuilder.append(str1).append("' AND '").append(str2).append("'");
    String str3 = localStringBuilder.toString();
    Log.d("atm2", str3);
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, new String[] { String.valueOf(paramString) });
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final List getTopPackages(String paramString, int paramInt)
  {
    Date localDate1 = new Date();
    Date localDate2 = new DaysAgoDate(this, paramInt).getTime();
    ArrayList localArrayList = new ArrayList();
    StringBuilder localStringBuilder1 = new StringBuilder("SELECT SUM(totalSecondUsedNum) AS CNT, packageName FROM usage WHERE recordDate BETWEEN '");
    String str1 = AppUtils.formatDate(localDate2);
    localStringBuilder1.append(str1).append("' and '");
    String str2 = AppUtils.formatDate(localDate1);
    String str3 = localStringBuilder1.append(str2).append("' ").append(paramString).append(" GROUP BY packageName  ORDER BY CNT DESC;").toString();
    String str4 = str3;
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str4, null);
    if (localCursor.moveToFirst()) {
      do
      {
        long l = localCursor.getLong(0);
        String str5 = localCursor.getString(1);
        ItemHolder localItemHolder = new ItemHolder();
        localItemHolder.duration = l;
        localItemHolder.packageName = str5;
        localItemHolder.date = "";
        localArrayList.add(localItemHolder);
      } while (localCursor.moveToNext());
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  public final long getTodayUsedSeconds(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = startOfToday();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    String str3 = "info.selmevia.android.AppTimer2";
    String str4;
    // The app's own package reads its first record of the day instead of a sum
    if (paramString.contains(str3))
    {
      StringBuilder localStringBuilder1 = new StringBuilder("SELECT totalSecondUsedNum FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
      str4 = localStringBuilder1.append(str1).append("' AND '").append(str2).append("' ORDER BY idpk ASC LIMIT 1 ").toString();
    }
    else
    {
      StringBuilder localStringBuilder2 = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE packageName = ? AND recordDate BETWEEN '");
      str4 = localStringBuilder2.append(str1).append("' AND '").append(str2).append("'").toString();
    }
    Log.d("atm2", str4);
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str4, new String[] { paramString });
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final List getPackageDailyTotals(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = new DaysAgoDate(this, 30).getTime(); // the 30-day chart window
    ArrayList localArrayList = new ArrayList();
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum), date(recordDate) FROM usage WHERE packageName=?");
    String str1 = localStringBuilder.append(" AND recordDate BETWEEN '").append(AppUtils.formatDate(localDate2)).append("' AND '").append(AppUtils.formatDate(localDate1)).append("' GROUP BY date(recordDate) ORDER BY recordDate ASC;").toString();
    String str2 = str1;
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str2, new String[] { String.valueOf(paramString) });
    if (localCursor.moveToFirst()) {
      do
      {
        long l = localCursor.getLong(0);
        String str3 = localCursor.getString(1);
        ItemHolder localItemHolder = new ItemHolder();
        localItemHolder.duration = l;
        localItemHolder.date = str3;
        localItemHolder.packageName = paramString;
        localArrayList.add(localItemHolder);
      } while (localCursor.moveToNext());
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  public final List getFilteredDailyTotals(String paramString)
  {
    ArrayList localArrayList = new ArrayList();
    Date localDate1 = new Date();
    Date localDate2 = new DaysAgoDate(this, 9999).getTime(); // all time; clearing trims history
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    StringBuilder localStringBuilder = new StringBuilder("SELECT date(recordDate) as d, SUM(totalSecondUsedNum) as cnt FROM usage WHERE ");
    String str1 = buildDateRangeClause(localDate2, localDate1);
    String str2 = localStringBuilder.append(str1).append(paramString).append(" GROUP BY d ORDER BY recordDate DESC").toString();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str2, null);
    if (localCursor.moveToFirst()) {
      do
      {
        DailyUsageRecord localDailyUsageRecord = new DailyUsageRecord();
        String str3 = localCursor.getString(0);
        localDailyUsageRecord.recordDate = str3;
        String str4 = localCursor.getString(1);
        int i = Integer.parseInt(str4);
        localDailyUsageRecord.totalSeconds = i;
        localArrayList.add(localDailyUsageRecord);
      } while (localCursor.moveToNext());
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  public final long getTodayUsedSecondsWhere(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = startOfToday();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE ");
    String str3 = localStringBuilder.append(paramString).append(" AND recordDate BETWEEN '").append(str1).append("' AND '").append(str2).append("' ").toString();
    Log.d("atm2", str3);
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, null);
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final long getWeekUsedSecondsWhere(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = startOfWeek();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE ");
    String str3 = localStringBuilder.append(paramString).append(" AND recordDate BETWEEN '").append(str1).append("' AND '").append(str2).append("'").toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, null);
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  public final long getMonthUsedSecondsWhere(String paramString)
  {
    Date localDate1 = new Date();
    Date localDate2 = startOfMonth();
    String str1 = AppUtils.formatDate(localDate2);
    String str2 = AppUtils.formatDate(localDate1);
    StringBuilder localStringBuilder = new StringBuilder("SELECT SUM(totalSecondUsedNum) FROM usage WHERE ");
    String str3 = localStringBuilder.append(paramString).append(" AND recordDate BETWEEN '").append(str1).append("' AND '").append(str2).append("'").toString();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.rawQuery(str3, null);
    long l;
    if (localCursor.moveToFirst()) {
      l = localCursor.getLong(0);
    } else {
      l = 0L;
    }
    localCursor.close();
    localSQLiteDatabase.close();
    return l;
  }
  
  @Override
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("CREATE TABLE usage (idpk INTEGER PRIMARY KEY AUTOINCREMENT, totalSecondUsedNum INTEGER, recordDate TIMESTAMP, packageName TEXT, tag TEXT, xml TEXT, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );");
    String str = this.logTag;
    StringBuilder localStringBuilder = new StringBuilder("Creating DB...");
    Log.d(str, localStringBuilder.toString());
  }
  
  @Override
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    String str = this.logTag;
    String str1 = "Upgrade DB from v" + paramInt1 + " to v" + paramInt2;
    Log.d(str, str1);
  }
}

/*
 * Stores app categories in a one-table SQLite database through SQLiteOpenHelper, where both the
 * database file and its table are named by TABLE_NAME. Each data method opens the database itself,
 * reads or writes through a cursor or ContentValues, and closes it before returning, so callers
 * keep no connection between calls. Lookups turn rows into AppCategory objects, while insert and
 * update stamp dates from the shared dateFormat. backupToSdCard and restoreFrom close the helper
 * and copy the whole database file to or from external storage.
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

public final class CategoryDbHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
     * helper call onUpgrade, which here only logs, so the table keeps the layout onCreate built.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "cat";   // category
    private String logTag = this.getClass().getName();
    /**
     * Every field is fixed width and ordered from year down to second, so two values written with
     * this pattern sort by plain string comparison in time order.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 

    public CategoryDbHelper(Context context)
    {
        // The name passed here becomes the file name under the app's databases folder, where
        // backupToSdCard and restoreFrom find it through getDatabasePath.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override 
    public void onCreate(SQLiteDatabase db)
    {
        // The createDate DEFAULT applies only when an insert leaves the column out; insert below
        // always sets it, so stored dates are local time from dateFormat, whereas SQLite's
        // CURRENT_TIMESTAMP would be UTC.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + 
                "idpk INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "packageName TEXT, " +
                "xml TEXT, " +
                "tag TEXT, " +
                "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "modifyDate TIMESTAMP " +
        ");";
        // The helper calls this only when it opens a file that has no version set yet, that is, a
        // new database.
        db.execSQL(CREATE_TABLE);
        
        Log.d(logTag, "Creating DB...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d(logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }
    
    /**
     * Writes a new row and returns its idpk from SQLiteDatabase.insert, or -1 if the insert
     * failed; c.id is not written because AUTOINCREMENT assigns the key. Both dates get the same
     * moment.
     */
    public long insert(AppCategory c)
    {
        Date now = new Date();
        
        SQLiteDatabase db = getWritableDatabase();
        
            ContentValues values = new ContentValues();
            values.put("name", c.name);
            // The packageList field goes into the packageName column, and every read method maps
            // that column back into packageList.
            values.put("packageName", c.packageList);
            values.put("xml", c.xml);
            values.put("tag", c.tag);
            values.put("modifyDate", dateFormat.format(now));
            values.put("createDate", dateFormat.format(now));
            
            long rowId = db.insert(TABLE_NAME, null, values);
            
        db.close(); // Closing database connection
        
        return rowId;
    }
    
    /**
     * Returns the first row whose idpk equals id, or null when none matches. Every branch closes
     * what it opened before returning.
     */
    public AppCategory findById(int id)
    {  
        AppCategory appCategory = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] columnsToFetch = {"idpk", "name", "packageName", "xml", "tag", "createDate", "modifyDate"};

        Cursor c = db.query(TABLE_NAME, columnsToFetch, " idpk=? ", new String[] { String.valueOf(id) }, null, null, null, null);
        if (c != null)
        {
            boolean hasData = c.moveToFirst();
            if (hasData)
            {
                int idpkIdx = c.getColumnIndex("idpk");
                int nameIdx = c.getColumnIndex("name");
                int packageNameIdx = c.getColumnIndex("packageName");
                int xmlIdx = c.getColumnIndex("xml");
                int tagIdx = c.getColumnIndex("tag");
                int createDateIdx = c.getColumnIndex("createDate");
                int modifyDateIdx = c.getColumnIndex("modifyDate");
                
                // idpk is read as text and parsed back to int; as an INTEGER PRIMARY KEY its text
                // is a plain integer.
                int obtainedId = Integer.parseInt(c.getString(idpkIdx));
                String obtainedName = c.getString(nameIdx);
                String obtainedPackageName = c.getString(packageNameIdx);
                String xml = c.getString(xmlIdx);
                String tag = c.getString(tagIdx);
                String createDate = c.getString(createDateIdx);
                String modifyDate = c.getString(modifyDateIdx);
                
                appCategory = new AppCategory(obtainedId, obtainedName, obtainedPackageName, xml, tag, createDate, modifyDate);
                
                c.close();
                db.close();
            }
            else
            {
                c.close();
                db.close();
            }
        }
        else
        {
            db.close();
        }
        
        return appCategory;
    } 
    
    /**
     * Same row mapping as findById, matched on name. SQLite's LOWER folds only ASCII letters by
     * default, so names differing in the case of other letters do not match. With several matching
     * rows the query has no ORDER BY, so SQLite decides which one is returned; null means no
     * match.
     */
    public AppCategory findByName(String name)
    {
        AppCategory appCategory = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] columnsToFetch = {"idpk", "name", "packageName", "xml", "tag", "createDate", "modifyDate"};

        // "lower" is added in order to perform a case-insensitive search
        Cursor c = db.query(TABLE_NAME, columnsToFetch, " LOWER(name)=LOWER(?) ", new String[] { name }, null, null, null, null);
        if (c != null)
        {
            boolean hasData = c.moveToFirst();
            if (hasData)
            {
                int idpkIdx = c.getColumnIndex("idpk");
                int nameIdx = c.getColumnIndex("name");
                int packageNameIdx = c.getColumnIndex("packageName");
                int xmlIdx = c.getColumnIndex("xml");
                int tagIdx = c.getColumnIndex("tag");
                int createDateIdx = c.getColumnIndex("createDate");
                int modifyDateIdx = c.getColumnIndex("modifyDate");
            
                int obtainedId = Integer.parseInt(c.getString(idpkIdx));
                String obtainedName = c.getString(nameIdx);
                String obtainedPackageName = c.getString(packageNameIdx);
                String xml = c.getString(xmlIdx);
                String tag = c.getString(tagIdx);
                String createDate = c.getString(createDateIdx);
                String modifyDate = c.getString(modifyDateIdx);
            
                appCategory = new AppCategory(obtainedId, obtainedName, obtainedPackageName, xml, tag, createDate, modifyDate);
           
                c.close();
                db.close();
            }
            else
            {
                c.close();
                db.close();
            }
        }
        else
        {
            db.close();
        }
    
        return appCategory;
    } 
    
    /**
     * Returns every row as an AppCategory in the order SQLite yields them, or an empty list for an
     * empty table. Rows are filled field by field through the no-argument constructor rather than
     * the seven-argument one findById uses.
     */
    public List getAll()
    {
        List ret = new ArrayList();
        
        int obtainedId;
        String obtainedName;
        String obtainedPackageName;
        String xml;
        String tag;
        String createDate;
        String modifyDate;
        
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows
        if (cursor.moveToFirst())
        {
            do
            {
                // Column positions are looked up again for each row, although they stay the same
                // throughout one cursor.
                int idpkIdx = cursor.getColumnIndex("idpk");
                int nameIdx = cursor.getColumnIndex("name");
                int packageNameIdx = cursor.getColumnIndex("packageName");
                int xmlIdx = cursor.getColumnIndex("xml");
                int tagIdx = cursor.getColumnIndex("tag");
                int createDateIdx = cursor.getColumnIndex("createDate");
                int modifyDateIdx = cursor.getColumnIndex("modifyDate");
                
                obtainedId = Integer.parseInt(cursor.getString(idpkIdx));
                obtainedName = cursor.getString(nameIdx);
                obtainedPackageName = cursor.getString(packageNameIdx);
                xml = cursor.getString(xmlIdx);
                tag = cursor.getString(tagIdx);
                createDate = cursor.getString(createDateIdx);
                modifyDate = cursor.getString(modifyDateIdx);
                
                AppCategory appCategory = new AppCategory();
                appCategory.id = obtainedId;
                appCategory.name = obtainedName;
                appCategory.packageList = obtainedPackageName;
                appCategory.xml = xml;
                appCategory.tag = tag;
                appCategory.createDate = createDate;
                appCategory.modifyDate = modifyDate;
                
                ret.add(appCategory);  
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        
        return ret;
    }
    
    /**
     * Copies the database file byte for byte into a folder named by AppTimerService.appTag on
     * external storage, under the same file name. Returns true after the copy, and false when the
     * database file is missing or storage is not mounted; copy errors propagate as IOException.
     */
    public boolean backupToSdCard(Context ctx) throws IOException
    { 
        boolean ret = false;
        
        String databasePath = ctx.getDatabasePath(TABLE_NAME).getPath();
        // Closing the helper's open database first means the file is not being written while it is
        // copied.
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
                Log.d(logTag, "SD card is not ready. Please try again later.");
            }
        }
        else
        {
            Log.d(logTag, databasePath + " do not exist.");
        }
        
        return ret;
    }
    
    /**
     * Overwrites the live database file with the file at fromAbsPath and returns true, or returns
     * false and leaves the database untouched when that file does not exist.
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
            // Opening through the helper makes it check the copied file's stored version against
            // DATABASE_VERSION right away; closing it again leaves the next data method to open
            // its own connection.
            getWritableDatabase().close(); // call a get db action so it can restore to right version later on
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Rewrites name, packageList, xml and tag of the row whose idpk equals c.id and refreshes
     * modifyDate, leaving createDate as inserted. Returns the number of rows changed: 1 for an
     * existing id, 0 when none matches; the initial -1 is always replaced by db.update's result.
     */
    public int update(AppCategory c)
    {
        int updatedRowNum = -1;
        Date now = new Date();
        
        SQLiteDatabase db = getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("name", c.name);
        values.put("packageName", c.packageList);
        values.put("xml", c.xml);
        values.put("tag", c.tag);
        values.put("modifyDate", dateFormat.format(now));
        
        updatedRowNum = db.update(TABLE_NAME, values, " idpk=? ", new String[]{String.valueOf(c.id)});           
        
        db.close(); // Closing database connection

        return updatedRowNum;
    }
    
    /**
     * An empty where clause makes SQLiteDatabase.delete remove every row. AUTOINCREMENT keeps
     * counting from the highest idpk ever used, so rows inserted afterwards do not reuse old ids.
     */
    public void deleteAll()
    {
        SQLiteDatabase db = getWritableDatabase();
        
        db.delete(TABLE_NAME, "" , null);        
        
        db.close(); // Closing database connection
    }
    
    /**
     * Only c.id selects the row; the other fields of c are ignored, and an id with no row deletes
     * nothing.
     */
    public void delete(AppCategory c)
    {
        SQLiteDatabase db = getWritableDatabase();
        
        db.delete(TABLE_NAME, " idpk=? ", new String[]{String.valueOf(c.id)});           
        
        db.close(); // Closing database connection
    }
}

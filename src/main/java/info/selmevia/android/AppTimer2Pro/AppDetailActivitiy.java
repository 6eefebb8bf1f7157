/*
 * Shows one installed package's icon, label, usage time, rank and access count for a chosen time
 * range. onCreate reads the launch extras, binds the views, fills the header from PackageManager
 * and calls refreshStats once before it builds the range spinner. refreshStats uses rangeType to
 * get the package's seconds from UsageDatabase and the range's records from loadUsageForDay or
 * loadUsageRange. Those loaders copy per-package access counts from TimelineDbHelper into the
 * records. The rank is the package's position in the returned list.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Shows one package's usage time, rank and access count over a selectable range. packageName,
 * packageFilter and dateStr come from the launching intent's extras; without them the filter is
 * empty.
 */
public class AppDetailActivitiy extends SherlockActivity {

    /**
     * Set to this in onCreate before any view or database work; getAppIcon, getAppLabel and
     * refreshStats all rely on it.
     */
    Context context;
    
    private TextView appNameView;
    private TextView topTimeView;
    private TextView rankView;
    private TextView accessView;
    
    private ImageView iconView;
    
    /**
     * Null when the extras lack "packagename"; only a non-empty value gets the underlined,
     * clickable label.
     */
    String packageName;
    /**
     * Starts empty, but onCreate overwrites it with the "packageFilter" extra whenever extras
     * exist.
     */
    private String packageFilter = "";
    private String dateStr;
    /**
     * Maps a package name to its Integer access count; each load replaces it with the counts for
     * the latest range.
     */
    private Hashtable accessCounts;
    /**
     * isoDateFormat parses the ISO day strings; dateFormat has the same pattern and formats today.
     * Both use Locale.US so the digits stay ASCII.
     */
    private SimpleDateFormat isoDateFormat =
        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private DateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Uses the device locale's long style, for the range text and the first spinner entry.
     */
    private DateFormat displayDateFormat =
        SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

    /**
     * Fetched on first use by getAppIcon or getAppLabel, then reused.
     */
    private PackageManager packageManager;
    /**
     * Written as a side effect of getAppLabel; it is null when the package is not installed.
     */
    private ApplicationInfo appInfo;
    /**
     * Returns null for a package that is not installed, and setImageDrawable(null) then leaves the
     * icon empty.
     */
    private Drawable getAppIcon(String packageName) {
        if(packageManager == null)
            packageManager = context.getPackageManager();
        
        Drawable appIcon = null;
        ApplicationInfo app = null;
        
        try {
            app = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return appIcon;
        }
        
        appIcon = packageManager.getApplicationIcon(app);
        
        return appIcon;
    }
    
    /**
     * Falls back to the raw package name when the package is not installed; += turns the
     * CharSequence label into a String.
     */
    private String getAppLabel(String packageName) {
        if(packageManager == null)
            packageManager = context.getPackageManager();
        
        String label = "";
        appInfo = null;
        
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        
        if(appInfo!=null) {
            label += packageManager.getApplicationLabel(appInfo);
        } else {
            label = packageName;
        }
        
        return label;
    }
    
    /**
     * Keeps at most one decimal and drops a trailing zero: 1.5 gives "1.5", 1.0 gives "1".
     */
    private final DecimalFormat hoursFormat = new DecimalFormat("#.#");
    
    private TextView timeRangeView;
    private String timeRangeText;
    
    private Spinner methodSpinner; 
    /**
     * Chooses the branch in refreshStats: 0 is the passed day, 1 today, 2 this week, 3 this month,
     * 4 the last 7 days, 5 the last 30 days and 6 all time. Any other value matches no branch, so
     * dayUsed stays 0 and the reset path runs.
     */
    int rangeType = 0;
    
    /**
     * Placeholder values shown when there are no extras or no usage.
     */
    final void resetStatViews() {
        topTimeView.setText("0s");
        rankView.setText("-");
        accessView.setText("-");
        timeRangeView.setText("-");
    }
    
    /**
     * Each branch sets dayUsed, timeRangeText and data. The tail of the method then shows the
     * time, finds the rank and shows the access count, or resets the views when dayUsed is 0.
     */
    final void refreshStats() {
    	List data = new ArrayList();
        long dayUsed = 0;
        UsageDatabase db = new UsageDatabase(context);

        if (rangeType == 0) {
            // Writes today into the field, so the spinner label that onCreate builds afterwards
            // shows the same day.
            if(this.dateStr == null || this.dateStr.equals("")) {
                dateStr = dateFormat.format(new Date());
            }
            Date targetDate = null;
            try {
                // If parsing fails, the seconds are taken for now. loadUsageForDay then parses
                // dateStr again, catches the same exception and returns the empty list, so no rank
                // is found.
                targetDate = isoDateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                targetDate = new Date();
            }
            dayUsed = db.getDayUsedSeconds(packageName, targetDate);
            
            timeRangeText = displayDateFormat.format(targetDate);
            
            // Day: top apps + per-item access count just for this day.
            data = loadUsageForDay(db, dateStr, data);
            
        } else if (rangeType == 1) {
        	// Ignores dateStr. Formatting and then parsing drops the time of day, which gives
        	// local midnight today.
        	Date today = new Date();
        	String todayStr = dateFormat.format(today);
        	Date targetDate = null;
            try {
                targetDate = isoDateFormat.parse(todayStr);
            } catch (ParseException e) {
                e.printStackTrace();
                targetDate = new Date();
            }
            dayUsed = db.getDayUsedSeconds(packageName, targetDate);
            
            timeRangeText = displayDateFormat.format(targetDate);
            
            // Day: top apps + per-item access count just for this day.
            data = loadUsageForDay(db, todayStr, data);
            
        } else if (rangeType == 2) {
        	
        	dayUsed = db.getWeekUsedSeconds(packageName);
        	
        	// calculate this week time range text
            GregorianCalendar cal = new GregorianCalendar();
            GregorianCalendar now = new GregorianCalendar();
            int startOfWeek = Calendar.MONDAY;
            cal.set(GregorianCalendar.DAY_OF_WEEK, startOfWeek);
            cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
            cal.set(GregorianCalendar.MINUTE, 0);
            cal.set(GregorianCalendar.SECOND, 0);
            cal.set(GregorianCalendar.MILLISECOND, 0);

            // start day of week should not be future.
            if(cal.after(now)){
            	cal.add(GregorianCalendar.DAY_OF_MONTH, -7);
            }

            // The range ends at the moment of the call, and the text reads "start - now".
            Date startDate = cal.getTime();

            Date endDate = new Date();

            timeRangeText = displayDateFormat.format(startDate)
            		+ " - " + context.getString(R.string.now);

            // Both bounds are formatted as yyyy-MM-dd and parsed again in loadUsageRange, so each
            // becomes midnight of its day.
            data = loadUsageRange(db, 
                                             isoDateFormat.format(startDate),
                                             isoDateFormat.format(endDate),
                                             data);
            
        } else if (rangeType == 3) {
        	
        	dayUsed = db.getMonthUsedSeconds(packageName);
        	
        	// calculate this month time range text
            GregorianCalendar cal = new GregorianCalendar();
            // The range starts at 00:00 on the 1st of the current month.
            cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
            cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
            cal.set(GregorianCalendar.MINUTE, 0);
            cal.set(GregorianCalendar.SECOND, 0);
            cal.set(GregorianCalendar.MILLISECOND, 0);
            
            Date startDate = cal.getTime();
            Date endDate = new Date();
            timeRangeText = displayDateFormat.format(startDate)
            		+ " - " + context.getString(R.string.now);
            
            data = loadUsageRange(db, 
                                             isoDateFormat.format(startDate),
                                             isoDateFormat.format(endDate),
                                             data);
            
        } else if (rangeType == 4) {
        	
            // A rolling window: if today is the 10th, the start is 00:00 on the 3rd, as
            // getDateDaysAgo computes it.
            dayUsed = db.getUsageSecondsSinceDays(7, packageName);
        
            Date startDate = getDateDaysAgo(7);
            Date endDate = new Date();
            timeRangeText = displayDateFormat.format(startDate)
            		+ " - " + context.getString(R.string.now);
            
            data = loadUsageRange(db, 
                                             isoDateFormat.format(startDate),
                                             isoDateFormat.format(endDate),
                                             data);
            
        } else if (rangeType == 5) {
        	
            dayUsed = db.getUsageSecondsSinceDays(30, packageName);
        
            Date startDate = getDateDaysAgo(30);
            Date endDate = new Date();
            timeRangeText = displayDateFormat.format(startDate)
            		+ " - " + context.getString(R.string.now);
            
            data = loadUsageRange(db, 
                                             isoDateFormat.format(startDate),
                                             isoDateFormat.format(endDate),
                                             data);
        
        } else if (rangeType == 6) {
        	
            // 9999 days back stands for all time, so the label is the all_time string instead of a
            // date.
            dayUsed = db.getUsageSecondsSinceDays(9999, packageName);
        
            Date startDate = getDateDaysAgo(9999);
            Date endDate = new Date();
            timeRangeText = context.getString(R.string.all_time);
            
            data = loadUsageRange(db, 
                                             isoDateFormat.format(startDate),
                                             isoDateFormat.format(endDate),
                                             data);
        
        }
        
        // Zero seconds takes the reset branch, even when the package appears in data.
        if(dayUsed != 0) {
        	String usedTime = "";
        	
			// Chooses the largest unit that is reached: 5400 s gives 1.5h, 90 s gives 1.5m, 59 s
			// gives 59s. 3599 s gives 59.98 minutes, which "#.#" rounds to "60m".
			if(dayUsed >= 3600){
				usedTime = hoursFormat.format(dayUsed/3600.0) + "h";
		    } else if(dayUsed >= 60){
				usedTime = hoursFormat.format(dayUsed/60.0) + "m";
		    } else {
		    	usedTime = dayUsed+"s";
		    }
        	
        	timeRangeView.setText(timeRangeText);
        	
        	// Rank is the 1-based position in the returned list. If the package is absent, rank
        	// and access show "-".
        	rankView.setText("-");
        	accessView.setText("-");
        	// The rank is the 1-based index in the returned order; the third record gives "3".
        	// Only the first record that matches is used.
        	for(int i=0; i != data.size(); i++){
        		DailyUsageRecord udr = (DailyUsageRecord)data.get(i);
        		if(udr.packageName.equals(packageName)){
                    rankView.setText((i+1)+"");
                    accessView.setText(udr.accessCount == -1 ? "-" : udr.accessCount+""); // -1: no open count
                    break;
                }
            }
        	topTimeView.setText(usedTime);
        } else {
        	// Resetting also blanks the range text, so it is written back afterwards to keep the
        	// selected range visible.
        	resetStatViews();
            timeRangeView.setText(timeRangeText);
        }
    }

    /**
     * Returns the passed list unchanged if dateStr fails to parse. A record with no key in
     * accessCounts keeps its own accessCount.
     */
    private List loadUsageForDay(UsageDatabase db, String dateStr, List data){
        try{
            data = db.getRecordsOnDay(isoDateFormat.parse(dateStr), packageFilter);
            
            // Read access counts for this exact day only.
            TimelineDbHelper helper = new TimelineDbHelper(context);
            accessCounts = helper.countByPackageForDay(isoDateFormat.parse(dateStr), packageFilter);

            int size = data.size();
            String key;
            for(int i=0; i != size; i++){
            	DailyUsageRecord app = (DailyUsageRecord)data.get(i);
            	key = app.packageName;
                if(accessCounts.containsKey(key)){
                    // Values are cast to Integer, so the helper's map must hold Integer values.
                    app.accessCount = (Integer)accessCounts.get(key);
                }
            }

            Log.d("atm2", "app detail query");
        } catch(ParseException e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns originalData when either bound fails to parse, since data is only replaced after
     * both parses succeed.
     */
    private List loadUsageRange(UsageDatabase db, String isoStart,
                                         String isoEnd, List originalData){
        List data = originalData;
        // The catch below names its exception e1 because e is already this local variable.
        Date s=null, e=null;
        try{
            s = isoDateFormat.parse(isoStart);
            e = isoDateFormat.parse(isoEnd);
            
            data = db.getRecordsInRange(s, e, packageFilter);
            
            // Read access counts for the same range.
            TimelineDbHelper helper = new TimelineDbHelper(context);
            accessCounts = helper.countByPackage(s, e, packageFilter);

            int size = data.size();
            String key;
            for(int i=0; i != size; i++){
            	DailyUsageRecord app = (DailyUsageRecord)data.get(i);
            	key = app.packageName;
                if(accessCounts.containsKey(key)){
                    app.accessCount = (Integer)accessCounts.get(key);
                }
            }

            Log.d("atm2", "app detail range query");
        } catch(ParseException e1){
            e1.printStackTrace();
        }

        return data;
    }

    /**
     * Steps back by whole days, crossing month and year edges, and then sets the time to 00:00.
     * With 7, a call at 14:00 on the 10th gives 00:00 on the 3rd.
     */
    private static Date getDateDaysAgo(int daysAgo) {
        Calendar c = new GregorianCalendar();
        
        // midnight, the given number of days ago
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        return c.getTime();
    }
    
    /**
     * The views must be bound before refreshStats runs, because it writes to them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.app_detail);
        
        final Bundle bundle = getIntent().getExtras();
        
        appNameView = (TextView) this.findViewById(R.id.tvAppName);
        topTimeView = (TextView) this.findViewById(R.id.tvTopTime);
        rankView = (TextView) this.findViewById(R.id.tvRank);
        accessView = (TextView) this.findViewById(R.id.tvAccess);
        iconView = (ImageView) this.findViewById(R.id.ivImage);
        
        timeRangeView = (TextView) this.findViewById(R.id.tvRecordTimeRange);
        
        // Without extras, packageName and dateStr stay null, so only the placeholder stats are
        // shown and the spinner's first entry shows today.
        if(bundle!=null){
        	packageName = bundle.getString("packagename");
        	packageFilter = bundle.getString("packageFilter");
        	dateStr = bundle.getString("dateStr");
        	appNameView.setText(getAppLabel(packageName));
        	iconView.setImageDrawable(getAppIcon(packageName));
            
            refreshStats();
        } else {
            resetStatViews();
        }
        
        if(packageName!=null && !packageName.equals("")) {
            AppUtils.underline(appNameView);
            appNameView.setOnClickListener(new AppNameClickListener(this));
        }
        
        // spinner
        methodSpinner = (Spinner) this.findViewById(R.id.spinnerAppDetailMethod); 
        // The first entry of the resource array is overwritten with the real date.
        String[] itemStrs = this.getResources().getStringArray(R.array.app_detail_method_array);  
        
        // replace the first one with actual day 
        Date dayDate = null;
        try {
            // Falls back to today if dateStr is missing or cannot be parsed.
            dayDate = dateStr == null ? new Date() : isoDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            dayDate = new Date();
        }
        itemStrs[0] = displayDateFormat.format(dayDate);
        
        // Uses the platform's stock spinner layouts for the closed view and the drop-down rows.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, itemStrs);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodSpinner.setAdapter(spinnerArrayAdapter); 
        methodSpinner.setOnItemSelectedListener(new MethodSelectListener(this));
        
        ActionBar actionBar = getSupportActionBar();
        // Sets the action bar background to an opaque color (alpha FF) and shows the home icon as
        // an up arrow.
        actionBar.setBackgroundDrawable(
                new ColorDrawable(0xFF0294C7));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up simply finishes the activity, returning to whatever screen launched it.
        case android.R.id.home:
            finish();
            return true;
            
        }
        return super.onOptionsItemSelected(item);
    }
}

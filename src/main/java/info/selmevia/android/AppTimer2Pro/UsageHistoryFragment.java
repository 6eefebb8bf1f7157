/*
 * Builds the usage-history screen: one expandable group per recorded day for the apps on the
 * service's timer list, with per-app rows and a button to clear old data. onCreateView turns the
 * timer list into selectedPackages, builds the SQL filter clause packageFilter from it, creates
 * the adapter and only then calls loadHistory, which needs both. loadHistory fills the first day's
 * rows at once and leaves later days empty for the adapter to load on demand through
 * loadHistoryForDate. The adapter and dialog listeners also use getAppLabel, getAppIcon,
 * labelCache and refreshAfterChange.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public final class UsageHistoryFragment extends Fragment {
  private SharedPreferences prefs;
  
  private boolean creating = false;
  FragmentActivity activity;
  private View rootView;
  private HistoryExpandableAdapter adapter;
  ExpandableListView expandableList;

  private TextView messageView, legendView;
  
  /**
   * Date keys are yyyy-MM-dd in Locale.US, matching the adapter's dateKeyFormat.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  private PackageManager packageManager;
  private ApplicationInfo applicationInfo;
  
  /**
   * Package names from the timer list, stored as keys; only the keys are read.
   */
  private Hashtable selectedPackages;
  /**
   * SQL fragment appended to database queries, built by buildPackageFilter.
   */
  String packageFilter;
  /**
   * Per-package access counts for the last day loaded; replaced on each loadHistoryForDate call.
   */
  private Hashtable subQueryTotals;
  Button clearHistoryButton;
  /**
   * Package name to display label, filled by the adapter as rows are bound.
   */
  Hashtable labelCache = new Hashtable();
  
  /**
   * Returns the app's icon, or null when the package is not installed, in which case the adapter
   * shows its default icon. The PackageManager is fetched once and kept.
   */
  Drawable getAppIcon(String packageName) {
    if (packageManager == null) {
      packageManager = activity.getPackageManager();
    }
    
    Drawable icon = null;
    ApplicationInfo ai = null;
    
    try {
      ai = packageManager.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
    }
    if (ai != null) {
        icon = packageManager.getApplicationIcon(ai); 
    }
    
    return icon;
  }
  
  /**
   * Adds one adapter group per daily total, in the order the database returns them, and returns
   * the totals so the caller can tell whether any usage exists. Requires adapter and packageFilter
   * to be set.
   */
  private List loadHistory(UsageDatabase db) {
    List totals = db.getFilteredDailyTotals(packageFilter);
    DailyUsageRecord dur;
    List entries;
    long seconds;
    for (int i=0; i!=totals.size(); i++) {
      dur = (DailyUsageRecord)totals.get(i);
      entries = new ArrayList(); 
      // Only the first day gets its per-app rows now; the others get empty lists, which the
      // adapter treats as not loaded yet.
      if(i == 0)
      {
        //Fetch the detail daily usage records on the top group
        entries = loadHistoryForDate(db, dur.recordDate, entries);
      } 

      seconds = dur.totalSeconds;
      String days;
      // Same short text as the adapter's sumDurations, e.g. 600 s gives 10.0m and 0 s gives empty
      // text.
      if (seconds == 0) {
          days = "";
      } else if (seconds < 60) {
        days = seconds + "s";
      } else {
        double minutes = seconds/60.0;
        days = String.format("%.1f", minutes) + "m";                
      }
      
      // A new list is stored, so each group holds its own entries list.
      adapter.addGroup(dur.recordDate, dur.recordDate, days, new ArrayList(entries));
    }
    
    return totals;
  }
  
  /**
   * getChildrenCount(0) also loads the first day if needed; with no groups it returns 0, so
   * nothing is expanded.
   */
  private void expandFirstGroup() {
    if (adapter != null && this.expandableList != null) {
      if (adapter.getChildrenCount(0) > 0) {
        this.expandableList.expandGroup(0);
      }  
    }
  }
  
  /**
   * Drops data older than the given number of days from both stores, rebuilds every group from a
   * fresh UsageDatabase and refreshes the list, then resets the service's current timer and reads
   * the timer state for the foreground package. The clear-history dialog calls it with 7, 14 or
   * 21.
   */
  void refreshAfterChange(UsageDatabase db, TimelineDbHelper timelineDb, int days) {
    db.deleteOlderThan(days);
    timelineDb.deleteOlderThan(days);

    if (this.adapter != null) {
        adapter.clearGroups();    
    }
    
    db = new UsageDatabase(activity);
    loadHistory(db);
    
    if (this.adapter != null) {
        adapter.notifyDataSetChanged();    
    }
    expandFirstGroup();
    
    info.selmevia.android.AppTimer2Pro.AppTimerService.resetCurrentTimer();
    String packageName = info.selmevia.android.AppTimer2Pro.AppTimerService.getForegroundPackage(activity);
    info.selmevia.android.AppTimer2Pro.AppTimerService.getTimerState(packageName);
  }
  
  /**
   * Builds a clause such as AND packageName IN ('a.b', 'c''d') from the selected names, doubling
   * single quotes; Hashtable key order is unspecified, so the order of names varies. Returns an
   * empty string only when selectedPackages is null.
   */
  private String buildPackageFilter() {
    StringBuffer ret = new StringBuffer();
    
    ret.append(" AND packageName IN (");

    if (selectedPackages != null) {
      Enumeration e = this.selectedPackages.keys();
      while (e.hasMoreElements()) {
        String pkg = e.nextElement().toString();
        // quotes are doubled so the name stays inside the SQL string literal
        ret.append("'").append(pkg.replace("'", "''")).append("'");
        
        if (e.hasMoreElements()) {
          ret.append(", ");
        }      
      }
      ret.append(")");
      return ret.toString();
    } else {
      return "";
    }
  }
  
  /**
   * Returns the installed app's label followed by two spaces, or the bare package name when the
   * package cannot be found, for example after the app was uninstalled.
   */
  final String getAppLabel(String packageName) {
    if (packageManager == null) {
      packageManager = activity.getPackageManager();
    }
    
    try {
      applicationInfo = packageManager.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      applicationInfo = null;
    }
    
    return (applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo)+"  " : packageName;
  }
  
  private int getSelectedCount() {
    if (this.selectedPackages != null) {
        return this.selectedPackages.size();
    } else {
        return 0;
    }
  }
  
  /**
   * Returns that day's DailyUsageRecord list for the filtered packages, with accessCount set from
   * the timeline store's per-package counts. If the date key does not parse, the list passed in is
   * returned unchanged.
   */
  protected final List loadHistoryForDate(UsageDatabase db, String strDate, List entries) {
    Date date;
    
    try {
        date = dateFormat.parse(strDate);
        entries = db.getRecordsOnDay(date, packageFilter);
    } catch (ParseException e) {
        e.printStackTrace();
        return entries;
    }
    
    try {
        date = dateFormat.parse(strDate);
        
        TimelineDbHelper dbHelper = new TimelineDbHelper(activity);
        
        subQueryTotals = dbHelper.countByPackageForDay(date, packageFilter);
        
        DailyUsageRecord dur;
        String pkg;
        Integer appTotal;
        
        int size = entries.size();
        for (int i=0; i!=size; i++) {
          dur = (DailyUsageRecord)entries.get(i);
          pkg = dur.packageName;
          // Packages missing from the counts keep whatever accessCount the record already had.
          if (subQueryTotals.containsKey(pkg)) {
            appTotal = (Integer) subQueryTotals.get(pkg);
            dur.accessCount = appTotal;
          }
        }
    
        Log.d("atm2", "sub query");
        return entries;
    } catch (ParseException e) {
        e.printStackTrace();
    }

    return entries;
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    creating = true;
    
    activity = getActivity();
    
    rootView = inflater.inflate(R.layout.usage_history, container, false);

    // Showing and hiding progress need the host to be AppTimerActivity; any failure is only
    // logged.
    try {
      ((AppTimerActivity)getActivity()).showProgress();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    //load contents (the length of selected package list) for the first time 
    selectedPackages = new Hashtable();
	// The timer list is a semicolon-separated string; a list with no semicolon at all yields no
	// selected packages, and blank entries are skipped, while other names are stored untrimmed.
	if (!(info.selmevia.android.AppTimer2Pro.AppTimerService.timerList.equals(""))&&(info.selmevia.android.AppTimer2Pro.AppTimerService.timerList != null) && (info.selmevia.android.AppTimer2Pro.AppTimerService.timerList.contains(";"))) 
    {
        String[] packageList = info.selmevia.android.AppTimer2Pro.AppTimerService.timerList.split(";");
        for (String package_ : packageList) 
        {
            if (!package_.trim().equals("")) 
            {
                selectedPackages.put(package_, true);
            }
        }
    }    
	    
    clearHistoryButton = (Button)rootView.findViewById(R.id.btnClearHistory);
    
    clearHistoryButton.setOnClickListener(new ClearHistoryClickListener(this));
        
    // Runs after selectedPackages is filled and before loadHistory, which passes the clause to the
    // database.
    packageFilter = buildPackageFilter();
    
    expandableList = (ExpandableListView) rootView.findViewById(R.id.expandableList);
    // The adapter must exist before loadHistory, which adds groups to it.
    adapter = new HistoryExpandableAdapter(this, activity, expandableList);       
    
    UsageDatabase db;
    List totals;
    
    db = new UsageDatabase(activity);
    totals = loadHistory(db);
    
    expandableList.setAdapter(adapter);
    
    expandFirstGroup();    
    
    messageView = (TextView)rootView.findViewById(R.id.tvMessage);
    legendView = (TextView)rootView.findViewById(R.id.tvHistoryLegend);
    
    AppUtils.underline(legendView);
    
    legendView.setOnClickListener(new LegendClickListener(this));
    
    String msg;
    Log.d("atm2", getSelectedCount()+"");
    // Three states: no timer-listed apps shows the add-apps message, no recorded days shows the
    // collect-data message, otherwise the list controls are shown; the first two hide the clear
    // button and the legend.
    if (getSelectedCount() == 0) { // check if there are selected timer lists             
        msg = activity.getString(R.string.please_add_apps_to_timerlist);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        clearHistoryButton.setVisibility(View.GONE);
        legendView.setVisibility(View.GONE);
    } else if (totals.size() == 0) { // check if any usage has been recorded
        msg = activity.getString(R.string.please_collect_more_data_for_activity);
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
        clearHistoryButton.setVisibility(View.GONE);
        legendView.setVisibility(View.GONE);
    } else {
        msg = "";
        messageView.setText(msg);
        messageView.setVisibility(View.GONE);
        
        clearHistoryButton.setVisibility(View.VISIBLE);
        legendView.setVisibility(View.VISIBLE);
    }
    
    if (prefs == null) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    } 
    
    try {
        ((AppTimerActivity)getActivity()).hideProgress();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    creating = false;
    
    return rootView;
  }
  
  @Override
  public final void onResume() {
      // Clearing history is disabled while a password is still required and re-enabled once it is
      // not; this runs on every resume, so it also re-enables the button after a clear-all had
      // disabled it.
      if (AppTimerActivity.needsPassword()) {
          if (clearHistoryButton != null) {
              clearHistoryButton.setEnabled(false);    
          } 
      } else {
          if (clearHistoryButton != null) {
              clearHistoryButton.setEnabled(true);
          }
      }
    super.onResume();
  }

}

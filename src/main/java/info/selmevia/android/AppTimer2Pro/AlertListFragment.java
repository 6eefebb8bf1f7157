/*
 * Lists the stored alert profiles and, for each one, the seconds used in the period picked by
 * AppTimerService.alertDisplayMode (0 day, 1 week, 2 month). onCreateView inflates the layout and
 * turns on the add and mode buttons only when AppTimerService.timerList names monitored apps. It
 * then loads preferences into the service's static fields and calls refreshAppList; onResume calls
 * it again once the list view exists. refreshAppList rebuilds alertProfiles and usageTimes in the
 * same order, and profiles named "group:<id>" sum usage over the packages of a category. The
 * static helpers take the fragment and open dialogs or activities, handing the fragment to
 * listener classes.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class AlertListFragment extends SherlockFragment {
	private AlertDbHelper dbHelper;
	/**
	 * Holds the AppRecord entries from AlertDbHelper.getAll; refreshAppList replaces it on every
	 * call and checks it for null before computing usage.
	 */
	List alertProfiles;
	private Button addAlertButton;
	private ListView listView;
	SharedPreferences prefs;
	FragmentActivity activity;
	/**
	 * Entries of AppTimerService.timerList split on ';', rebuilt by onCreateView and
	 * showSelectAppDialog.
	 */
	ArrayList monitoredApps;
	private TextView messageView;
	private Button modeButton;
	/**
	 * Usage seconds per alert, stored at the same index as that alert in alertProfiles.
	 */
	List usageTimes;
	/**
	 * Created on first use in refreshAppList and kept for later refreshes.
	 */
	private UsageDatabase usageStats;
	
	private Button categoryButton;
	/**
	 * Created lazily by refreshAppList or categoryNameExists, whichever runs first.
	 */
	CategoryDbHelper categoryDb;
	
	private View rootView;
	private boolean initializing = false;
	
	/**
	 * Returns the stored int, or Default when none is stored. If getInt throws, for example
	 * because the key holds another type, the key is overwritten with Default and Default is
	 * returned.
	 */
	private int getIntPref(String key, int Default) {
		try {
			return (prefs.getInt(key, Default));
		} catch (Exception e) {
			final SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(key, Default);
			edit.commit();
		}
		return Default;
	}

	/**
	 * Sums usage for every package in the category's ';'-separated packageList by building an SQL
	 * IN clause. For "a;b" the clause is " packageName IN ('a', 'b')". The result is 0 when the
	 * list is null or empty, when the display mode is not 0, 1 or 2, or when anything throws (the
	 * stack trace is printed).
	 */
	private long getGroupUsageTime(AppCategory profile){
		long seconds = 0;
		
		try{
			if (profile.packageList != null && profile.packageList.equals("") == false){
				String[] pkgArray = profile.packageList.split(";");
				
				StringBuffer whereBuffer = new StringBuffer();
				whereBuffer.append(" packageName IN (");
				
				String whereClause = "";
				
			    if (pkgArray != null) {
			    	// build the quoted IN list of the group's packages
			    	ArrayList collection = new ArrayList<String>(Arrays.asList(pkgArray));
			    	
			    	Enumeration e = Collections.enumeration(collection);
			        
			        while(e.hasMoreElements()) {
			        	String packageName = e.nextElement().toString();
			        	// Doubling single quotes keeps the SQL literal intact, so o'x is sent as
			        	// 'o''x'.
			        	whereBuffer.append("'").append(packageName.replace("'", "''")).append("'");
			        	
			        	// The separator is written only while more names follow, so the list never
			        	// ends in a comma.
			        	if (e.hasMoreElements())
			        		whereBuffer.append(", ");
			        }
			        
			        whereBuffer.append(")");
			        
			        whereClause = whereBuffer.toString();
			    }
			    
			    // The same mode values as refreshAppList choose the period, keeping group and
			    // single-app totals comparable.
			    if (AppTimerService.alertDisplayMode == 0){
					seconds = usageStats.getTodayUsedSecondsWhere(whereClause);
				}
				else if (AppTimerService.alertDisplayMode == 1){
					seconds = usageStats.getWeekUsedSecondsWhere(whereClause);
				}
				else if (AppTimerService.alertDisplayMode == 2){
					seconds = usageStats.getMonthUsedSecondsWhere(whereClause);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return seconds;
	}
	
	/**
	 * Same fallback as getIntPref: if getString throws, Default is stored under the key and
	 * returned.
	 */
	private String getStringPref(String key, String Default) {
		try {
			return prefs.getString(key, Default);
		} catch (Exception e) {
			final SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, Default);
			edit.commit();
		}
		return Default;
	}

	/**
	 * Needs rootView, so it may run only after onCreateView has inflated the layout. Each call
	 * reloads all profiles, recomputes usageTimes index for index, and attaches a fresh adapter to
	 * the list view.
	 */
	final void refreshAppList(){
		dbHelper = new AlertDbHelper(activity);
		this.alertProfiles = dbHelper.getAll();
		
		if (this.alertProfiles != null){
			if (usageStats == null){
				usageStats = new UsageDatabase(this.activity);
			}
			
            if (categoryDb == null){
            	categoryDb = new CategoryDbHelper(this.activity);
			}
			
			usageTimes = new ArrayList();
			for(int i=0; i != alertProfiles.size(); i++){
				AppRecord record = (AppRecord) alertProfiles.get(i);
				if (record.packageName.startsWith("group:")){
					// Parses the text after the first colon, so "group:12" gives category 12;
					// Integer.parseInt throws on a non-numeric id.
					int categoryId = Integer.parseInt(record.packageName.split(":")[1]);
					
					AppCategory category = categoryDb.findById(categoryId);

					if (category != null){
						usageTimes.add(getGroupUsageTime(category));
					}
					else{
						// A missing category still adds an entry, which keeps usageTimes aligned
						// with alertProfiles.
						usageTimes.add((long) 0);
					}
				}
				else{
					// Any mode other than 0, 1 or 2 leaves 0, so the entry is still added and the
					// lists stay aligned.
					long seconds = 0;
					
					if (AppTimerService.alertDisplayMode == 0){
						seconds = usageStats.getTodayUsedSeconds(record.packageName);
					}
					else if (AppTimerService.alertDisplayMode == 1){
						seconds = usageStats.getWeekUsedSeconds(record.packageName);
					}
					else if (AppTimerService.alertDisplayMode == 2){
						seconds = usageStats.getMonthUsedSeconds(record.packageName);
					}
					
					usageTimes.add(seconds);
				}
			}
		}
		
		final AlertListAdapter dataAdapter = new AlertListAdapter(this, this.getActivity(), this.alertProfiles);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listView = (ListView) rootView.findViewById(R.id.lvMain);
		listView.setAdapter(dataAdapter);

		// Item clicks go to AppListItemClickListener, which receives this fragment.
		listView.setOnItemClickListener(new AppListItemClickListener(this));
	}
	
	/**
	 * Trims the name before looking it up, so "  Work " is checked as "Work". It creates
	 * categoryDb if needed, so it works before any refresh.
	 */
	static boolean categoryNameExists(AlertListFragment fragment, String name) {
		if (fragment.categoryDb == null){
			fragment.categoryDb = new CategoryDbHelper(fragment.activity);
		}
		String trimmedName = name.trim();
		return fragment.categoryDb.findByName(trimmedName) != null;
	}
	
	@SuppressWarnings("unchecked")
	static ArrayList getMonitoredApps() {
		ArrayList list = null;

		if (!AppTimerService.timerList.equals("")
				&& AppTimerService.timerList != null) {
			String[] timerArray = AppTimerService.timerList.split(";");
			list = new ArrayList(Arrays.asList(timerArray));
		} else {
			list = new ArrayList();
		}

		return list;
	}
	
	/**
	 * Starts SelectAppForCat with the category name in the "catname" extra.
	 */
	static void openCategoryApps(AlertListFragment fragment, String categoryName) {
		Intent intent = new Intent();
		intent.setClass(fragment.activity, SelectAppForCat.class);
		intent.putExtra("catname", categoryName);
		fragment.startActivity(intent);
	}
	
	/**
	 * Starts AlertProfileActivity with the package name, or a "group:" name, in the "pkname"
	 * extra.
	 */
	static void openAlertProfile(AlertListFragment fragment, String packageName) {
		Intent intent = new Intent();
		intent.putExtra("pkname", packageName);
		intent.setClass(fragment.activity, AlertProfileActivity.class);
		fragment.startActivity(intent);
	}
	
	/**
	 * Shows the choices from R.array.alert_type_array; OK is handled by ChoiceClickListener and
	 * cancel by DismissDialogListener2.
	 */
	static void showAlertTypeDialog(AlertListFragment fragment) {
		String title = fragment.activity.getString(R.string.dialog_alert_type_title);
		String okText = fragment.activity.getString(R.string.ok);
		String cancelText = fragment.activity.getString(R.string.cancel);
		ChoiceClickListener okListener = new ChoiceClickListener(fragment);
		DismissDialogListener2 cancelListener = new DismissDialogListener2(fragment);
		String[] items = fragment.getResources().getStringArray(R.array.alert_type_array);
		AppUtils.showListDialog(fragment.activity, title, okText, cancelText, okListener, cancelListener, items);
	}
	
	static void showAlertHelpDialog(AlertListFragment fragment) {
		String title = fragment.activity.getString(R.string.dialog_alert_help_title);
		String message = fragment.activity.getString(R.string.dialog_alert_help_desc);
		String okText = fragment.activity.getString(R.string.ok);
		PlaceholderDialogListener okListener = new PlaceholderDialogListener(fragment);
		AppUtils.showMessageDialog(fragment.activity, title, message, okText, okListener);
	}
	
	/**
	 * The single-choice list starts on the current alertDisplayMode, so the index saved by
	 * DisplayModeOkListener uses the same 0..2 scale.
	 */
	static void showDisplayModeDialog(AlertListFragment fragment) {
		String title = fragment.activity.getString(R.string.dialog_select_display_mode);
		String okText = fragment.activity.getString(R.string.ok);
		String cancelText = fragment.activity.getString(R.string.cancel);
		DisplayModeOkListener okListener = new DisplayModeOkListener(fragment);
		DismissDialogListener2 cancelListener = new DismissDialogListener2(fragment);
		String[] items = fragment.getResources().getStringArray(R.array.alertListDisplayMode);
		AppUtils.showSingleChoiceDialog(fragment.activity, title, okText, cancelText, okListener, cancelListener, items, AppTimerService.alertDisplayMode);
	}
	
	/**
	 * NewCategoryNameWatcher checks each edit of the name field and switches the OK button on or
	 * off; CreateCategoryOkListener reads the same EditText.
	 */
	static void showCreateCategoryDialog(AlertListFragment fragment) {
		LayoutInflater layoutInflater = fragment.activity.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
		builder.setTitle(R.string.create_category_title);
		View view = layoutInflater.inflate(R.layout.create_category, null);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		EditText nameEditText = (EditText) view.findViewById(R.id.txtName);
		TextView messageTextView = (TextView) view.findViewById(R.id.tvMessage);
		nameEditText.addTextChangedListener(new NewCategoryNameWatcher(fragment, nameEditText, messageTextView, dialog));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.activity.getString(R.string.ok), new CreateCategoryOkListener(fragment, nameEditText));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.activity.getString(R.string.cancel), new DismissDialogListener2(fragment));
		dialog.setOnDismissListener(new CreateCategoryDismissListener(fragment));
		dialog.setCancelable(true);
		// AlertDialog.getButton returns the button only after the dialog is shown, so the button
		// is disabled after show().
		dialog.show();
		// enabled once a valid name has been entered
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
	
	/**
	 * Writes the mode under "alertdisplaymodeindex", the key onCreateView reads back, and reloads
	 * fragment.prefs first.
	 */
	static void saveDisplayMode(AlertListFragment fragment) {
		fragment.prefs = PreferenceManager.getDefaultSharedPreferences(fragment.activity);
		SharedPreferences.Editor edit = fragment.prefs.edit();
		edit.putInt("alertdisplaymodeindex", AppTimerService.alertDisplayMode);
		edit.commit();
	}
	
	/**
	 * Rebuilds monitoredApps from timerList and shows it in a spinner;
	 * MonitoredAppSelectedListener tracks the selection and MonitoredAppOkListener reads the
	 * spinner on OK.
	 */
	static void showSelectAppDialog(AlertListFragment fragment) {
		fragment.monitoredApps = getMonitoredApps();
		MonitoredAppSpinnerAdapter adapter = new MonitoredAppSpinnerAdapter(fragment, fragment.getActivity(), fragment.monitoredApps);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = new Spinner(fragment.activity);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MonitoredAppSelectedListener(fragment));
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
		builder.setTitle(fragment.activity.getString(R.string.select_app_monitored)).setView(spinner)
				.setPositiveButton(fragment.activity.getString(R.string.ok), new MonitoredAppOkListener(fragment, spinner));
		builder.create().show();
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		initializing = true;
		
		activity = getActivity();
		
		rootView = inflater.inflate(R.layout.alert, container, false);
		
		// The cast sits in a try, so a host that is not an AppTimerActivity only prints a stack
		// trace.
		try{
			((AppTimerActivity) getActivity()).showProgress();
		}
		catch(Exception ex){
        	ex.printStackTrace();
        }
		
		addAlertButton = (Button) rootView.findViewById(R.id.btnAddAlert);
		modeButton = (Button) rootView.findViewById(R.id.btnMode);
		
		addAlertButton.setOnClickListener(new AddAlertClickListener(this));
		
		messageView = (TextView) rootView.findViewById(R.id.tvMessage);
		AppUtils.underline(messageView);
		messageView.setOnClickListener(new AppRefreshClickListener(this));
		
		this.monitoredApps = getMonitoredApps();
		
		// With monitored apps the hint is gray and both buttons are usable; with none the red
		// prompt shows, adding is disabled and the mode button is removed from the layout.
		if (this.monitoredApps != null && this.monitoredApps.size() != 0){
			messageView.setTextColor(Color.GRAY);
			messageView.setText(activity.getString(R.string.add_alert_desc));
			addAlertButton.setEnabled(true);
			
		    	modeButton.setVisibility(View.VISIBLE);
			
		}
		else{
			messageView.setTextColor(Color.RED);
			messageView.setText(activity.getString(R.string.add_mon_app_first));
			addAlertButton.setEnabled(false);
			
		    	modeButton.setVisibility(View.GONE);
		}
		
		modeButton.setOnClickListener(new AppSortClickListener(this));
		
		categoryButton = (Button) rootView.findViewById(R.id.btnCategory);
		categoryButton.setOnClickListener(new AppFilterClickListener(this));

	    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	    // Loads the saved timer list into the service's static field, defaulting to "".
	    AppTimerService.timerList = getStringPref("timerlist", "");
	    
	    // The current mode is the default, so a missing key keeps it unchanged.
	    AppTimerService.alertDisplayMode = getIntPref("alertdisplaymodeindex", AppTimerService.alertDisplayMode);

        // Runs after the mode is loaded, so the usage figures match the saved period.
        refreshAppList();

        try{
			((AppTimerActivity) getActivity()).hideProgress();
		}
		catch(Exception ex){
        	ex.printStackTrace();
        }
        
        initializing = false;
        
        return rootView;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		// listView is set only by refreshAppList, so this refresh runs only after onCreateView; it
		// reloads profiles and usage changed elsewhere.
		super.onResume();
		
		if (listView != null){
			refreshAppList();
		}
	}
}

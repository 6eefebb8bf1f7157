/*
 * Lists the device's home and launcher apps so the user can tick which ones get timers, and stores
 * the ticks as a ";"-separated package string under the "timerlist" preference. onCreate builds
 * apps with one entry per package, leaves out packages whose name contains
 * "info.selmevia.android.AppTimer", and pre-checks entries already in the stored list. The static
 * checked array runs in step with apps and is what the adapter, the listeners, updateTitle and
 * saveSelection all read and write. saveSelection turns the checked entries back into the string
 * and writes it to both the preference and AppTimerService.timerList.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Hashtable;

public class SelectApp extends SherlockActivity
{
    private ListView listView;
    private Button okButton;
    private Button cancelButton;
    
    private SharedPreferences prefs;
    
    private ArrayAdapter adapter;
    ArrayList<ResolveInfo> apps = null;
    
    /**
     * Holds the last string built by saveSelection, such as "com.a;com.b;", where every entry ends
     * in ";".
     */
    private String selectedPackages = "";
    
    boolean initialized = false;
    
    // Set while the adapter sets a row's check box, so its listener ignores the change
    boolean updatingChecks = false;
    
	/**
	 * One flag per entry of apps at the same index, replaced on every onCreate; it is static so
	 * the helper classes that are given this activity can reach it.
	 */
	static boolean[] checked;
	
	
    /**
     * Needs prefs to be set first; if reading throws (for example the key holds a non-string
     * value), the key is overwritten with the default and the default is returned.
     */
    private String getStringPref(String prefKey, String defaultValue)
    {
    	String result = defaultValue;
    	
    	try
    	{
	        result = prefs.getString(prefKey, defaultValue);
    	}
    	catch (Exception e)
    	{
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey, defaultValue);
            editor.commit();
    	}
    	
    	return result;
    }
    
    /**
     * Sets every flag, then notifies the adapter so visible rows redraw; the title uses the array
     * length directly, since every entry is now checked.
     */
    final void selectAll()
    {
    	for (int i = 0; i != checked.length; i++)
    	{
    		checked[i] = true;
    	}

    	adapter.notifyDataSetChanged();
    	this.getSupportActionBar().setTitle(getString(R.string.selected_item, checked.length));
    }
    
    // Shows the number of checked apps in the action bar title
    static void updateTitle(SelectApp app)
    {
    	int count = 0;
    	for (int i = 0; i != checked.length; i++)
    	{
    		if (checked[i])
    		{
    			count++;
    		}
    	}
    	
    	app.getSupportActionBar().setTitle(app.getString(R.string.selected_item, count));
    }
  
	protected final void saveSelection()
	{
		// Entries are appended in list order, so with apps [a, b, c] and rows 0 and 2 checked the
		// result is "a;c;".
		StringBuffer selectItems = new StringBuffer();
		if ( apps != null )
		{
			for (int i = 0; i != checked.length; i++)
			{
				if (checked[i])
				{
					ResolveInfo info = apps.get(i);
					final String pkgName = info.activityInfo.applicationInfo.packageName;
		            
	              	selectItems.append(pkgName + ";");
	            }
			}
			
			selectedPackages = selectItems.toString();
			
			prefs = PreferenceManager.getDefaultSharedPreferences(SelectApp.this);
		    if (selectedPackages == null) selectedPackages = "";
		    
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString("timerlist", selectedPackages);
		    
		    // The static copy on the service is set to the same string as the stored preference,
		    // so both hold the new selection.
		    AppTimerService.timerList = selectedPackages;
		    
		    editor.commit();
		}
	}
        
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_app);
                
        listView = (ListView)findViewById(R.id.lvMain);
                
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        
        okButton.setOnClickListener(new SaveAndCloseListener(this));
        cancelButton.setOnClickListener(new CloseActivityListener(this));

	    prefs = PreferenceManager.getDefaultSharedPreferences(SelectApp.this);
	    // The stored list is loaded into AppTimerService.timerList here because the pre-check loop
	    // below reads it from there.
	    AppTimerService.timerList = getStringPref("timerlist", "");
        
        final PackageManager pm = getPackageManager();
        
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        // Home-screen activities are added first, so they come before ordinary launcher apps in
        // the list.
        ArrayList<ResolveInfo> homes = (ArrayList<ResolveInfo>) pm.queryIntentActivities(homeIntent, 0);
        ArrayList<ResolveInfo> rawApps = (ArrayList<ResolveInfo>) pm.queryIntentActivities( intent, 0 );
                
        apps = new ArrayList();
        // Keeps one row per package: a package with several launcher activities, or with both a
        // home and a launcher activity, appears once, as its first match.
        Hashtable<String, Boolean> uniquePkgList = new Hashtable();
        
        for (ResolveInfo item : homes) {
         	final String pkgName = item.activityInfo.applicationInfo.packageName;
         	
          	if (!uniquePkgList.containsKey(pkgName) && !pkgName.contains("info.selmevia.android.AppTimer"))
          	{
          		apps.add(item);
          		
        	    uniquePkgList.put(pkgName, true);
          	}
        }
         
        for (ResolveInfo item : rawApps) {
            final String pkgName = item.activityInfo.applicationInfo.packageName;
            
          	if (!uniquePkgList.containsKey(pkgName) && !pkgName.contains("info.selmevia.android.AppTimer") && !pkgName.contains("info.selmevia.android.AppTimerPro"))
          	{          		
          		apps.add(item);
          		
        	    uniquePkgList.put(pkgName, true);
          	}
        }        
        
	    if (AppTimerService.timerList == null) AppTimerService.timerList = "";
	    
        // Sized after filtering so that checked[i] always refers to apps.get(i).
        checked = new boolean[apps.size()];
        
        int count = 0;
        for (int i = 0; i != checked.length; i++)
		{
			ResolveInfo info = apps.get(i);
			// Matching whole ";"-separated entries stops "com.foo" from matching "com.foobar;" or "xcom.foo;".
			if ( (";" + AppTimerService.timerList).contains(";" + info.activityInfo.applicationInfo.packageName + ";"))
			{
				checked[i] = true;	
				count++;
			}
			else
			{
				checked[i] = false;
			}				
		}          
        
        // The title starts with the number of pre-checked apps, for example 3 if three listed
        // packages were in the stored list.
        this.getSupportActionBar().setTitle(getString(R.string.selected_item, count));
                
        this.adapter = new AppListAdapter(this, this, apps, pm);
        
        this.listView.setAdapter(this.adapter);        
        
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0294c7));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_select_app, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        
        switch (item.getItemId())
        {
        	// Closes without saving; only the OK button's listener gets this activity for saving.
        	case android.R.id.home:
        	{
        		finish();
        		result = true;
        	}
            break;
        	case R.id.miSelectAll:
        	{
        		// If the adapter is not set, nothing is selected, but the item is still reported
        		// as handled.
        		if (adapter != null)
        		{
        			// With more than 50 apps, for example 80, a yes/no dialog showing 80 appears
        			// first and SelectAllConfirmListener is given this activity; with 50 or fewer,
        			// selectAll runs at once.
        			if (checked.length > 50)
        			{
        				PackageUtils.showTwoButtonDialog(SelectApp.this,
        						getString(R.string.dialog_select_too_many_app_title),
        						getString(R.string.dialog_select_too_many_app_desc, checked.length), 
        						getString(R.string.yes), 
        						getString(R.string.no), 
        						new SelectAllConfirmListener(this), 
        						new NoOpClickListener(this));
        			}
        			else
        			{
        				selectAll();
        			}
        		}
        	}
        	result = true;
        	break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }    
    
}

/*
 * Lets the user choose, from the packages on the timer list, which ones make up an app category
 * (group), then either creates that category or updates it. It is launched with a "catname" extra
 * to create a category of that name, or without one to edit the category with id "catid". onCreate
 * reads all categories, fills otherPackages with the packages of the other categories and, when
 * editing, fills catPackages with this category's packages. The rows are the entries of timerList,
 * and checked runs parallel to selectedPackages. createCategory inserts the category plus an alert
 * record named "group:<id>" and opens AlertProfileActivity, while saveCategory replaces the
 * package list of the existing category.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SelectAppForCat extends SherlockActivity
{
    private ListView listView;
    private Button okButton;
    private Button cancelButton;
    
    private SharedPreferences prefs;
    
    private ArrayAdapter adapter;
    /**
     * The list rows: the timer list split on ";", so index i matches checked[i] and the adapter's
     * row i.
     */
    ArrayList<String> selectedPackages;
    
    /**
     * Used as a set of packages held by categories other than the one being edited, or by any
     * category when creating.
     */
    Hashtable<String, Boolean> otherPackages;
    /**
     * Built only when editing, so it is null when creating; every read is guarded by
     * isExistingCategory.
     */
    private Hashtable<String, Boolean> catPackages;
    
    /**
     * Maps package name to ApplicationInfo for rows whose package is installed; uninstalled
     * packages have no key.
     */
    Hashtable<String, ApplicationInfo> appInfos;
    
	static boolean[] checked;
	
    private CategoryDbHelper database;
    private List<AppCategory> categories;	
    
	boolean ready = false;
	
	// Set while the adapter sets a row's check box, so its listener ignores the change
	boolean updatingChecks = false;
    
	boolean isExistingCategory = false;
	private String catName;
	/**
	 * -1 means no "catid" extra was passed; saveCategory then does nothing.
	 */
	private int catId = -1;
	/**
	 * The activity itself, used for the toasts, the database helpers and the started intent.
	 */
	private Context context;
	
	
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
     * Splits a ";" list, trims each piece and skips empty ones, so "a; b;;" adds a and b; null or
     * "" adds nothing.
     */
    private void loadCatPackages(String input)
    {
    	if (input == null || input.equals(""))
    	{
    		return;
    	}
    	
    	String[] splitArray = input.split(";");
    	for (int i = 0; i != splitArray.length; i++)
    	{
    		String pkgName = splitArray[i].trim();
    		if (!pkgName.equals(""))
    		{
    			if (!catPackages.containsKey(pkgName))
    			{
    				catPackages.put(pkgName, true);	
    			}
    		}
    	}
    }
    
    /**
     * Same parsing as loadCatPackages; a package listed in several other categories becomes a
     * single key.
     */
    private void loadOtherPackages(String input)
    {
    	if (input == null || input.equals(""))
    	{
    		return;
    	}
    	
    	String[] splitArray = input.split(";");
    	for (int i = 0; i != splitArray.length; i++)
    	{
    		String pkgName = splitArray[i].trim();
    		if (!pkgName.equals(""))
    		{
    			if (!otherPackages.containsKey(pkgName))
    			{
    				otherPackages.put(pkgName, true);	
    			}
    		}
    	}
    	
    }
    
    // Shows the number of checked apps in the action bar title
    static void updateTitle(SelectAppForCat cat)
    {
    	int count = 0;
    	for (int i = 0; i != checked.length; i++)
    	{
    		if (checked[i])
    		{
    			count++;
    		}
    	}
    	
    	cat.getSupportActionBar().setTitle(cat.getString(R.string.selected_item_group, count));
    }
  
	protected final void saveCategory()
	{
		StringBuffer selectItems = new StringBuffer();
		// Writes only when editing a known id; with catId -1 it returns without saving anything.
		if ( selectedPackages != null && catId != -1 )
		{
			int count = 0;
			
			for (int i = 0; i != checked.length; i++)
			{
				if (checked[i])
				{
					String pkgName = selectedPackages.get(i);
		            
	              	selectItems.append(pkgName + ";");
	              	
	              	count++;
	            }
			}
			
			// An empty selection shows a toast and returns before the database is touched.
			if (count == 0)
			{
				Toast.makeText(context, context.getString(R.string.no_app_selected), Toast.LENGTH_LONG).show();
				return;
			}		
			
			
			database = new CategoryDbHelper(context);
                 	        
	        // The stored category is loaded by id and only its packageList is replaced, so its
	        // name and other fields are kept.
	        AppCategory category = database.findById(catId);
	        category.packageList = selectItems.toString();
	        
	        database.update(category);
		}
	}
    
	/**
	 * Relies on catName, so it belongs to a launch that passed "catname".
	 */
	protected final void createCategory()
	{
		StringBuffer selectItems = new StringBuffer();
		if ( selectedPackages != null )
		{
			int count = 0;
			
			for (int i = 0; i != checked.length; i++)
			{
				if (checked[i])
				{
					String pkgName = selectedPackages.get(i);
		            
	              	selectItems.append(pkgName + ";");
	              	
	              	count++;
	            }
			}
			
			if (count == 0)
			{
				Toast.makeText(context, context.getString(R.string.no_app_selected), Toast.LENGTH_LONG).show();
				return;
			}		
			
	        AppCategory newCategory = new AppCategory();
	        newCategory.name = catName;
	        newCategory.packageList = selectItems.toString();
	        newCategory.xml = "";
	        newCategory.tag = "";
	        
	        Log.d("atm2", newCategory.packageList);

	        database = new CategoryDbHelper(context);
	       
	        // insert returns the new row id as a long; the int cast is what the group record below
	        // is linked by.
	        newCategory.id = (int) database.insert(newCategory);
	                
	 	       
	        // add a record for the new group
	        AlertDbHelper alertDb = new AlertDbHelper(context);
	        	        
	        AppRecord r = new AppRecord();
	        r.name = catName;
	        // Ties the alert record to the category, for example category id 7 gives "group:7";
	        // the same string is passed to AlertProfileActivity as "pkname".
	        r.packageName = "group:" + newCategory.id;
	        
	        // A new group starts with the overtime prefix on and every quota off and 0.
	        r.overtimePrefixEnabled = 1;
			
	        r.dayQuotaEnabled = 0;
	        r.weekQuotaEnabled = 0;
			
			r.monthQuotaEnabled = 0;
								
			r.note = "";
			
			r.soundUri = "";
			
			r.status = "";
			r.monthQuota = 0;
			
			r.dayQuota = 0;
			r.weekQuota = 0;
			r.color = "#ff0000";
			r.tag = "";
				
			// The record's id is taken from the row id that insert returns.
			r.id = (int) alertDb.insert(r);				
			
			String pkgName = r.packageName;
			
			Intent openGroupPage = new Intent();
		    openGroupPage.putExtra("pkname", pkgName);
		
		    openGroupPage.setClass(context, AlertProfileActivity.class);
		    startActivity(openGroupPage);		
		}
	}
		
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        
        Intent launchIntent = getIntent();
        
        catName = launchIntent.getStringExtra("catname");
        catId = launchIntent.getIntExtra("catid", -1);
        
        // isExistingCategory depends only on whether the "catname" extra is absent.
        if (catName == null )
        {
        	isExistingCategory = true;
        }
        
        setContentView(R.layout.select_app_cat);
                
        listView = (ListView)findViewById(R.id.lvMain);
                
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        
        okButton.setOnClickListener(new DoneClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

	    prefs = PreferenceManager.getDefaultSharedPreferences(SelectAppForCat.this);
	    
	    // The stored timer list is reloaded because it supplies the rows of this screen.
	    AppTimerService.timerList = getStringPref("timerlist", "");
        
	    database = new CategoryDbHelper(context);
	    
        // When creating, every existing category counts as "other"; when editing, the category
        // matching catId goes to catPackages instead.
        if (!isExistingCategory)
        {
 		    categories = database.getAll();

 		    otherPackages = new Hashtable<String, Boolean>();
 		    for (int i = 0; i != categories.size(); i++)
 		    {
 		    	AppCategory item = categories.get(i);
 		    	
 		    	loadOtherPackages(item.packageList);
 		    }        	
        }
        else
        {
		    categories = database.getAll();
		    
		    otherPackages = new Hashtable<String, Boolean>();
		    
		    catPackages = new Hashtable<String, Boolean>();
		    
		    for (int i = 0; i != categories.size(); i++)
 		    {
 		    	AppCategory item = categories.get(i);
 		    	
 		    	if (item.id == catId)
 		    	{
 		    		loadCatPackages(item.packageList);
 		    	}
 		    	else
 		    	{
 		    		loadOtherPackages(item.packageList);
 		    	}
 		    }       
        }
        
        final PackageManager pm = getPackageManager();
	      
        if (!AppTimerService.timerList.equals("") && AppTimerService.timerList != null)
		{
		    // For example "a;b;" gives [a, b]; String.split drops trailing empty strings, so the
		    // final ";" adds no blank row, and "" never reaches this split.
		    String[] splitArray = AppTimerService.timerList.split(";");	
		    selectedPackages = new ArrayList(Arrays.asList(splitArray));          
		}
        else
        {
        	selectedPackages = new ArrayList();
        }
        
        if (AppTimerService.timerList == null) AppTimerService.timerList = "";
	    
        // All flags start false; only the loop below sets any to true.
        checked = new boolean[selectedPackages.size()];
        
        appInfos = new Hashtable();
        
        int count = 0;
        for (int i = 0; i != checked.length; i++)
		{
			
			String pkgName = selectedPackages.get(i);

			try
			{
				// getApplicationInfo throws NameNotFoundException for packages that are not
				// installed; the row is kept, just without an entry in appInfos.
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
				
				if (appInfo != null)
					appInfos.put(pkgName, appInfo);
				
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
				
			// A package in another category is left unchecked here; if it is also in catPackages,
			// the check below wins and marks it.
			if (otherPackages.containsKey(pkgName))
			{
				checked[i] = false;
			}
				
			// Only for an existing category are the apps already in category catId pre-checked and
			// counted in the title.
			if (isExistingCategory && catPackages.containsKey(pkgName))
			{
				checked[i] = true;	
				count++;
			}				
		}          
        
        // The title shows the number of pre-checked rows, which is 0 when creating.
        this.getSupportActionBar().setTitle(getString(R.string.selected_item_group, count));
                
        this.adapter = new CategoryAppAdapter(this, this, selectedPackages, pm);
        
        this.listView.setAdapter(this.adapter);        
        
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0294c7));
    }
           
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        
        switch (item.getItemId())
        {
        	// Closes without saving or creating anything.
        	case android.R.id.home:
        	{
        		finish();
        		result = true;
        	}
            break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
    } 
    
}

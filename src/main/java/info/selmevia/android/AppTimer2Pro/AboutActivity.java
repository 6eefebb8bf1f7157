/*
 * Shows the app's name followed by its version name under a blue action bar. The bar's home icon
 * is shown as an up arrow, and tapping it closes the screen.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class AboutActivity extends SherlockActivity
{
	private TextView appNameView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        String versionName = AppUtils.getVersionName(this);
        this.appNameView = ((TextView) findViewById(R.id.tvAppname));
        this.appNameView.setText(getString(R.string.app_name) + " " + versionName);
        
        
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(0xFF0294C7));
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
		boolean result = false;
		
		switch (item.getItemId()) 
		{            
	        // The up arrow only closes this screen and starts no new activity. Any other item is
	        // passed on to the superclass.
	        case android.R.id.home:
	        	finish();
	        	result = true;
	        	
	        	break;
	    }
		
		if (!result)
			result = super.onOptionsItemSelected(item);
		
	    return result;
	}
    
    
}

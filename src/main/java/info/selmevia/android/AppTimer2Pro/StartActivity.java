/*
 * Starts AppTimerService with "startbyuser" set to true and then closes without showing anything,
 * after setting the "exit" preference to false.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class StartActivity extends Activity
{
	/**
	 * Static, and set to true on every creation; nothing in this class resets it.
	 */
	public static boolean started = false;

	private SharedPreferences prefs;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		started = true;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
	    SharedPreferences.Editor editor = prefs.edit();
	    // commit writes synchronously, so "exit" is already false in storage before the service is
	    // started.
	    editor.putBoolean("exit", false);
	    editor.commit();
		
		Intent data = new Intent();
		data.putExtra("startbyuser", true);
		
		data.setClass(StartActivity.this, AppTimerService.class);
        startService(data);
		
		// nothing to show; close right after starting the service
		finish();
	}

	
}

/*
 * When it receives a broadcast while AppTimerService.started is set, it rereads the "indicator"
 * setting and, if that is on, flushes the current usage and records a "shutdown" timeline event.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ShutdownReceiver extends BroadcastReceiver{
    private SharedPreferences prefs;
    
    /**
     * Needs prefs to be set first; if reading throws, the key is overwritten with the default and
     * the default is returned.
     */
    private boolean getBooleanPref(String prefKey, boolean defaultValue) {
    	boolean result = defaultValue;
    	
    	try
    	{
    		result = prefs.getBoolean(prefKey, defaultValue);
    	}
    	catch (Exception e)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean(prefKey, defaultValue);
    		editor.commit();
    	}
    	
    	return result;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	if ( AppTimerService.started )
    	{
        	prefs = PreferenceManager.getDefaultSharedPreferences(context);
        	// The current static value is used as the default, so it is kept when the key is
        	// missing.
        	AppTimerService.indicatorOn = getBooleanPref("indicator", AppTimerService.indicatorOn);

        	if (AppTimerService.indicatorOn)
        	{
        		AppTimerService.flushCurrentUsage();
        		AppTimerService.saveTimelineEvent(context, "shutdown", "shutdown", false, false, true, false);
        	}
        	
            Log.d("atm2", "shutdown");
    	}
    }
}

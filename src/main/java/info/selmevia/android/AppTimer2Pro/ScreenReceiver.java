/*
 * Handles screen-on and screen-off broadcasts, but only while AppTimerService.started is true and
 * the "exit" preference is false. On screen on with a valid session and indicatorOn, timing
 * resumes and timeline events are saved. On screen on without a valid session, LicenseActivity is
 * opened instead. Any other action is treated as screen off: the alert is silenced, the password
 * is cleared, usage is flushed and the timer stops. System.gc runs after every broadcast received
 * while the service is started.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ScreenReceiver extends BroadcastReceiver {
    private SharedPreferences prefs = null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	if(AppTimerService.started){
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(!prefs.getBoolean("exit", false)) {
            	
            	String action = intent.getAction();
                // Every action other than SCREEN_ON falls into the screen-off branch.
                if(action.equals(Intent.ACTION_SCREEN_ON)) {
                	
                	if(AppTimerService.sessionValid) {
                    	// Timing resumes and a screenon event is recorded. If the foreground
                    	// package is timed, a second event is saved for it.
                    	if(AppTimerService.indicatorOn) {
                    		
                    		// The foreground package is read and checked before timing restarts.
                    		String packageName = AppTimerService.getForegroundPackage(context);
                    		boolean timed = AppTimerService.isTimedPackage(packageName);
                    		AppTimerService.setTimerRunningSafe(true, context);
                    		AppTimerService.saveTimelineEvent(context,
                                    "screenon", "screenon",
                                    true, false, false, false);
                    		if(timed) {
                    			AppTimerService.saveTimelineEvent(context,
                                        packageName, "screenon",
                                        false, false, false, false);
                    		}
                    	}
                    	
                	} else {
                		// License check failed or errored: show the license dialog.
                		if(AppTimerService.licenseErrorCode==-1){
                			// A licenseErrorCode of -1 opens dialog 102, the failure dialog; any
                			// other value opens 103, which shows that code.
                			Intent licenseIntent = new Intent();
                            licenseIntent.setClass(context, LicenseActivity.class);
                            licenseIntent.putExtra("licenseCheckCode", 102);
                            licenseIntent.putExtra("licenseErrCode", AppTimerService.licenseErrorCode);
                            // NEW_TASK is required because this starts an activity from a receiver
                            // context rather than from an activity.
                            licenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(licenseIntent);
                		} else {
                			Intent licenseIntent = new Intent();
                            licenseIntent.setClass(context, LicenseActivity.class);
                            licenseIntent.putExtra("licenseCheckCode", 103);
                            licenseIntent.putExtra("licenseErrCode", AppTimerService.licenseErrorCode);
                            licenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(licenseIntent);
                		}
                	}
                	
                } else {  // screen off
                	// Silences the alert and clears passwordEntered, so the password is asked
                	// again. Current usage is flushed before the screenoff event is written, and
                	// before the timer stops, since the stopping thread clears the cached states.
                	AppTimerService.currentSoundUri = "";
                	AppTimerService.stopAlertSound();
                	AppTimerService.passwordEntered = false;
                	
                	if(AppTimerService.indicatorOn){
                		AppTimerService.flushCurrentUsage();
                		AppTimerService.saveTimelineEvent(context,
                                "screenoff", "screenoff",
                                false, true, false, false);
                	}
                	// Runs whether or not indicatorOn is true, so timing always stops on screen
                	// off.
                	AppTimerService.setTimerRunningSafe(false, context);
                }
    		}
            
            // Runs even when "exit" is true, as long as the service is started.
            System.gc();
    	}
        
    }
}

/*
 * Restarts the timer service when this broadcast arrives, but only if both the "indicator"
 * preference (default false) and "bautostart" (default true) are true. It first writes "exit" as
 * false with commit(), which saves synchronously; ScreenReceiver ignores screen events while
 * "exit" is true. It then starts AppTimerService with the extra "saveboot" set to true. Any
 * exception in the body is caught and ignored.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
    private SharedPreferences prefs;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean indicator0 = prefs.getBoolean("indicator", false);
            boolean indicator1 = prefs.getBoolean("bautostart", true);
            if(indicator0 && indicator1){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("exit", false);
                editor.commit();
                
                Intent svc = new Intent();
                svc.putExtra("saveboot", true);
                svc.setClass(context, AppTimerService.class);
                context.startService(svc);
            }
        } catch(Exception e) {
            
        }
    }
}

package info.selmevia.android.AppTimer2Pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On install, asks AppTimerService to add the new package. It skips this when the overlay is
 * hidden, auto-add is off, the package is one of this app's own two names, or it is already
 * listed.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(AppTimerService.overlayHidden == true){
                return;
            }
            
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_PACKAGE_ADDED)
                    && AppTimerService.autoAddOnInstall==true){
            	String packageName = 
                        intent.getData().toString();
                // The intent data has the form "package:<name>". 8 is the length of "package:".
                if(packageName.startsWith("package:")) {
                    packageName = packageName.substring(8);
                }
                
                if(packageName.equals("info.selmevia.android.AppTimer2")) {
                    // Auto add not target AppTimer2
                    return;
                }
                
                if(packageName.equals("info.selmevia.android.AppTimer2Pro")) {
                    // Auto add not target AppTimer2 Pro
                    return;
                }
                
                // timerList is a ';'-separated string. A match is either the whole string or a
                // whole entry ending in ';'.
                if(AppTimerService.timerList.equals(packageName)
                        || (";" + AppTimerService.timerList).contains(";" + packageName + ";")) {
                    // Not add same app again
                    return;
                }
                
                Log.d("atm2", "PackageAdd Intent: "+packageName);
                AppTimerService.sendUpdateMessage(packageName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}

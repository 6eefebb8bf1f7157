/*
 * Switch listener that copies the checked state into AppTimerService's static flag before
 * savePrefs runs, so the preference is written after the flag changes.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class AutoAddToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	AutoAddToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// PackageAddedReceiver reads the saved flag when an app is installed.
		AppTimerService.autoAddOnInstall = isChecked;
		activity.savePrefs();
	}
}

/*
 * Switch handler that stores the start-on-boot choice in the service's static autoStart flag and
 * then persists the settings.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class StartOnBootToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	StartOnBootToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// The flag is set first so that savePrefs, called on the next line, sees the new value.
		AppTimerService.autoStart = isChecked;
		activity.savePrefs();
		// Re-applying the controls shows or hides the boot help label.
		AppTimerActivity.applyControlsEnabled(activity, AppTimerService.indicatorOn);
	}
}

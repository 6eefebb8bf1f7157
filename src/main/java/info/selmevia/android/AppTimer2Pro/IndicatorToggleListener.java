/*
 * Master switch handler. It writes the indicator flag to AppTimerService's static field, saves
 * prefs, starts or stops the service's timer, and enables or disables the activity's settings to
 * match.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class IndicatorToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	IndicatorToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// Starts or stops the timer and the overlay, and greys out the settings while it is off.
		AppTimerService.indicatorOn = isChecked;
		activity.savePrefs();
		// Runs after savePrefs, so the new state is already saved when the timer starts or stops.
		AppTimerService.setTimerRunning(isChecked, activity.context);
		AppTimerActivity.applyControlsEnabled(activity, isChecked);
	}
}

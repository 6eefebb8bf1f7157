/*
 * Switches the status bar mode: it stores the flag and saves preferences, then rebuilds the
 * overlay, its layout and its text color in that order.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ServiceToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	ServiceToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// The flag is set before createOverlay runs, so any read of useStatusBar during the
		// rebuild sees the new value.
		AppTimerService.useStatusBar = isChecked;	
		activity.savePrefs();
		AppTimerService.createOverlay(activity);
		AppTimerService.updateOverlayLayout(activity.context);
		AppTimerService.updateTextColor();
	}
}

/*
 * Stores the top-window flag and saves preferences, rebuilds the overlay with its layout and text
 * color, then refreshes the activity's updateKitkatWarning and updateSuggestLayout views.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class UpdateToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	UpdateToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// The flag is set before createOverlay runs, so any read of useTopWindow during the
		// rebuild sees the new value.
		AppTimerService.useTopWindow = isChecked;
		activity.savePrefs();
		AppTimerService.createOverlay(activity);
		AppTimerService.updateOverlayLayout(activity.context);
		AppTimerService.updateTextColor();
		activity.updateKitkatWarning();
		activity.updateSuggestLayout();
	}
}

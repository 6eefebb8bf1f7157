/*
 * Reacts to the custom-size switch. It stores the flag in AppTimerService's static useCustomSize,
 * enables or disables the activity's size seek bars, updates the layout suggestion and saves
 * prefs, then lays out the overlay again.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class CustomSizeToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	CustomSizeToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		AppTimerService.useCustomSize = isChecked;
		AppTimerActivity.setSizeSeekBarsEnabled(activity, isChecked);
		activity.updateSuggestLayout();
		activity.savePrefs();
		// Runs last, after the flag and prefs are set, so the overlay is laid out with the new
		// state.
		AppTimerService.updateOverlayLayout(activity.context);
	}
}

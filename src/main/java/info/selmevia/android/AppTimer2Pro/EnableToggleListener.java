/*
 * Reacts to the font toggle: it records whether the predefined font is used, refreshes the font
 * controls, reapplies the typeface from customFontName and saves preferences.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class EnableToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	EnableToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// loadingFont doubles as a guard: while it is set, any check change that arrives during
		// the update below is skipped instead of re-entering.
		if (activity.loadingFont) {
			// if still loading, we will skip the changes
		} else {

			activity.loadingFont = true;

			if (isChecked) {
				// enabled
				AppTimerService.usePredefinedFont = true;
				activity.customFontSpinner.setEnabled(true);
			} else {
				// disabled
				AppTimerService.usePredefinedFont = false;
			}

			activity.updateFontControls();
			AppTimerService.setTypefaceByName(AppTimerService.customFontName);
			activity.savePrefs();

			activity.loadingFont = false;
		}
	}
}

/*
 * Stores the shadow setting and saves preferences, then reapplies the text alpha, which is the
 * call that refreshes the overlay text here.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ShadowToggleListener implements OnCheckedChangeListener
{  
	final AppTimerActivity activity;
		
	ShadowToggleListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		AppTimerService.useShadow = isChecked;
		activity.savePrefs();
		AppTimerService.updateTextAlpha();
	}
	
}

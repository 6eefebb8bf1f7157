/*
 * Handles the bottom-right corner box of a radio-like group. Checking it clears the other corner
 * boxes and hides the location picker; either way the overlay moves to corner 4, is laid out again
 * and saved.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ModeFourCheckListener implements OnCheckedChangeListener
{ 
	final AppTimerActivity activity;
	
	ModeFourCheckListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// ignoreChanges stops the setChecked calls below from re-entering this and the sibling
		// corner listeners.
		if (activity.ignoreChanges)
			return;
		
		activity.ignoreChanges = true;
		if (isChecked)
		{
			activity.topLeftCheck.setChecked(false);
			activity.topRightCheck.setChecked(false);
			activity.bottomLeftCheck.setChecked(false);
			activity.bottomRightCheck.setChecked(true);
			activity.topLeftFreeCheck.setChecked(false);
			
			activity.pickLocationButton.setEnabled(false);
			activity.pickLocationButton.setVisibility(View.INVISIBLE);	
		}
		else
		{
			// Unchecking the active corner re-checks it, so the group never ends up with no corner
			// selected.
			activity.bottomRightCheck.setChecked(true);
		}

		activity.ignoreChanges = false;
		
		AppTimerService.cornerPosition = 4;
		AppTimerService.updateOverlayLayout(activity.context);
		activity.savePrefs();
	}
}

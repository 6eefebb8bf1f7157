/*
 * Handles the top-right corner box of a radio-like group. Checking it clears the other corner
 * boxes and hides the location picker; either way the overlay moves to corner 2, is laid out again
 * and saved.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ModeTwoCheckListener implements OnCheckedChangeListener
{
	final AppTimerActivity	activity;
	
	ModeTwoCheckListener(AppTimerActivity activity)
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
			activity.topRightCheck.setChecked(true);
			activity.bottomLeftCheck.setChecked(false);
			activity.bottomRightCheck.setChecked(false);
			activity.topLeftFreeCheck.setChecked(false);
			
			activity.pickLocationButton.setEnabled(false);
			activity.pickLocationButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Unchecking the active corner re-checks it, so the group never ends up with no corner
			// selected.
			activity.topRightCheck.setChecked(true);
		}

		activity.ignoreChanges = false;
		
		AppTimerService.cornerPosition = 2;
		AppTimerService.updateOverlayLayout(activity.context);
		activity.savePrefs();
	}
}

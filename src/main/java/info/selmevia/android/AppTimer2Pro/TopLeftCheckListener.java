/*
 * Corner-position handler for the overlay. It applies the choice to the service and rebuilds the
 * overlay's layout.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * Handles the top-left corner box, position 1, and keeps exactly one corner box checked.
 */
final class TopLeftCheckListener implements OnCheckedChangeListener
{
	final AppTimerActivity	activity;
	
	TopLeftCheckListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		// Returns early while another corner listener is changing boxes, so its setChecked calls
		// don't bounce back here.
		if (activity.ignoreChanges)
			return;
		
		activity.ignoreChanges = true;
		if (isChecked)
		{
			activity.topLeftCheck.setChecked(true);
			activity.topRightCheck.setChecked(false);
			activity.bottomLeftCheck.setChecked(false);
			activity.bottomRightCheck.setChecked(false);
			// The free-position box is cleared too, and that is why the location picker is hidden
			// below.
			activity.topLeftFreeCheck.setChecked(false);
			
			activity.pickLocationButton.setEnabled(false);
			activity.pickLocationButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// A tap that would untick the chosen corner ticks it again.
			activity.topLeftCheck.setChecked(true);
		}

		activity.ignoreChanges = false;
		
		AppTimerService.cornerPosition = 1;
		// Runs after cornerPosition is set, so the overlay is laid out at position 1 before the
		// settings are saved.
		AppTimerService.updateOverlayLayout(activity.context);
		activity.savePrefs();
	}
}

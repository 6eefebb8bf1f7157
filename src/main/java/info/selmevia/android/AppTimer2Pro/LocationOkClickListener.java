/*
 * OK button of the location dialog. It reaches the dialog and the pick button through activity
 * fields, so locationDialog must exist before the first click.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.view.View.OnClickListener;

final class LocationOkClickListener implements OnClickListener
{  
	final AppTimerActivity	activity;
		
	LocationOkClickListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{                     
		// Closing the location dialog shows the pick button again and clears
		// locationPickerOpen.
		activity.locationDialog.dismiss();
		activity.pickLocationButton.setVisibility(View.VISIBLE);
		AppTimerService.locationPickerOpen = false;
	}
}

/*
 * Keeps the activity given at construction and passes it to the static
 * AppTimerActivity.showLocationPicker on each click.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Any click opens the location picker; the clicked view is ignored.
 */
final class PickLocationClickListener implements OnClickListener
{  
	final AppTimerActivity	activity;
		
	PickLocationClickListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) 
	{
		AppTimerActivity.showLocationPicker(activity);
	}
}

/*
 * Opens the activity's colour picker through showColorPicker on every click; the clicked view is
 * ignored, so any view can share it.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.view.View.OnClickListener;

final class PickColorClickListener implements OnClickListener
{	
	final AppTimerActivity activity;
		
	PickColorClickListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) 
	{              
		activity.showColorPicker();
	}	
}

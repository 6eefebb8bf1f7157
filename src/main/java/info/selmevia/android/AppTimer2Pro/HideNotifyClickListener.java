/*
 * Forwards every click to the static AppTimerActivity.showHideNotificationDialog for the stored
 * activity; the clicked view is ignored.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.view.View.OnClickListener;

final class HideNotifyClickListener implements OnClickListener
{	
	final AppTimerActivity activity;
		
	HideNotifyClickListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) 
	{              
		AppTimerActivity.showHideNotificationDialog(activity);
	}	
}

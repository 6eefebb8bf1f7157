/*
 * Stores the hide-notification switch in the service's static hideNotification flag. It saves
 * prefs before calling showNotification, so the notification is redrawn only after the flag and
 * prefs are updated.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class HideNotifyToggleListener implements OnCheckedChangeListener
{
	final AppTimerActivity activity;
	
	HideNotifyToggleListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		AppTimerService.hideNotification = isChecked;
		activity.savePrefs();
		// showNotification posts, blanks or cancels the notification by the new flag.
		AppTimerService.showNotification(false, activity.context);
	}
}

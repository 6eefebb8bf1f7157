/*
 * Stores whether the prefix is shown and saves preferences; this handler triggers no overlay
 * refresh.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ShowPrefixCheckListener implements OnCheckedChangeListener
{
	final AppTimerActivity	activity;
		
	ShowPrefixCheckListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		AppTimerService.showPrefix = isChecked;
		activity.savePrefs();
	}
}

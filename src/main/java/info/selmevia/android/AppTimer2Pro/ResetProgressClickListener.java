/*
 * Resets all four overlay offsets to zero on both the seek bars and the service fields, then saves
 * and relays out the overlay.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.view.View.OnClickListener;

final class ResetProgressClickListener implements OnClickListener
{   
	final AppTimerActivity activity;
		
	ResetProgressClickListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) 
	{		
		activity.portXSeek.setProgress(0);
		activity.portYSeek.setProgress(0);
		activity.landXSeek.setProgress(0);
		activity.landYSeek.setProgress(0);
		
		// These are assigned directly as well, because setProgress(0) on a bar already at 0 raises
		// no change callback.
		AppTimerService.portraitX = 0;
		AppTimerService.portraitY = 0;
		AppTimerService.landscapeX = 0;
		AppTimerService.landscapeY = 0;
		
		activity.savePrefs();	
		AppTimerService.updateOverlayLayout(activity.context);
	}
}

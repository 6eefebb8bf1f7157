/*
 * Button handler on the main screen that opens the SelectApp screen, where the user picks which
 * apps are timed.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class SelectAppClickListener implements OnClickListener
{	
	final AppTimerActivity activity;
		
	SelectAppClickListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) 
	{              
		// SelectApp saves the timer list; onResume then shows the new count.
		activity.startActivity(new Intent(activity, SelectApp.class));
	}	
}

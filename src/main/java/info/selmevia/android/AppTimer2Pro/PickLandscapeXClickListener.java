package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.view.View.OnClickListener;

final class PickLandscapeXClickListener implements OnClickListener
{	
	final AppTimerActivity activity;
		
	PickLandscapeXClickListener(AppTimerActivity activity)
	{		
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(View v) 
	{              
		// showNumberInputDialog is shared; the seek bar passed in chooses which offset it edits.
		AppTimerActivity.showNumberInputDialog(activity, activity.landXSeek);
	}	
};

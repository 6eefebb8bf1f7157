/*
 * Dialog button handler that runs the activity's settings import and then cancels the dialog, so
 * the import finishes before the dialog closes.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class ApplyDialogListener implements DialogInterface.OnClickListener
{
	final AppTimerActivity	activity;
	
	ApplyDialogListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{      
		AppTimerActivity.importSettings(activity);
        dialog.cancel();            
	}
}

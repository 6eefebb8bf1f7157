package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

/**
 * Confirm handler for exporting settings. It calls AppTimerActivity.exportSettings with the stored
 * activity, then cancels the dialog. The which argument is ignored, so any button wired to it
 * exports.
 */
final class ExportConfirmListener implements DialogInterface.OnClickListener
{
	final AppTimerActivity	activity;
	
	ExportConfirmListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{      
		// Changes are applied before the dialog is cancelled.
		AppTimerActivity.exportSettings(activity);
        dialog.cancel();		
	}
}

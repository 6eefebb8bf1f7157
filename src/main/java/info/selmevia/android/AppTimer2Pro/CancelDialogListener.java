/*
 * Dialog button handler that closes its dialog by cancelling it, whatever button index it is
 * given, and does nothing else.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	final AppTimerActivity	activity;
	
	CancelDialogListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{      
        dialog.cancel();		
	}
}

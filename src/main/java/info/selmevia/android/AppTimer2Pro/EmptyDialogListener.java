/*
 * Dialog button handler with an empty click method, so pressing the button leaves only the
 * dialog's built-in dismissal.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener
{  
	final AppTimerActivity	activity;
		
	EmptyDialogListener(AppTimerActivity activity) 
	{		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}

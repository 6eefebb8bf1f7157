/*
 * OK button of the colour dialog; it only dismisses the dialog it was built with, so every change
 * goes through the dialog's dismiss listener.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

final class ColorOkClickListener implements OnClickListener
{	
	final AppTimerActivity activity;
	
	private final Dialog dialog;
		
	ColorOkClickListener(AppTimerActivity activity, Dialog dialog)
	{		
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) 
	{              
		// ColorDismissListener applies the colour when the dialog closes.
		dialog.dismiss();
	}	
}

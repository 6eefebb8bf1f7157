/*
 * Dialog button handler for the alert list fragment whose click does nothing beyond the dialog's
 * built-in dismissal.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class PlaceholderDialogListener implements DialogInterface.OnClickListener
{
	final AlertListFragment	host;
	
	PlaceholderDialogListener(AlertListFragment host)
	{
		this.host = host;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}

/*
 * Dialog button handler that closes the dialog and then asks the system to uninstall the package
 * this listener was built with.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallDialogListener implements DialogInterface.OnClickListener
{
	final AppTimerActivity	activity;
	
	private final String	packageName;
	
	UninstallDialogListener(AppTimerActivity activity, String packageName)
	{
		this.activity = activity;
		this.packageName = packageName;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{      
		dialog.cancel();	
		// A package: URI with ACTION_DELETE opens the system uninstall prompt for that package.
		Uri packageURI = Uri.parse("package:" + packageName);
		
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		activity.startActivity(uninstallIntent);
	}
}

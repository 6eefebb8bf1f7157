/*
 * Dialog button listener whose click does nothing; an AlertDialog button still closes the dialog
 * after its listener returns.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class IgnoreDialogClickListener implements
		DialogInterface.OnClickListener {
	final AlertProfileActivity activity;

	IgnoreDialogClickListener(final AlertProfileActivity activity_) {
		activity = activity_;
	}

	public final void onClick(final DialogInterface dialog, final int id) {
	}
}

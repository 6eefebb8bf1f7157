/*
 * Dialog button listener that cancels the dialog, which also fires that dialog's cancel listener
 * if one is set.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class CancelDialogClickListener implements
		DialogInterface.OnClickListener {
	final AlertProfileActivity activity;

	CancelDialogClickListener(final AlertProfileActivity activity_) {
		activity = activity_;
	}

	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}

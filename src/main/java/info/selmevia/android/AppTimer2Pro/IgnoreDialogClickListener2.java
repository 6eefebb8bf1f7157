/*
 * A listener that ignores its click; an AlertDialog button it is attached to still closes the
 * dialog.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class IgnoreDialogClickListener2 implements
		DialogInterface.OnClickListener {
	final AlertProfileActivity activity;

	IgnoreDialogClickListener2(final AlertProfileActivity activity_) {
		activity = activity_;
	}

	public final void onClick(DialogInterface dialog, int id) {
	}
}

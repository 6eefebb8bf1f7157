/*
 * When the dialog is dismissed, toggles the soft keyboard with SHOW_IMPLICIT through the
 * application context's InputMethodManager. toggleSoftInput flips the current state, so a keyboard
 * already showing is hidden instead.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardOnDismissListener implements
		DialogInterface.OnDismissListener {
	final AlertProfileActivity activity;

	ShowKeyboardOnDismissListener(final AlertProfileActivity activity_) {
		activity = activity_;
	}

	public final void onDismiss(final DialogInterface dialog) {
		final InputMethodManager inputMethodManager = 
	    (InputMethodManager)activity.context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}
}

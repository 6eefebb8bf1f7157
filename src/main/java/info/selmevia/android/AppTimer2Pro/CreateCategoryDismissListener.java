/*
 * Dismiss listener of the create-category dialog that toggles the soft keyboard through the
 * fragment's activity once the dialog is gone.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class CreateCategoryDismissListener implements DialogInterface.OnDismissListener {
    final AlertListFragment fragment;

    CreateCategoryDismissListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Toggles the soft keyboard after the dialog closes, as ShowKeyboardOnDismissListener does.
     */
    public final void onDismiss(DialogInterface dialog) {
        InputMethodManager inputMethodManager =
            (InputMethodManager) fragment.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state: it shows the keyboard when hidden and hides it
        // when shown.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}

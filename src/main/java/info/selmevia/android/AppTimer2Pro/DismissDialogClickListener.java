/*
 * Dialog button listener that only dismisses; unlike cancel(), dismiss() does not fire an
 * OnCancelListener.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final AlertProfileActivity activity;

    DismissDialogClickListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}

/*
 * Dialog button handler that dismisses the dialog it was clicked in, whichever button it is bound
 * to.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class DismissDialogListener2 implements android.content.DialogInterface.OnClickListener {
    final AlertListFragment owner;
    DismissDialogListener2(AlertListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}

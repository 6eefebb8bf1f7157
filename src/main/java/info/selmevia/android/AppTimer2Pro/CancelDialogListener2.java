/*
 * Dialog button handler that only cancels the dialog it belongs to; the history legend's
 * information dialog uses it for its OK button.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {

    final UsageHistoryFragment owner;

    CancelDialogListener2(UsageHistoryFragment fragment) {
        this.owner = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

/*
 * Cancel-button handler for the clear-history choice dialog; its onClick does nothing, so the
 * dialog closes only through the standard dismissal of an AlertDialog button.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class ClearHistoryCancelListener implements DialogInterface.OnClickListener {

    final UsageHistoryFragment owner;

    ClearHistoryCancelListener(UsageHistoryFragment fragment) {
        this.owner = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) 
    {
    }
}

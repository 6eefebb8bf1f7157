package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class ClearHistoryCancelListener implements DialogInterface.OnClickListener {

    final UsageHistoryFragment owner;

    ClearHistoryCancelListener(UsageHistoryFragment activity) {
        this.owner = activity;
    }

    public final void onClick(DialogInterface dialog, int which) 
    {
    }
}

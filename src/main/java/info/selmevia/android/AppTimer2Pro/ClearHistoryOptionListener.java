/*
 * Applies the option picked in the clear-history dialog when OK is pressed, either pruning usage
 * and timeline data to a number of recent days or wiping both stores.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

final class ClearHistoryOptionListener implements DialogInterface.OnClickListener {

    final UsageHistoryFragment owner;

    ClearHistoryOptionListener(UsageHistoryFragment fragment) {
        this.owner = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) 
    {
        UsageDatabase db;
        
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView lv = alertDialog.getListView();
        // Returns ListView.INVALID_POSITION (-1) when nothing is checked; then no branch below
        // matches and nothing is deleted.
        int checkedPos = lv.getCheckedItemPosition();
        
        db = new UsageDatabase(owner.activity);
        TimelineDbHelper dbHelper = new TimelineDbHelper(owner.activity);

        // Clearing everything also resets the service's running timer and hides the list, since no
        // days remain to show; the adapter's groups themselves are left as they are.
        if (checkedPos == 3) { // clear all
            db.clearAll();
            dbHelper.clear();
            info.selmevia.android.AppTimer2Pro.AppTimerService.resetCurrentTimer();
            if (owner.clearHistoryButton != null) {
                owner.clearHistoryButton.setEnabled(false);
            }
            owner.expandableList.setVisibility(View.GONE);
        } else if (checkedPos == 0) { // 7 days
            owner.refreshAfterChange(db, dbHelper, 7);
        } else if (checkedPos == 1) { // 14 days
            owner.refreshAfterChange(db, dbHelper, 14);
        } else if (checkedPos == 2) { // 21 days
            owner.refreshAfterChange(db, dbHelper, 21);
        }
   
    }
}

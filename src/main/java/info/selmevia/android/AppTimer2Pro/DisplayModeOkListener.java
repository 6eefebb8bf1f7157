/*
 * OK handler of the display-mode dialog. It reads the checked row of the dialog's list into
 * AppTimerService's static mode field, saves it through the fragment and reloads the list.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DisplayModeOkListener implements DialogInterface.OnClickListener {
    final AlertListFragment fragment;

    DisplayModeOkListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Stores the checked period (0 = today, 1 = week, 2 = month) and reloads the list with it.
     */
    public final void onClick(DialogInterface dialog, int which) {
        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

        // getCheckedItemPosition returns -1 when no row is checked. In that case the stored mode
        // and the list stay as they were.
        if (pos >= 0) {
            AppTimerService.alertDisplayMode = pos;
            AlertListFragment.saveDisplayMode(fragment);
            fragment.refreshAppList();
        }
    }
}

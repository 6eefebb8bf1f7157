/*
 * Click handler that passes a tap to AlertListFragment.showAlertTypeDialog, handing it the
 * fragment it was built with.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class AddAlertClickListener implements View.OnClickListener {
    final AlertListFragment fragment;

    AddAlertClickListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Opens the dialog that asks whether the alert is for an app or a category.
     */
    public final void onClick(View v) {
        AlertListFragment.showAlertTypeDialog(fragment);
    }
}

/*
 * Click handler that passes a tap to AlertListFragment.showAlertHelpDialog, handing it the
 * fragment it was built with.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class AppRefreshClickListener implements View.OnClickListener {
    final AlertListFragment fragment;

    AppRefreshClickListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Opens the help about alerts from the hint label.
     */
    public final void onClick(View v) {
        AlertListFragment.showAlertHelpDialog(fragment);
    }
}

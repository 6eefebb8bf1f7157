/*
 * Click handler that passes a tap to AlertListFragment.showDisplayModeDialog, handing it the
 * fragment it was built with.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class AppSortClickListener implements View.OnClickListener {
    final AlertListFragment fragment;

    AppSortClickListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Opens the dialog choosing the period whose usage the list shows.
     */
    public final void onClick(View v) {
        AlertListFragment.showDisplayModeDialog(fragment);
    }
}

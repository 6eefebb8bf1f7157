/*
 * Click handler that passes a tap to AlertListFragment.showCreateCategoryDialog, handing it the
 * fragment it was built with.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class AppFilterClickListener implements View.OnClickListener {
    final AlertListFragment fragment;

    AppFilterClickListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Opens the dialog that names a new category.
     */
    public final void onClick(View v) {
        AlertListFragment.showCreateCategoryDialog(fragment);
    }
}

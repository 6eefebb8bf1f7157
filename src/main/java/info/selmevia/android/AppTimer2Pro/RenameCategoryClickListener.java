/*
 * Click handler on the alert profile screen. Any view it is set on calls
 * AlertProfileActivity.showRenameCategoryDialog for the activity held since construction.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class RenameCategoryClickListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    RenameCategoryClickListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Opens the dialog that renames this category.
     */
    public final void onClick(View v) {
        AlertProfileActivity.showRenameCategoryDialog(activity);
    }
}

/*
 * Click listener whose only effect is calling AlertProfileActivity.confirmDelete.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class ResetActionListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    ResetActionListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(View v) {
        activity.confirmDelete();
    }
}

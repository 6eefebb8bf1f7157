/*
 * Button listener that only asks AlertProfileActivity to show its alert-disabled dialog.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class ApplyActionListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    ApplyActionListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(View v) {
        activity.showAlertDisabledDialog();
    }
}

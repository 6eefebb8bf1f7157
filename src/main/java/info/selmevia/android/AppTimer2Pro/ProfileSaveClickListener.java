/*
 * Click listener whose only effect is calling saveProfile on AlertProfileActivity.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class ProfileSaveClickListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    ProfileSaveClickListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(View v) {
    	activity.saveProfile();
    }
}

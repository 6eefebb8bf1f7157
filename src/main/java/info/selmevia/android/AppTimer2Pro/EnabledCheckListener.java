/*
 * Copies a checkbox state into profile.overtimePrefixEnabled as 1 or 0, then saves the profile and
 * refreshes the activity's views. While no profile is loaded nothing happens, not even a save.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class EnabledCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AlertProfileActivity activity;

    EnabledCheckListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.profile != null) {
            if (isChecked) {
            	activity.profile.overtimePrefixEnabled = 1L;
            } else {
            	activity.profile.overtimePrefixEnabled = 0L;
            }
            
            activity.saveProfile();
            activity.updateViews();
        }
    }
}

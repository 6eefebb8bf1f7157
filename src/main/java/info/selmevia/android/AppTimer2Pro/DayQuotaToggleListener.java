/*
 * Writes the day-limit switch into the alert profile the activity has loaded. The activity then
 * saves the profile and refreshes its views.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class DayQuotaToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AlertProfileActivity activity;

    DayQuotaToggleListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Stores the daily limit flag as 1L or 0L. Nothing happens when no profile is loaded.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.profile != null) {
            activity.profile.dayQuotaEnabled = isChecked ? 1L : 0L;

            // The save comes before updateViews, so the refreshed screen shows the flag that was
            // just stored.
            activity.saveProfile();
            activity.updateViews();
        }
    }
}

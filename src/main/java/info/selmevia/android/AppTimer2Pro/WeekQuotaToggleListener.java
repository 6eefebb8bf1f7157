/*
 * Toggle handler for the weekly limit switch on the alert profile screen. It writes the flag into
 * the loaded profile, saves it and refreshes the views.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class WeekQuotaToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AlertProfileActivity activity;

    WeekQuotaToggleListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Stores the weekly limit flag as 1L or 0L. Nothing happens when no profile is loaded.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.profile != null) {
            // Only the flag changes. The minutes in weekQuota are kept, so switching back on
            // restores the earlier limit.
            activity.profile.weekQuotaEnabled = isChecked ? 1L : 0L;

            activity.saveProfile();
            activity.updateViews();
        }
    }
}

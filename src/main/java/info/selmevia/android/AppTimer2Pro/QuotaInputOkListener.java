/*
 * OK handler of the quota dialogs, one instance per dialog. quotaType chooses which of the
 * profile's three quota fields gets the parsed minutes; the profile is then saved and the views
 * refreshed.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

final class QuotaInputOkListener implements DialogInterface.OnClickListener {
    final AlertProfileActivity activity;
    private final EditText minuteInput;
    /**
     * Any value other than 0, 1 or 2 still parses the input and saves the profile, but changes no
     * field.
     */
    private final int quotaType;
    // Shown only in the day dialog; not read.
    private final CheckBox autoFillCheck;

    QuotaInputOkListener(AlertProfileActivity activity_, EditText minuteInput_, int quotaType_, CheckBox autoFillCheck_) {
        activity = activity_;
        minuteInput = minuteInput_;
        quotaType = quotaType_;
        autoFillCheck = autoFillCheck_;
    }

    /**
     * Stores the minutes as the quota of the type (0 = day, 1 = week, 2 = month). Input that is
     * not a number leaves the quota unchanged.
     */
    public final void onClick(DialogInterface dialog, int id) {
        if (activity.profile != null) {
            try {
                // An empty field or "1.5" throws NumberFormatException, which skips both the
                // assignment and the save.
                long minutes = Long.parseLong(minuteInput.getText().toString().trim());

                if (quotaType == 0) {
                    activity.profile.dayQuota = minutes;
                } else if (quotaType == 1) {
                    activity.profile.weekQuota = minutes;
                } else if (quotaType == 2) {
                    activity.profile.monthQuota = minutes;
                }

                activity.saveProfile();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Runs even after bad input, so the screen is redrawn from the unchanged profile.
            activity.updateViews();
        }
    }
}

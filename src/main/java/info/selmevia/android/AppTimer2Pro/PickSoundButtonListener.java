/*
 * Sound button of the alert profile screen. It passes the loaded profile's soundUri to
 * pickRingtone as the current choice.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class PickSoundButtonListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    PickSoundButtonListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Opens the sound picker with the profile's current sound preselected.
     */
    public final void onClick(View v) {
        // With no profile loaded the picker still opens, with null as the current sound.
        activity.pickRingtone(activity.profile != null ? activity.profile.soundUri : null);
    }
}

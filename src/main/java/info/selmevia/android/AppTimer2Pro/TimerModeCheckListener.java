/*
 * Switches the overlay to the free position by checking the free-position box, clearing the four
 * corner boxes and showing the location picker. It then sets cornerPosition in the service, relays
 * the overlay and saves prefs. ignoreChanges stops the setChecked cascade from re-entering the
 * listeners.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.CompoundButton;

final class TimerModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppTimerActivity activity;

    TimerModeCheckListener(AppTimerActivity appTimerActivity) {
        activity = appTimerActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!activity.ignoreChanges) {
            activity.ignoreChanges = true;

            if (isChecked) {
                activity.topLeftCheck.setChecked(false);
                activity.topRightCheck.setChecked(false);
                activity.bottomLeftCheck.setChecked(false);
                activity.bottomRightCheck.setChecked(false);
                activity.topLeftFreeCheck.setChecked(true);

                activity.pickLocationButton.setEnabled(true);
                activity.pickLocationButton.setVisibility(View.VISIBLE);
            } else {
                // An uncheck is undone, so the box stays on.
                activity.topLeftFreeCheck.setChecked(true);
            }

            activity.ignoreChanges = false;

            // This is set on both paths, before the overlay is laid out again with the activity's
            // context.
            AppTimerService.cornerPosition = 99;
            AppTimerService.updateOverlayLayout(activity.context);

            activity.savePrefs();
        }
    }
}

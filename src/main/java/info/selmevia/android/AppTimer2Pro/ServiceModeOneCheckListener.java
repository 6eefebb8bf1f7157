/*
 * Makes the first text style exclusive among the style checkboxes, hides the colour picker,
 * applies colour index 1 in the service and saves prefs. The ignoreChanges flag is raised while
 * the other boxes are toggled, so their own listeners skip the callbacks that those setChecked
 * calls fire.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.CompoundButton;

final class ServiceModeOneCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppTimerActivity activity;

    ServiceModeOneCheckListener(AppTimerActivity appTimerActivity) {
        activity = appTimerActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!activity.ignoreChanges) {
            activity.ignoreChanges = true;

            if (isChecked) {
                activity.style1Check.setChecked(true);
                activity.style2Check.setChecked(false);
                activity.style3Check.setChecked(false);
                activity.style4Check.setChecked(false);
                activity.style5Check.setChecked(false);
                activity.styleCustomCheck.setChecked(false);

                activity.pickColorButton.setEnabled(false);
                activity.pickColorButton.setVisibility(View.INVISIBLE);
            } else {
                // An uncheck is undone by checking the box again, so a tap cannot clear it.
                activity.style1Check.setChecked(true);
            }

            activity.ignoreChanges = false;

            // This runs on both paths, so the service switches to style 1 even when the tap tried
            // to uncheck the box.
            AppTimerService.textColorIndex = 1;
            AppTimerService.updateTextColor();

            activity.savePrefs();
        }
    }
}

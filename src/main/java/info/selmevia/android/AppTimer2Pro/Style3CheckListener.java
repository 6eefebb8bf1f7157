/*
 * Handler for the third text-colour box. With its sibling listeners it makes the style boxes act
 * like radio buttons, sets the service's colour index to 3, applies the colour and saves.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.CompoundButton;

final class Style3CheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppTimerActivity activity;

    Style3CheckListener(AppTimerActivity appTimerActivity) {
        activity = appTimerActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Calling setChecked on the other boxes fires their listeners, and ignoreChanges makes
        // those calls return at once instead of recursing back here.
        if (!activity.ignoreChanges) {
            activity.ignoreChanges = true;

            if (isChecked) {
                activity.style1Check.setChecked(false);
                activity.style2Check.setChecked(false);
                activity.style3Check.setChecked(true);
                activity.style4Check.setChecked(false);
                activity.style5Check.setChecked(false);
                activity.styleCustomCheck.setChecked(false);

                activity.pickColorButton.setEnabled(false);
                activity.pickColorButton.setVisibility(View.INVISIBLE);
            } else {
                // An attempt to untick the chosen style is refused by ticking the box again, so
                // one style stays selected.
                activity.style3Check.setChecked(true);
            }

            activity.ignoreChanges = false;

            AppTimerService.textColorIndex = 3;
            AppTimerService.updateTextColor();

            activity.savePrefs();
        }
    }
}

/*
 * Handler for the custom text-colour box. Besides unticking the fixed styles, it shows and enables
 * the pick-colour button, paints it with the stored custom colour and selects colour index 6.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

final class StyleCustomCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppTimerActivity activity;

    StyleCustomCheckListener(AppTimerActivity appTimerActivity) {
        activity = appTimerActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // ignoreChanges is raised before the sibling boxes change, so their listeners return at
        // once while this one is working.
        if (!activity.ignoreChanges) {
            activity.ignoreChanges = true;

            if (isChecked) {
                activity.style1Check.setChecked(false);
                activity.style2Check.setChecked(false);
                activity.style3Check.setChecked(false);
                activity.style4Check.setChecked(false);
                activity.style5Check.setChecked(false);
                activity.styleCustomCheck.setChecked(true);

                // The pick button shows the current custom colour, as loadPrefs does.
                activity.pickColorButton.setEnabled(true);
                activity.pickColorButton.setVisibility(View.VISIBLE);
                // Alpha 255 makes the swatch fully opaque. Red, green and blue come from the
                // service's static custom components.
                activity.pickColorButton.setBackgroundColor(Color.argb(255, AppTimerService.customRed, AppTimerService.customGreen, AppTimerService.customBlue));
            } else {
                // Unticking is refused. The pick button keeps whatever state it already had.
                activity.styleCustomCheck.setChecked(true);
            }

            activity.ignoreChanges = false;

            // Index 6 follows the five fixed styles, whose listeners write 1 to 5.
            AppTimerService.textColorIndex = 6;
            AppTimerService.updateTextColor();

            activity.savePrefs();
        }
    }
}

/*
 * Click listener that opens AlertProfileActivity's color picker, handing it the activity's
 * pickColorButton.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class ColorPickerOpenListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    ColorPickerOpenListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(View v) {
        activity.showColorPicker(activity.pickColorButton);
    }
}

/*
 * When the color dialog is dismissed, paints colorButton with the opaque color from activity.red,
 * green and blue. It also stores that color in hex in profile.color when a profile is loaded, then
 * calls saveProfile.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

final class ColorPickerDismissListener implements DialogInterface.OnDismissListener {
    final AlertProfileActivity activity;
    private final Button colorButton;

    ColorPickerDismissListener(AlertProfileActivity activity_, Button colorButton_) {
        activity = activity_;
        colorButton = colorButton_;
    }

    public final void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        colorButton.setBackgroundColor(Color.argb(255, activity.red, activity.green, activity.blue));
        if (activity.profile != null) {
            activity.profile.color = AppUtils.colorToHex(Color.argb(255, activity.red, activity.green, activity.blue));
        }
        
        activity.saveProfile();
    }
}

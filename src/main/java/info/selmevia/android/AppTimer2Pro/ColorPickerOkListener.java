/*
 * OK handler of the color dialog: closes it, paints colorButton with the opaque color from
 * activity.red, green and blue, and writes it into profile.color in hex when a profile is loaded.
 * saveProfile then runs in every case.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;

final class ColorPickerOkListener implements View.OnClickListener {
    final AlertProfileActivity activity;
    private final Dialog dialog;
    private final Button colorButton;

    ColorPickerOkListener(AlertProfileActivity activity_, Dialog dialog_, Button colorButton_) {
        activity = activity_;
        dialog = dialog_;
        colorButton = colorButton_;
    }

    public final void onClick(View v) {
        dialog.dismiss();
        colorButton.setBackgroundColor(Color.argb(255, activity.red, activity.green, activity.blue));
        if (activity.profile != null) {
            activity.profile.color = AppUtils.colorToHex(Color.argb(255, activity.red, activity.green, activity.blue));
            // Logs the hex string exactly as stored, under the "atm2" tag.
            Log.d("atm2", "color:" + activity.profile.color);
        }
        
        activity.saveProfile();
    }
}

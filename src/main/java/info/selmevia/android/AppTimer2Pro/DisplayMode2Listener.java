/*
 * Click listener that passes index 2 to AlertProfileActivity.showQuotaInputDialog;
 * DisplayMode0Listener and DisplayMode1Listener pass 0 and 1.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DisplayMode2Listener implements View.OnClickListener {
    final AlertProfileActivity activity;

    DisplayMode2Listener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Opens the input dialog for quota 2 (month).
     */
    public final void onClick(View v) {
    	AlertProfileActivity.showQuotaInputDialog(activity, 2);
    }
}

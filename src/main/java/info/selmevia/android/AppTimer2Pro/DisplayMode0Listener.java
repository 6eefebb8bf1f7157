/*
 * Click listener that passes index 0 to AlertProfileActivity.showQuotaInputDialog;
 * DisplayMode1Listener and DisplayMode2Listener pass 1 and 2.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DisplayMode0Listener implements View.OnClickListener {
    final AlertProfileActivity activity;

    DisplayMode0Listener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Opens the input dialog for quota 0 (day).
     */
    public final void onClick(View v) {
    	AlertProfileActivity.showQuotaInputDialog(activity, 0);
    }
}

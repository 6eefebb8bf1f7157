/*
 * Click listener that passes index 1 to AlertProfileActivity.showQuotaInputDialog;
 * DisplayMode0Listener and DisplayMode2Listener pass 0 and 2.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DisplayMode1Listener implements View.OnClickListener {
    final AlertProfileActivity activity;

    DisplayMode1Listener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Opens the input dialog for quota 1 (week).
     */
    public final void onClick(View v) {
    	AlertProfileActivity.showQuotaInputDialog(activity, 1);
    }
}

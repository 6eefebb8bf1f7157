package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DisplayMode1Listener implements View.OnClickListener {
    final AlertProfileActivity activity;

    DisplayMode1Listener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Selects display mode 1 through setDisplayMode.
     */
    public final void onClick(View v) {
    	AlertProfileActivity.setDisplayMode(activity, 1);
    }
}

package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DisplayMode0Listener implements View.OnClickListener {
    final AlertProfileActivity activity;

    DisplayMode0Listener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Selects display mode 0 through setDisplayMode.
     */
    public final void onClick(View v) {
    	AlertProfileActivity.setDisplayMode(activity, 0);
    }
}

package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class DisplayMode2Listener implements View.OnClickListener {
    final AlertProfileActivity activity;

    DisplayMode2Listener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    /**
     * Selects display mode 2 through setDisplayMode.
     */
    public final void onClick(View v) {
    	AlertProfileActivity.setDisplayMode(activity, 2);
    }
}

package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class OpenAppProfileListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    OpenAppProfileListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(View v) {
    	// Builds the profile from the current inputs and opens the app profile for its package.
    	AppCategory cat = activity.buildProfile();
    	
    	AlertProfileActivity.openAppProfile(activity, cat.packageName);
    }
}

/*
 * Click listener that loads the current category with loadGroup and passes that category's id to
 * AlertProfileActivity.openAppSelection.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class OpenAppProfileListener implements View.OnClickListener {
    final AlertProfileActivity activity;

    OpenAppProfileListener(AlertProfileActivity activity_) {
        activity = activity_;
    }

    public final void onClick(View v) {
    	// Opens the app selection for this category.
    	AppCategory cat = activity.loadGroup();
    	
    	AlertProfileActivity.openAppSelection(activity, cat.id);
    }
}

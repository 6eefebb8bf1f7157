/*
 * Opens the number-input dialog for the activity's landYSeek bar through the static
 * AppTimerActivity.showNumberInputDialog; the clicked view is unused.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class PickLandscapeYClickListener implements View.OnClickListener {
    final AppTimerActivity activity;

    PickLandscapeYClickListener(AppTimerActivity appTimerActivity) {
        activity = appTimerActivity;
    }

    @Override
    public final void onClick(View view) {
        AppTimerActivity.showNumberInputDialog(activity, activity.landYSeek);
    }
}

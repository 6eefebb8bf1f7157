/*
 * Maps a tapped row of the alert list to its AppRecord by position and opens the alert profile for
 * that record's package.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.AdapterView;

final class AppListItemClickListener implements AdapterView.OnItemClickListener {
    final AlertListFragment fragment;

    AppListItemClickListener(AlertListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        try {
            // A null list ignores the tap. Any exception from the lookup, the cast or the open
            // call is printed, and the tap is dropped.
            if (fragment.alertProfiles != null) {
                AppRecord theData = (AppRecord) fragment.alertProfiles.get(position);
                AlertListFragment.openAlertProfile(fragment, theData.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * OK handler of the app-choice dialog. It maps the spinner's position to the fragment's
 * monitoredApps list and opens that app's alert profile.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.widget.Spinner;

final class MonitoredAppOkListener implements DialogInterface.OnClickListener {
    final AlertListFragment fragment;
    private final Spinner spinner;

    MonitoredAppOkListener(AlertListFragment fragment_, Spinner spinner_) {
        fragment = fragment_;
        spinner = spinner_;
    }

    /**
     * Opens the alert profile of the selected app. With no app in the list nothing happens.
     */
    public final void onClick(DialogInterface dialog, int id) {
        int position = spinner.getSelectedItemPosition();

        // getSelectedItemPosition gives -1 when the spinner is empty, and the upper check stops an
        // index past the end of monitoredApps.
        if (position >= 0 && position < fragment.monitoredApps.size()) {
            AlertListFragment.openAlertProfile(fragment, (String) fragment.monitoredApps.get(position));
        }
    }
}

/*
 * No-op selection listener on the app spinner; changing the selection does nothing until OK is
 * pressed.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.AdapterView;

final class MonitoredAppSelectedListener implements AdapterView.OnItemSelectedListener {
    final AlertListFragment fragment;

    MonitoredAppSelectedListener(AlertListFragment fragment_) {
        fragment = fragment_;
    }

    /**
     * Nothing to do: OK reads the spinner's selected position.
     */
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Clearing the selection stores nothing either; OK reads whatever position the spinner has at
     * that moment.
     */
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}

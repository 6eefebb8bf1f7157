/*
 * Spinner listener that copies the selected position into the activity's rangeType and recomputes
 * its statistics. When the selection clears, the last range stays.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.AdapterView;

final class MethodSelectListener implements AdapterView.OnItemSelectedListener {
    final AppDetailActivitiy activity;

    MethodSelectListener(AppDetailActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The spinner positions follow app_detail_method_array, the same order as rangeType.
        activity.rangeType = pos;
        // A Spinner also reports its first selection when it is laid out, so the statistics are
        // computed once on start without a user tap.
        activity.refreshStats();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}

/*
 * Spinner listener that stores the picked chart type in AppTimerService.chartIndex, saves it, then
 * updates the sample image and redraws the chart.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.AdapterView;

final class ChartTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final ActivitiesFragment fragment;
	ChartTypeSelectedListener(ActivitiesFragment frag) {
		fragment = frag;
	}
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// onCreateView builds the chart itself; selections reported while it runs are skipped.
		if (fragment.loading) {
			return;
		}
		// The index is set before saveChartPrefs and refreshChart, which read the new value.
		AppTimerService.chartIndex = pos;
		ActivitiesFragment.saveChartPrefs(fragment);
		fragment.setSampleImage();
		ActivitiesFragment.refreshChart(fragment);
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}

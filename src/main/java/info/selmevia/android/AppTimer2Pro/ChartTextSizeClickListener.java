/*
 * Handles OK in the chart text size dialog: it reads the checked option, sets every chart text
 * size to it, saves it, and reapplies the sizes and margins.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class ChartTextSizeClickListener implements DialogInterface.OnClickListener {
	final ActivitiesFragment fragment;
	ChartTextSizeClickListener(ActivitiesFragment frag) {
		fragment = frag;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AlertDialog ad = (AlertDialog)dialog;
		ListView lv = ad.getListView();
		// The checked row comes from the list, not from which. With no row checked the position is
		// -1, the lookup throws, and the catch sets size 14 everywhere.
		int pos = lv.getCheckedItemPosition();
		String val = "";
		
		try {
			val = fragment.textSizeOptions[pos];
			int vall= Integer.parseInt(val);
			ActivitiesFragment.legendTextSize = vall;
			ActivitiesFragment.labelTextSize = vall;
			ActivitiesFragment.axisTextSize = vall;
			AppTimerService.chartTextSize = vall;
		} catch (Exception e) {
			e.printStackTrace();
			ActivitiesFragment.legendTextSize = 14f;
			ActivitiesFragment.labelTextSize = 14f;
			ActivitiesFragment.axisTextSize = 14f;
			AppTimerService.chartTextSize = 14;
		}
		
		ActivitiesFragment.saveChartPrefs(fragment);
		
		fragment.applyTextSizes();
		fragment.configureMultipleRenderer();
	}
}

/*
 * Cancel button of the chart text-size dialog, closing it without touching any saved chart
 * setting.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class ChartTextSizeCancelListener implements DialogInterface.OnClickListener {
	final ActivitiesFragment fragment;
	ChartTextSizeCancelListener(ActivitiesFragment frag) {
		fragment = frag;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text size stays as it was.
		dialog.dismiss();
	}
}

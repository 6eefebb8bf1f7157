/*
 * Forwards every click to ActivitiesFragment.openFullScreenChart for the fragment given at
 * construction; the view is unused.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class FullScreenButtonListener implements View.OnClickListener {
	final ActivitiesFragment fragment;
	FullScreenButtonListener(ActivitiesFragment frag) {
		fragment = frag;
	}
	@Override
	public final void onClick(View v) {
		ActivitiesFragment.openFullScreenChart(fragment);
	}
}

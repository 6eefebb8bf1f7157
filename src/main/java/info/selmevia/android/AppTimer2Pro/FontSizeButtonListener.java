/*
 * Forwards every click to ActivitiesFragment.showTextSizeDialog for the fragment given at
 * construction; the view is unused.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class FontSizeButtonListener implements View.OnClickListener {
	final ActivitiesFragment fragment;
	FontSizeButtonListener(ActivitiesFragment frag) {
		fragment = frag;
	}
	@Override
	public final void onClick(View v) {
		ActivitiesFragment.showTextSizeDialog(fragment);
	}
}

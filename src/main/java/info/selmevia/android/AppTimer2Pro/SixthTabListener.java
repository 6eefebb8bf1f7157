package info.selmevia.android.AppTimer2Pro;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

/**
 * Tab listener for index 5. It checks canShowSettings, not the stats check, and never calls
 * showProgress.
 */
final class SixthTabListener implements TabListener
{
	final AppTimerActivity activity;

	SixthTabListener(AppTimerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onTabReselected(Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public final void onTabSelected(Tab tab, FragmentTransaction ft)
	{
		// If true, the fragment is built here. If false, index 5 goes to showFragment.
		if (AppTimerActivity.canShowSettings(activity))
		{
			final ProtectionFragment fragment = new ProtectionFragment();

			// hide the main ScrollView so the fragment container shows
			AppTimerActivity.mainScrollview = (ScrollView) activity
					.findViewById(R.id.mainScrollview);
			AppTimerActivity.mainScrollview.setVisibility(View.GONE);

			// The replace is only queued on ft; the tab switch runs it.
			ft.replace(R.id.fragment_container, fragment);
		}
		else
		{
			AppTimerActivity.openPasswordFragment(activity, ft, 5);
		}
	}

	@Override
	public final void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
	}
}

/*
 * Handles selection of the alert tab. When canShowAlert allows it, it shows progress, hides the
 * main scroll view and swaps an AlertListFragment into the fragment container through the supplied
 * transaction; otherwise it opens the password fragment for this tab.
 */
package info.selmevia.android.AppTimer2Pro;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

final class FifthTabListener implements TabListener
{
	final AppTimerActivity	activity;
	
	FifthTabListener(AppTimerActivity activity)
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
		if (AppTimerActivity.canShowAlert(activity))
		{
			final AlertListFragment fragment = new AlertListFragment();
			
			activity.showProgress();
			
			// hide the main ScrollView so the fragment container shows
			AppTimerActivity.mainScrollview = (ScrollView)activity.findViewById(R.id.mainScrollview);
			AppTimerActivity.mainScrollview.setVisibility(View.GONE);
			
			// Only adds the replace to ft; the tab framework commits the transaction after this
			// callback returns.
			ft.replace(R.id.fragment_container, fragment);
		}
		else
		{					
			// Tab index 4 follows the numbering the other tab listeners use, where the main tab
			// passes 0.
			AppTimerActivity.openPasswordFragment(activity, ft, 4);
		}
	}
	
	@Override
	public final void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
	}
}

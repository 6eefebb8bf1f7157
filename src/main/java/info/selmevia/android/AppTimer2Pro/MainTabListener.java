/*
 * Handles selection of the main settings tab, which uses the activity's scroll view rather than a
 * fragment. When canShowSettings allows it, the scroll view is looked up again and made visible;
 * otherwise the password fragment opens with tab index 0.
 */
package info.selmevia.android.AppTimer2Pro;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

final class MainTabListener implements TabListener
{
	final AppTimerActivity	activity;
	
	MainTabListener(AppTimerActivity activity)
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
		if (AppTimerActivity.canShowSettings(activity))
		{		
			// the main tab uses the ScrollView instead of a fragment
			AppTimerActivity.mainScrollview = (ScrollView)activity.findViewById(R.id.mainScrollview);
			// Visibility is restored here because the other tab listeners set this same view to
			// GONE.
			AppTimerActivity.mainScrollview.setVisibility(View.VISIBLE);
		}
		else
		{			
			AppTimerActivity.openPasswordFragment(activity, ft, 0);
		}
	}
	
	@Override
	public final void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
	}
}

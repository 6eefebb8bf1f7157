/*
 * Copies the statistics-protection toggle into AppTimerService.protectStatistics and saves all
 * protection preferences. It has no updating guard, so the setChecked in refreshPasswordViews can
 * also trigger a save.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class ProtectStatisticsListener implements CompoundButton.OnCheckedChangeListener
{
    final ProtectionFragment fragment;

    ProtectStatisticsListener(ProtectionFragment f)
    {
        fragment = f;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AppTimerService.protectStatistics = isChecked;

        ProtectionFragment.savePreferences(fragment);
    }
}

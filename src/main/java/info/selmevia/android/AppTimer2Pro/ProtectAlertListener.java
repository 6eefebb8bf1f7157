/*
 * Copies the alert-protection toggle into AppTimerService.protectAlert and saves all protection
 * preferences. It has no updating guard, so the setChecked in refreshPasswordViews can also
 * trigger a save.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class ProtectAlertListener implements CompoundButton.OnCheckedChangeListener
{
    final ProtectionFragment fragment;

    ProtectAlertListener(ProtectionFragment f)
    {
        fragment = f;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AppTimerService.protectAlert = isChecked;

        ProtectionFragment.savePreferences(fragment);
    }
}

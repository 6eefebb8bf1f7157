/*
 * Applies a change of the password-protection toggle. It updates the shared AppTimerService flag,
 * saves all protection preferences and redraws the fragment. Turning protection on while no
 * password is stored opens the set-password dialog. Events fired while the fragment fills its
 * views are ignored through the updating flag.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CompoundButton;

final class PasswordProtectedListener implements CompoundButton.OnCheckedChangeListener
{
    final ProtectionFragment fragment;

    PasswordProtectedListener(ProtectionFragment f)
    {
        fragment = f;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (fragment.updating)
            return;

        AppTimerService.passwordProtected = isChecked;

        ProtectionFragment.savePreferences(fragment);

        fragment.refreshPasswordViews();

        // prompt password setting once user changes it to
        // passwordProtected true,
        // and there is no password set so far.
        if (AppTimerService.passwordProtected && (AppTimerService.encryptedPassword.equals("") || AppTimerService.encryptedPassword == null))
        {
            ProtectionFragment.showSetPasswordDialog(fragment);
        }

        // Set on every user change, whether protection was turned on or off.
        AppTimerService.passwordEntered = true;
    } // end of onCheckedChanged
}

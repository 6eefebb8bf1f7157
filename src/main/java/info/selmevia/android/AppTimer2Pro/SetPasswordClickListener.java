/*
 * Opens the set-password dialog when the button is clicked, ignoring clicks during view setup. It
 * sets passwordEntered to true whether or not a password is saved afterwards.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class SetPasswordClickListener implements View.OnClickListener
{
    final ProtectionFragment fragment;

    SetPasswordClickListener(ProtectionFragment f)
    {
        fragment = f;
    }

    @Override
    public final void onClick(View v)
    {
        if (fragment.updating)
            return;

        ProtectionFragment.showSetPasswordDialog(fragment);

        AppTimerService.passwordEntered = true;
    }
}

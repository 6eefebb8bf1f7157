/*
 * Checks the typed password when the OK button is pressed, doing the same work as
 * PasswordEditorActionListener: hash the input with a fixed suffix, compare it with the service's
 * stored digest, then open the guarded tab or shake the field and reopen the keyboard.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.Toast;

final class PasswordSubmitListener implements View.OnClickListener {

    final PasswordFragment owner;

    PasswordSubmitListener(PasswordFragment fragment) {
        this.owner = fragment;
    }

    public final void onClick(View v) {
        String pw = owner.passwordField.getText().toString();

        String fullPassword = pw + "atm2_salt";
        String enteredEncryptedPW = AppUtils.md5(fullPassword);

        if (AppTimerService.encryptedPassword.equals(enteredEncryptedPW)) {
            // OK
            AppTimerService.passwordEntered = true;
            Toast.makeText(owner.activity, owner.activity.getString(R.string.login_ok), Toast.LENGTH_LONG).show();
            
            // The cast fails if the fragment is hosted by another activity; that failure is only
            // logged and the keyboard is still hidden afterwards.
            try {
                ((AppTimerActivity) owner.getActivity()).showTab(owner.tabIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            AppUtils.hideKeyboard(owner.activity.getApplicationContext(), owner.passwordField);
        } else {
            // password incorrect
            AppTimerService.passwordEntered = false;
            
            owner.passwordField.startAnimation(owner.shakeAnimation);
            owner.passwordField.postDelayed(new ShowKeyboardRunnable(owner), 100);
        }
    }
}

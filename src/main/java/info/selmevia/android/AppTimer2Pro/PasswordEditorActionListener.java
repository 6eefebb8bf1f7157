/*
 * Checks the entered password when the keyboard's Done, Go or Next action fires, doing the same
 * work as PasswordSubmitListener. A match sets the service's passwordEntered flag, confirms with a
 * toast, shows the tab the fragment guards and hides the keyboard; a mismatch clears the flag,
 * shakes the field and reopens the keyboard.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    final PasswordFragment owner;

    PasswordEditorActionListener(PasswordFragment fragment) {
        this.owner = fragment;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_NEXT)) {

            String pw = owner.passwordField.getText().toString();

            // A fixed suffix is appended before hashing and the md5 digest is compared with the
            // service's stored digest; both password listeners must build it the same way.
            String fullPassword = pw + "atm2_salt";

            String enteredEncryptedPW = AppUtils.md5(fullPassword);

            if (AppTimerService.encryptedPassword.equals(enteredEncryptedPW)) {
                // OK
                AppTimerService.passwordEntered = true;
                Toast.makeText(owner.activity, owner.activity.getString(R.string.login_ok), Toast.LENGTH_LONG).show();
                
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
                
                // Posted with a 100 ms delay, so the keyboard is requested after the shake has
                // started.
                owner.passwordField.postDelayed(new ShowKeyboardRunnable(owner), 100);

            }

        }
        // Returning false lets the editor's default action handling run as well.
        return false;
    }

}

/*
 * Hides the restricted-access message while the password field has focus and shows it again when
 * focus leaves, so only one of the two is in view at a time.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class PasswordFocusListener  implements View.OnFocusChangeListener {
    final PasswordFragment owner;

    PasswordFocusListener(PasswordFragment fragment) {
        this.owner = fragment;
    }
    
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.restrictedMessage.setVisibility(View.GONE);
        } else {
            owner.restrictedMessage.setVisibility(View.VISIBLE);
        }
    }
}

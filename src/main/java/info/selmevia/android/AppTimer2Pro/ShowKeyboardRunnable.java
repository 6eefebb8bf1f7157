/*
 * Reopens the soft keyboard for the password field after a wrong entry; the password listeners
 * post it with a short delay rather than running it at once.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    final PasswordFragment owner;

    ShowKeyboardRunnable(PasswordFragment fragment) {
        this.owner = fragment;
    }

    @Override
      public void run()   {
        Context context = owner.activity.getApplicationContext();
        EditText v = owner.passwordField;

        InputMethodManager mgr = (InputMethodManager) context.getApplicationContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Before Honeycomb the keyboard is toggled in forced mode; later versions request it for
        // the password field itself with an implicit request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
      }
}

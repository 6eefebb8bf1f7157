/*
 * Password prompt that guards a tab. onCreateView inflates the layout, loads the shake animation
 * and hands this fragment to the editor-action, focus and OK-button listeners, which read its
 * package-private fields directly: passwordField, restrictedMessage, shakeAnimation, activity and
 * tabIndex. On a correct password those listeners ask AppTimerActivity to show tabIndex, so
 * setTabIndex must be called before the user can submit.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordFragment extends Fragment {

    private View rootView;
    private Button okButton;
    EditText passwordField;
    FragmentActivity activity;

    TextView restrictedMessage;

    private boolean creating;

    /**
     * Tab shown after a correct password; stays 0 unless setTabIndex is called.
     */
    int tabIndex = 0;
    
    Animation shakeAnimation;
    
    public final void setTabIndex(int index) {
        this.tabIndex = index;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        creating = true;
        
        // Kept for the listeners, which use it for toasts, strings and the keyboard.
        activity = getActivity();
        
        rootView = inflater.inflate(R.layout.login_password_with_ok, container, false);
        
        // load the animation
        shakeAnimation = AnimationUtils.loadAnimation(activity,
            R.anim.shake);
        
        okButton = (Button) rootView.findViewById(R.id.btnOk);

        restrictedMessage = (TextView) rootView.findViewById(R.id.tvRestricted);

        passwordField = (EditText) rootView.findViewById(R.id.txtPassword1);
        passwordField.setTextColor(Color.BLACK);
        passwordField.setEnabled(true);

        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

        passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));
        okButton.setOnClickListener(new PasswordSubmitListener(this));

        creating = false;
        
        return rootView;
    }


    /**
     * Closing the keyboard here keeps it from staying open once the fragment is no longer shown;
     * activity is set in onCreateView, so this relies on the view having been created.
     */
    @Override
    public final void onPause() {
        // Hide the keyboard
        AppUtils.hideKeyboard(activity.getApplicationContext(), passwordField);
        
        super.onPause();
    }
    
}

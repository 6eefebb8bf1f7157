/*
 * Attached to the name field of the new-category dialog. After each edit it rechecks the trimmed
 * text and sets both the OK button's state and a message line; the first rule that fails decides
 * the message.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Validates the name of a new category while it is typed and toggles the dialog's OK button.
 */
final class NewCategoryNameWatcher implements TextWatcher {
    final AlertListFragment fragment;
    private final EditText editText;
    private final TextView messageView;
    private final AlertDialog dialog;

    NewCategoryNameWatcher(AlertListFragment fragment_, EditText editText_, TextView messageView_, AlertDialog dialog_) {
        fragment = fragment_;
        editText = editText_;
        messageView = messageView_;
        dialog = dialog_;
    }

    /**
     * These two TextWatcher callbacks are required but empty; all the checking happens after the
     * text changes.
     */
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
        // Reads editText rather than s, and trims it, so " ab " counts as "ab" and passes the
        // length rule, while " a " counts as "a".
        final String text = editText.getText().toString().trim();

        // Same rules as CategoryNameWatcher: empty, under 2 characters or a taken name disables OK.
        if (text.equals("")) {
            // getButton returns null until the dialog has been shown, so edits to the field must
            // only start after show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            messageView.setText("");
        } else if (text.length() < 2) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            messageView.setText(fragment.activity.getString(R.string.cat_name_too_short));
        } else if (AlertListFragment.categoryNameExists(fragment, text)) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            messageView.setText(fragment.activity.getString(R.string.cat_name_exist));
        } else {
            // The message is cleared before OK is enabled, so an earlier error disappears as soon
            // as the name is valid.
            messageView.setText("");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}

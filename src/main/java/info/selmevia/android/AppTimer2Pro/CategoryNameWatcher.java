/*
 * Checks a category name in a dialog of AlertProfileActivity after every edit, setting the message
 * text and enabling OK only for a usable name. Checked in order on the trimmed text: an empty name
 * disables OK and shows no message. A one-character name shows the too-short message. A name that
 * isCategoryNameTaken reports for this categoryId shows the exists message. Any other name clears
 * the message and enables OK.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

final class CategoryNameWatcher implements TextWatcher {
    final AlertProfileActivity activity;
    private final EditText editText;
    private final TextView messageView;
    private final AlertDialog dialog;
    private final int categoryId;

    CategoryNameWatcher(AlertProfileActivity activity_, EditText editText_, TextView messageView_, AlertDialog dialog_, int categoryId_) {
        activity = activity_;
        editText = editText_;
        messageView = messageView_;
        dialog = dialog_;
        categoryId = categoryId_;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
    	// Reads the field itself and trims it, so "  ab " counts as "ab", two characters, and
    	// passes the length test.
    	final String text = editText.getText().toString().trim();
    	
		// Empty input clears the message and disables OK.
		if (text.equals("")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			messageView.setText("");
		} else if (text.length() < 2) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setEnabled(false);
			
			messageView.setText(activity.context.getString(R.string.cat_name_too_short));
		} else if (AlertProfileActivity.isCategoryNameTaken(activity, text, categoryId)) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
			messageView.setText(activity.context.getString(R.string.cat_name_exist));
		} else {
			messageView.setText("");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(true);
		}
    }
}

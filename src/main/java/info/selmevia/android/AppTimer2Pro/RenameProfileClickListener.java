/*
 * OK handler of the rename dialog. It stores the trimmed text as the profile name and shows it,
 * saves the profile, then calls saveCategoryName. Views are refreshed before the dialog closes.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameProfileClickListener implements DialogInterface.OnClickListener {
    final AlertProfileActivity activity;
    private final EditText nameEditText;

    RenameProfileClickListener(AlertProfileActivity activity_, EditText nameEditText_) {
        activity = activity_;
        nameEditText = nameEditText_;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // Trimming matches the text CategoryNameWatcher validated, so "  Games " is saved as
        // "Games".
        activity.profile.name = nameEditText.getText().toString().trim();
        activity.appName.setText(activity.profile.name);
        activity.saveProfile();
        
        AlertProfileActivity.saveCategoryName(activity);
        
        activity.updateViews();
        
        dialog.dismiss();
    }
}

/*
 * OK button of the create-category dialog; it reads the name from the EditText passed at
 * construction and moves on to picking apps for that category.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;
import android.widget.EditText;

final class CreateCategoryOkListener implements DialogInterface.OnClickListener {
    final AlertListFragment fragment;
    private final EditText nameEditText;

    CreateCategoryOkListener(AlertListFragment fragment_, EditText nameEditText_) {
        fragment = fragment_;
        nameEditText = nameEditText_;
    }

    /**
     * "  Games " becomes "Games"; an empty field is passed on as "".
     */
    public final void onClick(DialogInterface dialog, int id) {
        // The trimmed name goes to the app selection, which creates the category on Done.
        AlertListFragment.openCategoryApps(fragment, nameEditText.getText().toString().trim());
    }
}

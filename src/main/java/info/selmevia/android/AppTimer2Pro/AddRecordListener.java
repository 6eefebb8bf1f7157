/*
 * Debug click handler bound to a DBActivity: it reads the activity's random and context fields,
 * writes one row through a fresh CategoryDbHelper, then calls showRecords.
 */
package info.selmevia.android.AppTimer2Pro;

import android.view.View;

/**
 * btnAdd: inserts a test category with random content, then redraws the list.
 */
final class AddRecordListener implements View.OnClickListener
{
    final DBActivity activity;

    AddRecordListener(DBActivity a)
    {
        activity = a;
    }

    @Override
    public final void onClick(View v)
    {
        // n runs from 0 to 9999; n = 42 gives name "cat42", packageList "test.package42;" with its
        // trailing ';' separator, and tag "42".
        int n = activity.random.nextInt(10000);
        AppCategory c = new AppCategory();
        c.name = "cat" + n;
        c.packageList = "test.package" + n + ";";
        c.xml = "";
        c.tag = String.valueOf(n);
        new CategoryDbHelper(activity.context).insert(c);
        activity.showRecords();
    }
}

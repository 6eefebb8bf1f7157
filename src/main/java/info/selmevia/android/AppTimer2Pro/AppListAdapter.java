/*
 * Binds each row of the app list to a recycled list_item view, filling its label, icon and hide
 * check box. The data comes from SelectApp's apps list and static checked array. It reads
 * activity.apps by position rather than the adapter's own items, so both lists must keep the same
 * order and length. Each bind attaches a new AppHideCheckListener for the row's current position.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class AppListAdapter extends ArrayAdapter<ResolveInfo>
{
    final SelectApp activity;
    private final PackageManager packageManager;

    AppListAdapter(SelectApp a, Context context, List<ResolveInfo> list, PackageManager pm)
    {
        super(context, R.layout.list_item, list);
        activity = a;
        packageManager = pm;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        // Reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the ListView adds the returned row itself.
            rowView = inflater.inflate(R.layout.list_item, parent, false);
        }

        // An exception at any step skips the steps after it. A reused row can then still show the
        // previous position's text, icon or listener.
        try
        {

            // Set name
            String appName = activity.apps.get(position).activityInfo.applicationInfo.loadLabel(packageManager).toString();
            TextView nameView = (TextView) rowView.findViewById(R.id.text);
            nameView.setText(appName);

            // Set icon
            Drawable appIcon = activity.apps.get(position).activityInfo.applicationInfo.loadIcon(packageManager);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.image);
            iconView.setImageDrawable(appIcon);

            // Set the check box
            CheckBox cbHide = (CheckBox) rowView.findViewById(R.id.cbHide);

            // A recycled view still carries the listener from its old position, and setChecked
            // would fire it. Raising updatingChecks makes that listener return instead of writing
            // this row's value into the old slot.
            activity.updatingChecks = true;
            cbHide.setChecked(SelectApp.checked[position]);
            activity.updatingChecks = false;

            // The listener is replaced only after the box already shows the stored value, so the
            // new one never sees that setChecked.
            cbHide.setOnCheckedChangeListener(new AppHideCheckListener(this, position));
        }
        catch (Exception e)
        {
            // leave the row as it is when the app's label or icon cannot be loaded
        }

        return rowView;
    }
}

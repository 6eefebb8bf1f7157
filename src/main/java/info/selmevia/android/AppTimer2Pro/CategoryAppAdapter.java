/*
 * Binds rows of SelectAppForCat's package list, using an AppViewHolder stored as the row's tag to
 * reuse child views. Name and icon come from the activity's appInfos map when the package is in
 * it; otherwise the raw package name and a system icon are shown. The check box mirrors
 * SelectAppForCat.checked by position. It is disabled, with gray text, when the package is in
 * otherPackages. Rows are read from activity.selectedPackages by position, so that list must match
 * the adapter's items in order and length.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class CategoryAppAdapter extends ArrayAdapter<String>
{
    final SelectAppForCat activity;
    private final PackageManager packageManager;

    CategoryAppAdapter(SelectAppForCat a, Context context, List<String> list, PackageManager pm)
    {
        super(context, R.layout.list_item, list);
        this.activity = a;
        packageManager = pm;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        AppViewHolder holder;

        // Reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.list_item, parent, false);
            // A holder is created only when a row is first inflated; later binds get it back from
            // the tag, so every new row must have its tag set.
            holder = new AppViewHolder();

            holder.nameView = (TextView) rowView.findViewById(R.id.text);

            holder.iconView = (ImageView) rowView.findViewById(R.id.image);

            holder.checkBox = (CheckBox) rowView.findViewById(R.id.cbHide);

            rowView.setTag(holder);
        }
        else
        {
            holder = (AppViewHolder) rowView.getTag();
        }

        // Position and package name are rewritten on every bind because a recycled holder still
        // holds the previous row's values.
        holder.position = position;
        holder.packageName = activity.selectedPackages.get(position);

        ApplicationInfo applicationInfo = null;

        // Any package missing from appInfos takes the system-app branch, which needs no
        // ApplicationInfo.
        if (activity.appInfos.containsKey(holder.packageName))
        {
            applicationInfo = activity.appInfos.get(holder.packageName);

            // Set name
            String appName = applicationInfo.loadLabel(packageManager).toString();

            holder.nameView.setText(appName);

            // Set icon
            Drawable appIcon = applicationInfo.loadIcon(packageManager);
            holder.iconView.setImageDrawable(appIcon);
        }
        else // system app
        {
            // Set name
            holder.nameView.setText(holder.packageName);

            // Set icon
            holder.iconView.setImageResource(R.drawable.ic_system);
        }

        // An exception here skips the remaining steps, so the row may keep its earlier listener or
        // enabled state.
        try
        {
            // Set the check box
            CheckBox cbSelect = holder.checkBox;

            // The flag makes the listener left on a recycled box ignore this setChecked, so the
            // old position's slot in checked is not overwritten.
            activity.updatingChecks = true;
            cbSelect.setChecked(SelectAppForCat.checked[position]);
            activity.updatingChecks = false;

            cbSelect.setOnCheckedChangeListener(new CategoryCheckListener(this, position));

            // Set enabled
            if (activity.otherPackages.containsKey(activity.selectedPackages.get(position)))
            {
                holder.nameView.setTextColor(Color.GRAY);
                cbSelect.setEnabled(false);
            }
            else
            {
                holder.nameView.setTextColor(Color.BLACK);
                cbSelect.setEnabled(true);
            }

        }
        catch (Exception e)
        {
        }

        return rowView;
    }

}

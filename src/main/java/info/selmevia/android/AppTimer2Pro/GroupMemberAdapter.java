/*
 * An ArrayAdapter of package names that builds each row itself from list_item and reuses old rows.
 * Name and icon come from AppUtils lookups on the package.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a category's member list: icon and app name, without the check box of list_item.
 */
final class GroupMemberAdapter extends ArrayAdapter<String> {
    final AlertProfileActivity activity;

    GroupMemberAdapter(AlertProfileActivity activity_, Context context, List<String> list) {
        // The same layout id is inflated in getView. The base class's own text binding is never
        // reached, because getView does not call super.
        super(context, R.layout.list_item, list);
        activity = activity_;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Hiding cbHide only on inflation is enough: a reused row comes from this adapter and
        // already has it hidden.
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            rowView.findViewById(R.id.cbHide).setVisibility(View.GONE);
        }

        // getItem returns the package name stored in the list; the row shows AppUtils.getAppName
        // of it instead.
        String packageName = getItem(position);
        ((TextView) rowView.findViewById(R.id.text)).setText(AppUtils.getAppName(getContext(), packageName));

        // An app that is no longer installed gets the system icon, as in SelectAppForCat.
        Drawable icon = AppUtils.getAppIcon(getContext(), packageName);
        ImageView iconView = (ImageView) rowView.findViewById(R.id.image);
        // Both branches set an image because a reused row still carries the previous row's icon.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setImageResource(R.drawable.ic_system);
        }

        return rowView;
    }
}

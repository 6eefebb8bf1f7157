/*
 * Lets the base ArrayAdapter inflate and reuse stock spinner rows, then replaces the text it
 * bound. The list therefore holds package names while the user sees app names.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner rows for the timed apps: each package is shown by its app name.
 */
final class MonitoredAppSpinnerAdapter extends ArrayAdapter<String> {
    final AlertListFragment fragment;

    MonitoredAppSpinnerAdapter(AlertListFragment fragment_, Context context, List<String> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        fragment = fragment_;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // super binds getItem(position).toString(), the package name; the cast holds because
        // simple_spinner_item's root is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(AppUtils.getAppName(getContext(), getItem(position)));
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list's rows are built through this separate path, so both overrides are needed
        // for the closed spinner and its list to show app names.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(AppUtils.getAppName(getContext(), getItem(position)));
        return view;
    }
}

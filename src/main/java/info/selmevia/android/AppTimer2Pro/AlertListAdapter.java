/*
 * Array adapter that turns each AppRecord into a two-line row, resolving the display name through
 * AppUtils.getAppName for plain packages and through the fragment's categoryDb for "group:<id>"
 * keys. Usage seconds are taken from fragment.usageTimes by position, so that list must follow the
 * same order as the adapter's records.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the alert list: the app or category name, then the used time for the period of
 * AppTimerService.alertDisplayMode and the day/week/month limits ("-" when off or 0).
 */
final class AlertListAdapter extends ArrayAdapter<AppRecord> {
    final AlertListFragment fragment;

    AlertListAdapter(AlertListFragment fragment_, Context context, List<AppRecord> list) {
        // getView inflates its own rows, so the layout given to the superclass is never used to
        // build a view.
        super(context, android.R.layout.simple_list_item_2, list);
        fragment = fragment_;
    }

    private static String limit(long enabled, long minutes) {
        // A disabled limit is passed on as 0 minutes whatever its stored value.
        return AlertProfileActivity.formatMinutes(enabled != 0 ? minutes : 0);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused as is; both text views are overwritten below, so no stale text
        // survives.
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        AppRecord record = getItem(position);
        Context context = getContext();
        String name = record.packageName;

        try {
            // "group:<id>" rows are named after their category.
            if (record.packageName.startsWith("group:")) {
                // "group:12" splits into "group" and "12", giving category id 12; a missing
                // category makes findById return null and the name stays the raw key.
                name = fragment.categoryDb.findById(Integer.parseInt(record.packageName.split(":")[1])).name;
            } else {
                name = AppUtils.getAppName(context, record.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long seconds = 0;
        // Positions past the end of usageTimes, or a null list, show 0 seconds instead of failing.
        if (fragment.usageTimes != null && position < fragment.usageTimes.size()) {
            seconds = (Long) fragment.usageTimes.get(position);
        }

        ((TextView) rowView.findViewById(android.R.id.text1)).setText(name);
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(AlertProfileActivity.formatDuration(seconds)
                + "  (" + context.getString(R.string.day_quota) + " " + limit(record.dayQuotaEnabled, record.dayQuota)
                + ", " + context.getString(R.string.week_quota) + " " + limit(record.weekQuotaEnabled, record.weekQuota)
                + ", " + context.getString(R.string.month_quota) + " " + limit(record.monthQuotaEnabled, record.monthQuota) + ")");

        return rowView;
    }
}

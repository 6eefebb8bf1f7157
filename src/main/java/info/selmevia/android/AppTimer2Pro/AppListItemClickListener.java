package info.selmevia.android.AppTimer2Pro;

import android.view.View;
import android.widget.AdapterView;

final class AppListItemClickListener implements AdapterView.OnItemClickListener {
    final AlertListFragment adapter;

    AppListItemClickListener(AlertListFragment list) {
        adapter = list;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Opens the app at the clicked row. A null list ignores the click. An out-of-range
        // position is caught and only logged.
        try {
            if (adapter.timerList != null) {
                AppRecord theData = (AppRecord) adapter.timerList.get(position);
                AlertListFragment.openAlertProfile(adapter, theData.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

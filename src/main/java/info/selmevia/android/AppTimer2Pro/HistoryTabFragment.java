/*
 * Builds the whole list once, in onCreateView and on the calling thread. A SQL IN filter of the
 * event words and the timed packages goes to TimelineDbHelper, which returns the distinct days and
 * then each day's entries. These become matching group and child lists for a
 * SimpleExpandableListAdapter. The activity's progress indicator is hidden after the adapter is
 * set.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tab 3: the timeline by day, newest first. Each day lists "HH:mm:ss  label" rows for the timed
 * apps (their label) and for the screenon/screenoff/shutdown/bootup events (that word).
 */
public final class HistoryTabFragment extends Fragment {

  public HistoryTabFragment() {
  }

  // Events are stored with their word as packageName, so they join the timed apps in one IN list.
  private static String buildFilter() {
    // The four event words always lead the list, so the IN clause is never empty, even when no app
    // is timed.
    StringBuilder in = new StringBuilder("'screenon', 'screenoff', 'shutdown', 'bootup'");
    if (AppTimerService.timerList != null) {
      // timerList is split on ";" and blank pieces are skipped. For example, "com.a; com.b;" gives
      // IN ('screenon', 'screenoff', 'shutdown', 'bootup', 'com.a', 'com.b').
      for (String pkg : AppTimerService.timerList.split(";")) {
        if (!pkg.trim().equals("")) {
          // quotes are doubled so the name stays inside the SQL string literal
          in.append(", '").append(pkg.trim().replace("'", "''")).append("'");
        }
      }
    }
    // The leading AND means the string is meant to follow another condition in the helper's query.
    return " AND packageName IN (" + in + ") ";
  }

  /**
   * App rows (isAppNum 1) get a live label from PackageManager, falling back to the package name
   * when the app is gone. Event rows use their stored name.
   */
  private static String getLabel(PackageManager pm, TimelineEntry entry) {
    if (entry.isAppNum == 1) {
      try {
        return pm.getApplicationLabel(pm.getApplicationInfo(entry.packageName, 0)).toString();
      } catch (PackageManager.NameNotFoundException e) {
        return entry.packageName;
      }
    }
    return entry.name;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.history_tab, container, false);
    ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.timelineList);
    list.setEmptyView(rootView.findViewById(R.id.tvTimelineEmpty));

    PackageManager pm = getActivity().getPackageManager();
    // getEntriesForDay takes a Date, so each day string is parsed back with this format. Locale.US
    // keeps parsing the same whatever the device locale.
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    TimelineDbHelper db = new TimelineDbHelper(getActivity());
    String where = buildFilter();

    // days and events run side by side: group i of days owns the child list at index i of events,
    // as SimpleExpandableListAdapter expects.
    List<Map<String, String>> days = new ArrayList<Map<String, String>>();
    List<List<Map<String, String>>> events = new ArrayList<List<Map<String, String>>>();
    // Each returned item's startDate serves both as the day to query and as the group header text.
    for (Object d : db.getDistinctDays(where)) {
      String day = ((TimelineEntry) d).startDate;
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      try {
        for (Object e : db.getEntriesForDay(dayFormat.parse(day), where)) {
          TimelineEntry entry = (TimelineEntry) e;
          // startDate is "yyyy-MM-dd HH:mm:ss"; the row shows the time part
          rows.add(Collections.singletonMap("text",
              entry.startDate.substring(11) + "  " + getLabel(pm, entry)));
        }
      } catch (ParseException ex) {
        ex.printStackTrace();
      }
      days.add(Collections.singletonMap("text", day));
      events.add(rows);
    }

    // Both levels use the one key "text", bound to android.R.id.text1 of the stock layouts.
    String[] from = { "text" };
    int[] to = { android.R.id.text1 };
    list.setAdapter(new SimpleExpandableListAdapter(getActivity(),
        days, android.R.layout.simple_expandable_list_item_1, from, to,
        events, android.R.layout.simple_list_item_1, from, to));
    // Group 0 is the first day returned, so the newest day opens expanded; an empty list shows the
    // empty view instead.
    if (days.size() > 0) {
      list.expandGroup(0);
    }

    // The cast needs the host to be AppTimerActivity; the catch keeps the tab working under any
    // other host.
    try {
      ((AppTimerActivity) getActivity()).hideProgress();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return rootView;
  }
}

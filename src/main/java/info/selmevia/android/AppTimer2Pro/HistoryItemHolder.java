/*
 * Cached views for one recycled history row, plus the package name the row currently shows, read
 * when the row is clicked.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.ImageView;
import android.widget.TextView;

final class HistoryItemHolder {
  TextView titleView, durationView;
  String packageName;
  ImageView iconView;
  final UsageHistoryFragment owner;
  
  HistoryItemHolder(UsageHistoryFragment fragment)
  {
    owner = fragment;
  }
}

/*
 * One day in the usage-history list: its header label, yyyy-MM-dd date key, display duration text
 * and DailyUsageRecord entries, where an empty list means the day has not been loaded yet.
 */
package info.selmevia.android.AppTimer2Pro;

import java.util.ArrayList;

final class HistoryGroup 
{
  public String label, durationText, dateKey;
  public ArrayList entries;
  
  final UsageHistoryFragment owner;
  
  public HistoryGroup(UsageHistoryFragment fragment, String label, String dateKey, String durationText, ArrayList entries)
  {
  
    owner = fragment;
    this.label = label;
    this.durationText = durationText;
    this.dateKey = dateKey;
    this.entries = entries;
  }
}

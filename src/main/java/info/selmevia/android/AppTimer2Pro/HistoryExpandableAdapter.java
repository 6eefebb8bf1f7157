/*
 * Backs the usage-history list: each group is one day (a HistoryGroup keyed by a yyyy-MM-dd date)
 * and each child is a DailyUsageRecord for one app on that day. Groups arrive through addGroup,
 * often with empty entry lists; getGroup loads an empty day's records on demand through the owning
 * fragment, and getChildrenCount stores the loaded group back into the list. Child rows reuse
 * views through HistoryItemHolder tags, and the adapter also handles child clicks by opening the
 * detail screen for the clicked package and day.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class HistoryExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    /**
     * Formats group headers as a long, locale-dependent date.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance
            (DateFormat.LONG, Locale.getDefault());  
    
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    
    /**
     * Parses group date keys; must match the yyyy-MM-dd keys the fragment stores.
     */
    private SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    
    /**
     * Minutes with one decimal for child rows, e.g. 90 seconds gives 1.5.
     */
    private DecimalFormat durationFormat = new DecimalFormat("0.0");
    
    private ExpandableListView listView;
    
    private Context context = null;
    
    /**
     * HistoryGroup objects in display order; a group's position in this list is also its id.
     */
    ArrayList groups = new ArrayList(); 
    
    final UsageHistoryFragment owner;
    
    private Drawable defaultIcon;
  
    public HistoryExpandableAdapter(UsageHistoryFragment owner, Context context, ExpandableListView listView)  
    {      
        super();      
        this.owner = owner;
        this.context = context;  
        // Fallback icon for packages the PackageManager cannot find.
        defaultIcon = context.getResources().getDrawable(R.drawable.icon_48);
        
        this.listView = listView;
        // Registers the adapter itself so child clicks reach onChildClick.
        listView.setOnChildClickListener(this);
    }  
    
    /**
     * Totals the seconds of a list of DailyUsageRecord items into short text: a null list or a
     * zero total gives an empty string, under a minute gives seconds, otherwise minutes with one
     * decimal, e.g. 45 s gives 45s and 150 s gives 2.5m. String.format uses the default locale, so
     * the decimal separator may be a comma.
     */
    private static String sumDurations(List entries) {
    	String days="";    	
    	if (entries != null) {
    		long seconds = 0;
    		long sumSeconds = 0;
    		for(int i = 0; i!= entries.size(); i++){
    			seconds = ((DailyUsageRecord)entries.get(i)).totalSeconds;
    			sumSeconds += seconds;    			
    		}
        	if (sumSeconds == 0) {
                days = "";
            } else if (sumSeconds < 60) {
            	days = sumSeconds + "s";
            } else {
              double minutes = sumSeconds/60.0;
              days = String.format("%.1f", minutes) + "m"; 
            }
    	}
    	
    	return days;
      }
  
    // method to remove all groups    
    public final void clearGroups() {    
        groups.clear();    
    } 
  
    /**
     * The header label and the date key both come from the caller; an empty data list marks the
     * day as not yet loaded, see getGroup.
     */
    public final void addGroup(String groupName, String dateStr, String timeSpent, ArrayList data) {  
        HistoryGroup group = new HistoryGroup(owner, groupName, dateStr, timeSpent, data);    
        groups.add(group);    
    } 
  
    public final Object getChild(int groupPosition, int childPosition) {  
        // Reads the stored group's entries directly, without the on-demand load that getGroup
        // performs.
        return ((HistoryGroup) groups.get(groupPosition)).entries.get(childPosition);   
    }  
  
    public final long getChildId(int groupPosition, int childPosition) {  
       return childPosition;  
    }  
  
    public final View getChildView(int groupPosition, int childPosition, 
            boolean isLastChild, View reuseView, ViewGroup parent) {  
      HistoryItemHolder holder;
      
      View view = reuseView;
      
      // A new row view gets its child views looked up once and cached in a holder tag; recycled
      // views reuse that holder.
      if (view == null) {
          view = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
  
          holder = new HistoryItemHolder(owner);
          holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
          holder.iconView = (ImageView) view.findViewById(R.id.ivImage);  
          holder.durationView = (TextView) view.findViewById(R.id.tvDuration);
          
          holder.packageName = "";
          view.setTag(holder);
        } else {
          holder = (HistoryItemHolder) view.getTag();
        }
        
        DailyUsageRecord dur = (DailyUsageRecord)getChild(groupPosition, childPosition);      
        // Kept on the holder so onChildClick can tell which package the row shows.
        holder.packageName = dur.packageName;
        
        String label;
        // Labels are cached in the fragment by package name, so PackageManager is asked once per
        // package; icons are not cached and are looked up on every bind.
        if (owner.labelCache.containsKey(dur.packageName)) {
            label = (String)owner.labelCache.get(dur.packageName);
        } else {
            label = owner.getAppLabel(dur.packageName);
            owner.labelCache.put(dur.packageName, label);
        }
        
        Drawable icon = owner.getAppIcon(dur.packageName);
        if (icon != null) { // get the package's icon
            holder.iconView.setImageDrawable(icon); 
        } else {
            holder.iconView.setImageDrawable(this.defaultIcon);
        }
        
        holder.titleView.setText(label);
        long dur_seconds = dur.totalSeconds;
        int appTotal = dur.accessCount;
        
        // An accessCount of -1 shows only the duration; any other value is appended as a count,
        // e.g. 90 s with a count of 4 shows 1.5m / 4.
        if(appTotal == -1)
    	{
    		  if (dur_seconds < 60) {
    			  holder.durationView.setText(dur_seconds + "s");
    	        } else {
    	          double minutes = (double)dur_seconds/60; 
    	          holder.durationView.setText(durationFormat.format(minutes) + "m");
    	        }
    	}
        else
        {
        	if (dur_seconds < 60) {
      			  holder.durationView.setText(dur_seconds + "s / " + appTotal);
      	    } else {
      	          double minutes = (double)dur_seconds/60; 
      	          holder.durationView.setText(durationFormat.format(minutes) + "m / " + appTotal);
      	    }
        }
        
        return view;  
      }  
      
      /**
       * Fetching through getGroup triggers the on-demand load, and writing the result back keeps
       * the loaded entries so the next call does not query again. A day whose load returns no
       * records stays empty and is queried again on each call.
       */
      public final int getChildrenCount(int groupPosition) {
          HistoryGroup group = (HistoryGroup)getGroup(groupPosition);
          
          if (group != null) {
              groups.set(groupPosition, group);
          } else {
              // Reached only when there are no groups at all.
              return 0;
          }
          
          int ret = group.entries.size();
          
          return ret;
      }  
      
      /**
       * Returns the stored group unless its entries are empty, in which case it reads that day's
       * records through the fragment and returns a fresh group with the summed duration text; the
       * stored list is not changed here. Returns null when no groups exist.
       */
      public final Object getGroup(int groupPosition) { 
          HistoryGroup group = null;
          
          if (groups.size() > 0) {
              
              group = (HistoryGroup)groups.get(groupPosition);
              
              if (group.entries.size() == 0) {
                  UsageDatabase db = new UsageDatabase(context);
                  List entries = new ArrayList();
                  // loadHistoryForDate returns the given empty list unchanged if the date key does
                  // not parse.
                  List newEntries = owner.loadHistoryForDate(db, group.dateKey, entries);
                  String timeSpent = sumDurations(newEntries);
                  group = new HistoryGroup(owner, group.label, group.dateKey, timeSpent, new ArrayList(newEntries));
              }
              
          }          
          
          return group; 
      }  
  
      public final int getGroupCount() {  
          return groups.size();  
      }  
      public final long getGroupId(int groupPosition) {  
          return groupPosition;  
      }    
  
      public final View getGroupView(int groupPosition, boolean isExpanded,  
                                        View convertView, ViewGroup parent) {  
          
          View view = convertView;
          if (view == null) {
              view = LayoutInflater.from(context).inflate(R.layout.expandable_list_group_view, parent, false);
        }
          
          TextView groupHeader = (TextView)view.findViewById(R.id.groupHeader);
          TextView spendTime = (TextView)view.findViewById(R.id.spendTime);
          
        if (groups.size() > 0) {
            
            String dateStr = ((HistoryGroup) groups.get(groupPosition)).dateKey;
            ArrayList entries = ((HistoryGroup) groups.get(groupPosition)).entries;
            String days = ((HistoryGroup) groups.get(groupPosition)).durationText;
            
            // Prefers the total of the loaded entries; an empty result (no entries, or zero
            // seconds) falls back to the text stored when the group was added, which for
            // unexpanded days is the daily total.
            String dayTime = sumDurations(entries);
            
            if (dayTime.equals("")) {
                // no loaded entries, use the stored text
                spendTime.setText(days);
            } else {
                // sum of the loaded entries
                ((HistoryGroup) groups.get(groupPosition)).durationText = dayTime;
                spendTime.setText(dayTime);
            }

            try {
                // Sundays are shown in red and other days in black; the color is set in both cases
                // because a recycled header view may still carry another day's color.
                Date date = dateKeyFormat.parse(dateStr);
                groupHeader.setText(dateFormat.format(date));
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int pdtDow = c.get(Calendar.DAY_OF_WEEK); // Starts on Sunday=1 and counting
                
                if (pdtDow == Calendar.SUNDAY) {
                    groupHeader.setTextColor(Color.RED);
                } else {
                    groupHeader.setTextColor(Color.BLACK);
                }
            }
            catch (ParseException ex) {
                // A key that does not parse is shown as-is, in black.
                ex.printStackTrace();
                groupHeader.setText(dateStr);
                groupHeader.setTextColor(Color.BLACK);
            }
        } 
    
          return view;
      }  
  
      public final boolean hasStableIds() {  
          // Ids equal positions, as returned by getGroupId and getChildId.
          return true;  
      }  
      
      public final boolean isChildSelectable(int arg0, int arg1) {  
          return true;  
      }

   public final boolean onChildClick(ExpandableListView parent, View v,
        int groupPosition, int childPosition, long id) 
   {
       if (v != null)
       {
           try {
               // The row's tag is the HistoryItemHolder set in getChildView; any failure here,
               // including a failed cast, is only logged.
               HistoryItemHolder holder = (HistoryItemHolder)v.getTag();
               
               if (holder.packageName == null || holder.packageName.equals("")) {
                   // do nothing
               } else {
                   // go to the package detail screen
                   Intent i = new Intent();
                   i.setClass(context, AppDetailActivitiy.class);
                   i.putExtra("packagename", holder.packageName);
                   // The detail screen receives the package, the same SQL filter clause the
                   // history uses, and the day's yyyy-MM-dd key.
                   i.putExtra("packageFilter", owner.packageFilter);
                   
                   String dateStr = ((HistoryGroup) groups.get(groupPosition)).dateKey;
                   i.putExtra("dateStr", dateStr);
                   
                   owner.startActivity(i);
               }
           } catch (Exception ex) {
               ex.printStackTrace();
           }   
       }
       // Returning false leaves the click unconsumed, so the list's default child-click handling
       // still runs.
       return false;
   }
}

/*
 * Mutable usage record for one package. Callers set the package, profile, day and totals, then
 * call addElapsedSeconds once per counted second. That call bumps the daily, weekly and monthly
 * totals together and stamps lastUpdated.
 */
package info.selmevia.android.AppTimer2Pro;

import java.util.Date;

/**
 * In-memory usage counters of one package (or group), cached by the service and not stored.
 * date is the day the counters belong to; the same-day check reads it.
 */
public final class TimerState {
    private String packageName;
    private long dailySeconds, weeklySeconds, monthlySeconds;
    private Date date, lastUpdated;
    private AppRecord profile;
    private boolean inGroup;

    /**
     * The counters start at 0, and the package, dates and profile start at null.
     */
    public TimerState() {
    }

    public String getPackage() { return packageName; }
    public void setPackage(String packageName) { this.packageName = packageName; }

    public long getDailySeconds() { return dailySeconds; }
    public void setDailySeconds(long seconds) { dailySeconds = seconds; }

    public long getWeeklySeconds() { return weeklySeconds; }
    public void setWeeklySeconds(long seconds) { weeklySeconds = seconds; }

    public long getMonthlySeconds() { return monthlySeconds; }
    public void setMonthlySeconds(long seconds) { monthlySeconds = seconds; }

    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public Date getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(Date lastUpdated) { this.lastUpdated = lastUpdated; }

    public AppRecord getProfile() { return profile; }
    public void setProfile(AppRecord profile) { this.profile = profile; }

    // Same profile as getProfile().
    public AppRecord getAppRecord() { return profile; }

    public boolean isInGroup() { return inGroup; }
    public void setInGroup(boolean inGroup) { this.inGroup = inGroup; }

    // One more second for today, this week and this month; date stays as it is.
    public void addElapsedSeconds() {
        // Nothing here resets the totals at a new day, week or month; the caller must do that. For
        // example, a daily total of 3599 becomes 3600 whatever date holds.
        dailySeconds++;
        weeklySeconds++;
        monthlySeconds++;
        // lastUpdated is the current wall-clock time, while date keeps the day the totals belong
        // to.
        lastUpdated = new Date();
    }
}

/*
 * Plain data holder for one alert profile, written and read column by column by AlertDbHelper.
 */
package info.selmevia.android.AppTimer2Pro;

/**
 * One alert profile of table "alert". packageName is the key: a package name, or "group:<id>"
 * for a category. Quotas are in minutes; the flags are 1 for on and 0 for off.
 */
public final class AppRecord {
    public int id;
    public String name;
    public String packageName;
    /**
     * Stored as INTEGER; AlertListAdapter treats any non-zero value as on, so values other than 1
     * also count as on there.
     */
    public long overtimePrefixEnabled;
    public long dayQuotaEnabled;
    public long weekQuotaEnabled;
    public long monthQuotaEnabled;
    public long dayQuota;
    public long weekQuota;
    public long monthQuota;
    public String color;
    public String soundUri;
    public String note;
    public String status;
    public String tag;
    public String createDate;
    public String modifyDate;

    public AppRecord() {
    }
}

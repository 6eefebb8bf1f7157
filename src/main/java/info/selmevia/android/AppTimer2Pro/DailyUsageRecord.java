/*
 * A plain holder with public fields. Fill it field by field after the empty constructor, or all at
 * once with the eight-argument one.
 */
package info.selmevia.android.AppTimer2Pro;

/**
 * One row of table "usage": the seconds one package was used on one day. accessCount is not
 * stored; it holds the timeline open count of the package, -1 when not counted.
 */
public final class DailyUsageRecord {
    public int id;
    public long totalSeconds;
    public String recordDate;
    public String packageName;
    public String tag;
    public String xml;
    public String createDate;
    public String modifyDate;
    public int accessCount = -1;

    public DailyUsageRecord() {
    }

    /**
     * Takes the stored columns in the order id, seconds, day, package, tag, xml, created,
     * modified. accessCount is not a parameter, so it keeps its initial value.
     */
    public DailyUsageRecord(int id, long totalSeconds, String recordDate, String packageName, String tag, String xml, String createDate, String modifyDate) {
        this.id = id;
        this.totalSeconds = totalSeconds;
        this.recordDate = recordDate;
        this.packageName = packageName;
        this.tag = tag;
        this.xml = xml;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}

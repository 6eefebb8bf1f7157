/*
 * Plain data holder for one timeline row, filled either field by field or through the all-fields
 * constructor.
 */
package info.selmevia.android.AppTimer2Pro;

/**
 * One row of table "timeline". isAppNum is 1 when an app came to the foreground and 0 for the
 * screenon, screenoff, shutdown and bootup events, whose name and packageName are that word.
 */
public final class TimelineEntry {
    public int id;
    public String name;
    public String packageName;
    public long isAppNum;
    public String xml;
    public String tag;
    public String startDate;
    public String createDate;
    public String modifyDate;

    /**
     * Leaves the strings null and the numbers 0, for callers that set the fields one by one.
     */
    public TimelineEntry() {
    }

    /**
     * The arguments follow the field order. Nothing is checked, and the strings are stored by
     * reference.
     */
    public TimelineEntry(int id, String name, String packageName, long isAppNum, String xml, String tag, String startDate, String createDate, String modifyDate) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.isAppNum = isAppNum;
        this.xml = xml;
        this.tag = tag;
        this.startDate = startDate;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}

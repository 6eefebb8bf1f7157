/*
 * Plain data holder for a category row, filled by the category helper and by screens such as
 * DBActivity's AddRecordListener.
 */
package info.selmevia.android.AppTimer2Pro;

/**
 * One row of table "cat". packageList holds the member packages, each followed by ';', and is
 * stored in the packageName column.
 */
public final class AppCategory {
    public int id;
    public String name;
    public String packageList;
    public String xml;
    public String tag;
    public String createDate;
    public String modifyDate;

    /**
     * Leaves id 0 and every String null; callers set the public fields themselves before
     * inserting.
     */
    public AppCategory() {
    }

    public AppCategory(int id, String name, String packageList, String xml, String tag, String createDate, String modifyDate) {
        this.id = id;
        this.name = name;
        this.packageList = packageList;
        this.xml = xml;
        this.tag = tag;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}

package info.selmevia.android.AppTimer2Pro;

/**
 * Plain mutable holder of a package name, a day and a number of seconds that starts at zero.
 */
public final class ItemHolder {
    public String packageName;
    public long duration = 0L;
    public String date;

    public ItemHolder() {
    }
}

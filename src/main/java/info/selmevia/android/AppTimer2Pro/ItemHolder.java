package info.selmevia.android.AppTimer2Pro;

/**
 * Plain mutable holder of a title, a summary and a count that starts at zero.
 */
public final class ItemHolder {
    public String title;
    public long count = 0L;
    public String summary;

    public ItemHolder() {
    }
}

/*
 * Caches one row's child views with its position and package name; CategoryAppAdapter keeps it as
 * the row view's tag so recycled rows skip findViewById.
 */
package info.selmevia.android.AppTimer2Pro;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder
{
    public TextView nameView;

    public ImageView iconView;

    public CheckBox checkBox;

    public int position;

    public String packageName;

}

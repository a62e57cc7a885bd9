// Stand-in for lynnchurch HorizontalScrollMenu (not served by any registry): the menu's adapter, under the shrunk name the caller uses.
package com.lynnchurch.horizontalscrollmenu;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class b_2 {

    /** The pages, one per menu item. */
    public abstract List<Fragment> a();

    /** Page views; this stand-in shows the fragments of a() and does not use them. */
    public abstract List<View> b();

    /** The menu item titles. */
    public abstract List<String> c();

    /** Called when a page is selected (true) or left (false). */
    public abstract void e(int position, boolean isSelected);
}

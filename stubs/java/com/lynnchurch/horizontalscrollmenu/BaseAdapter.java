// Stand-in for lynnchurch HorizontalScrollMenu (not served by any registry): the menu's adapter.
package com.lynnchurch.horizontalscrollmenu;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class BaseAdapter {

    /** The pages, one per menu item. */
    public abstract List<Fragment> getContentFragments();

    /** Page views; this stand-in shows the fragments of getContentFragments() and does not use them. */
    public abstract List<View> getContentViews();

    /** The menu item titles. */
    public abstract List<String> getMenuItems();

    /** Called when a page is selected (true) or left (false). */
    public abstract void onPageChanged(int position, boolean isSelected);
}

/*
 * Builds the scrolling list form of the menu once, in the constructor: one MenuItemView row per
 * given item is stacked in a vertical LinearLayout, which becomes the ScrollView's only child.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

/**
 * The expanded menu: a scrolling list with one row per item, icon left of the title.
 */
final class ExpandedMenuView extends ScrollView implements MenuView {

    ExpandedMenuView(Context context, MenuBuilder menu, List<MenuItemImpl> items) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (MenuItemImpl item : items) {
            // Each row fills the list's width. Passing false gives the icon-left layout, which has
            // a minimum row height.
            list.addView(new MenuItemView(context, menu, item, false),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns 0, so the popup that shows the list opens with no window animation.
     */
    public int getWindowAnimations() {
        return 0;
    }
}

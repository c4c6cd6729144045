/*
 * Lays out the icon grid once, in the constructor, from the visible items it is given. Cells go
 * into horizontal rows of three, and the rows are stacked vertically. When there are more items
 * than the grid holds, the last cell is the "More" cell, and clicking it asks the menu to switch
 * to the list.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The icon grid: rows of up to three cells, each showing an item's icon and title. With more items
 * than MenuBuilder.MAX_ICON_ITEMS the last cell is "More".
 */
final class IconMenuView extends LinearLayout implements MenuView {

    private static final int ITEMS_PER_ROW = 3;

    IconMenuView(Context context, MenuBuilder menu, List<MenuItemImpl> items) {
        super(context);
        setOrientation(VERTICAL);
        boolean hasMore = items.size() > MenuBuilder.MAX_ICON_ITEMS;
        // Example: 8 items give 6 cells, five items plus More, in two rows of three. 4 items give
        // 4 cells, in rows of 3 and 1.
        int cells = hasMore ? MenuBuilder.MAX_ICON_ITEMS : items.size();
        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            // A new row starts at cells 0, 3, 6 and so on. row is never null below, because cell 0
            // always creates it.
            if (i % ITEMS_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A null item turns the MenuItemView into the More cell. Items from that index on are
            // shown by the expanded list instead.
            MenuItemImpl item = hasMore && i == cells - 1 ? null : items.get(i);
            // The cells of a row share its width evenly.
            row.addView(new MenuItemView(context, menu, item, true),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public int getWindowAnimations() {
        return 0;
    }
}

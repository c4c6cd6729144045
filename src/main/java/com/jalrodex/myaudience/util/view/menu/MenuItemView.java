/*
 * Renders one menu item as a clickable TextView whose compound drawable is the icon, placed above
 * the title in grid cells and left of it in list rows. A click goes to the menu: performItemAction
 * for an item, or changeMenuMode for the More cell, which has a null item. The title, icon and
 * enabled state are read once, when the cell is built.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.myaudience.R;

/**
 * One cell of a menu view: the item's icon and title. A click runs the item; the cell made
 * without an item is the "More" cell of the icon grid, whose click switches to the list.
 */
final class MenuItemView extends TextView implements View.OnClickListener {

    private final MenuBuilder mMenu;
    private final MenuItemImpl mItem;

    /**
     * @param iconOnTop true for an icon-grid cell (icon above the title), false for a list row
     *                  (icon left of the title)
     */
    MenuItemView(Context context, MenuBuilder menu, MenuItemImpl item, boolean iconOnTop) {
        super(context);
        mMenu = menu;
        mItem = item;
        Drawable icon;
        if (item != null) {
            setText(item.getTitle());
            icon = item.getIcon();
            // A disabled item gives a disabled cell, and that state is not updated later.
            setEnabled(item.isEnabled());
        } else {
            setText(R.string.more_item_label);
            // The More cell takes the platform's more icon and the app's own label.
            icon = context.getDrawable(android.R.drawable.ic_menu_more);
        }

        float density = context.getResources().getDisplayMetrics().density;
        // Gives 8dp of padding and 4dp between icon and title, in pixels; at density 2 that is 16
        // and 8 pixels.
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding / 2);
        if (iconOnTop) {
            setGravity(Gravity.CENTER);
            setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else {
            setGravity(Gravity.CENTER_VERTICAL);
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            // Makes list rows at least 48dp high; grid cells have no minimum.
            setMinHeight((int) (48 * density));
        }

        // Pressed feedback from the theme.
        TypedValue value = new TypedValue();
        // The theme's selectable background is used only when the attribute resolves to a
        // resource; otherwise the default background stays.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                value, true) && value.resourceId != 0) {
            setBackgroundResource(value.resourceId);
        }
        setOnClickListener(this);
    }

    public void onClick(View v) {
        if (mItem != null) {
            // With flags 0, an item without a submenu closes the menu after it runs.
            mMenu.performItemAction(mItem, 0);
        } else {
            mMenu.changeMenuMode();
        }
    }
}

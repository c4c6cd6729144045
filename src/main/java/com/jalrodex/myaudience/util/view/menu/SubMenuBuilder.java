/*
 * Makes a MenuBuilder that belongs to one item of a parent menu. It keeps its own items but sends
 * all callbacks through the parent, so a callback set on either menu serves both. Closing works
 * upward: onCloseSubMenu is reported first, then the parent closes when all menus are closing. The
 * header title, icon and view are only stored, and the icon methods change the owning item.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A submenu: the menu of one item of a parent MenuBuilder. It reports to the parent's callback.
 */
public class SubMenuBuilder extends MenuBuilder implements SubMenu {

    private final MenuBuilder mParentMenu;
    private final MenuItemImpl mItem;

    /** The header; nothing in this app shows submenus, so it is only kept. */
    private CharSequence mHeaderTitle;
    private Drawable mHeaderIcon;
    private View mHeaderView;

    public SubMenuBuilder(Context context, MenuBuilder parentMenu, MenuItemImpl item) {
        super(context);
        mParentMenu = parentMenu;
        mItem = item;
    }

    @Override
    public void setCallback(Callback callback) {
        // The submenu keeps no callback of its own, so setting one here replaces the parent's.
        mParentMenu.setCallback(callback);
    }

    @Override
    Callback getCallback() {
        // Inherited code such as performItemAction and MenuItemImpl.invoke reads the callback
        // through this method, so it reaches the parent's.
        return mParentMenu.getCallback();
    }

    /** Closes this submenu, and the parent too when all menus are closing. */
    @Override
    public void close(boolean allMenusAreClosing) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.onCloseSubMenu(this);
        }
        if (allMenusAreClosing) {
            // With false, only the submenu's close is reported and the parent stays open.
            mParentMenu.close(true);
        }
    }

    public SubMenu setHeaderTitle(int titleRes) {
        return setHeaderTitle(getContext().getText(titleRes));
    }

    public SubMenu setHeaderTitle(CharSequence title) {
        mHeaderTitle = title;
        return this;
    }

    public SubMenu setHeaderIcon(int iconRes) {
        return setHeaderIcon(getContext().getDrawable(iconRes));
    }

    public SubMenu setHeaderIcon(Drawable icon) {
        mHeaderIcon = icon;
        return this;
    }

    /** A header view takes the place of the header title and icon. */
    public SubMenu setHeaderView(View view) {
        mHeaderView = view;
        return this;
    }

    public void clearHeader() {
        mHeaderTitle = null;
        mHeaderIcon = null;
        mHeaderView = null;
    }

    public SubMenu setIcon(int iconRes) {
        // The icon belongs to the item in the parent menu, so the parent's views show it.
        mItem.setIcon(iconRes);
        return this;
    }

    public SubMenu setIcon(Drawable icon) {
        mItem.setIcon(icon);
        return this;
    }

    public MenuItem getItem() {
        return mItem;
    }
}

/*
 * Holds the options menu's items in a list sorted by order, and turns the visible ones into either
 * the icon grid or the expanded list on demand. Views and items call back into it. A cell click
 * goes through performItemAction, which runs the item and then either reports a submenu or closes
 * the menu through the Callback; the More cell goes through changeMenuMode. The Callback is the
 * only link to whatever shows the menu, and every notification is dropped while it is null.
 * Submenus are MenuBuilders too, and they share the parent's callback.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app options menu: holds the items and builds the views NeteaseMenu shows. Nothing here
 * touches a view or window until getMenuView is called.
 */
public class MenuBuilder implements Menu {

    /** getMenuView type of the icon grid. */
    public static final int TYPE_ICON = 0;

    /** getMenuView type of the list of the items the icon grid leaves out. */
    public static final int TYPE_EXPANDED = 1;

    /** Cells of the icon grid; with more visible items the last cell is "More". */
    static final int MAX_ICON_ITEMS = 6;

    /**
     * Told what happens in the menu; NeteaseMenu is the one in this app.
     */
    public interface Callback {

        /** An item was chosen; returns true when it was handled. */
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        /** The menu closes, after an item was chosen or on close(). */
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

        /** An item with a submenu was chosen; returns true when the submenu is shown. */
        public boolean onSubMenuSelected(SubMenuBuilder subMenu);

        /** A submenu closes. */
        public void onCloseSubMenu(SubMenuBuilder menu);

        /** "More" was chosen in the icon grid: the menu is to switch to the list. */
        public void onMenuModeChange(MenuBuilder menu);
    }

    /**
     * Used for resource titles and the package manager, and as the view context when getMenuView
     * gets no parent.
     */
    private final Context mContext;

    /** Kept sorted by order; items of equal order stay in the order they were added. */
    private final ArrayList<MenuItemImpl> mItems = new ArrayList<MenuItemImpl>();

    /**
     * Null until setCallback is called; every notification below checks for null first.
     */
    private Callback mCallback;
    /**
     * Chooses which shortcut findItemWithShortcut compares. It is false, meaning numeric
     * shortcuts, until setQwertyMode is called.
     */
    private boolean mQwertyMode;

    public MenuBuilder(Context context) {
        mContext = context;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    Callback getCallback() {
        return mCallback;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The visible items in menu order, taken afresh on every call.
     */
    public ArrayList<MenuItemImpl> getVisibleItems() {
        // Makes a new list on each call, so callers can slice or keep it without touching mItems.
        // Visibility changes only show up in views built after them.
        ArrayList<MenuItemImpl> visible = new ArrayList<MenuItemImpl>();
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        return visible;
    }

    /**
     * Builds a new, unattached view of the visible items: TYPE_ICON gives the icon grid,
     * TYPE_EXPANDED the list of the items the grid leaves out (all of them when the grid shows
     * every one). parent is where the caller will add it.
     */
    public View getMenuView(int menuType, ViewGroup parent) {
        // Uses the parent's context when there is one, so the views take its theme; with a null
        // parent the menu's own context is used.
        Context context = parent != null ? parent.getContext() : mContext;
        ArrayList<MenuItemImpl> items = getVisibleItems();
        View view;
        if (menuType == TYPE_ICON) {
            view = new IconMenuView(context, this, items);
        } else if (menuType == TYPE_EXPANDED) {
            // The list starts at the index where the grid's More cell sits. Example: with 9
            // visible items the grid shows items 0–4 plus More, so first is 5 and the list shows
            // items 5–8. With 6 or fewer items first is 0 and the list shows them all.
            int first = items.size() > MAX_ICON_ITEMS ? MAX_ICON_ITEMS - 1 : 0;
            // subList is a view over the fresh list, and nothing else holds that list.
            view = new ExpandedMenuView(context, this, items.subList(first, items.size()));
        } else {
            throw new IllegalArgumentException("Unknown menu type " + menuType);
        }
        // The layout params are set here, so the view has them before the caller adds it: full
        // width, wrapped height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Runs an item as a click does: its listener, the callback, its intent; then the callback is
     * told of the submenu, or the menu closes unless flags hold FLAG_PERFORM_NO_CLOSE.
     */
    public boolean performItemAction(MenuItem item, int flags) {
        // The cast expects an item made by a MenuBuilder. Null and disabled items do nothing and
        // return false.
        MenuItemImpl itemImpl = (MenuItemImpl) item;
        if (itemImpl == null || !itemImpl.isEnabled()) {
            return false;
        }
        // The item's own handlers run first, even when the item has a submenu.
        boolean invoked = itemImpl.invoke();
        if (itemImpl.hasSubMenu()) {
            Callback callback = getCallback();
            if (callback != null) {
                // If the callback shows the submenu, the item counts as handled even when invoke
                // returned false. The menu stays open so the submenu can show.
                invoked = callback.onSubMenuSelected((SubMenuBuilder) itemImpl.getSubMenu())
                        || invoked;
            }
        } else if ((flags & FLAG_PERFORM_NO_CLOSE) == 0) {
            // Any other item closes the whole menu, handled or not, unless the caller passed
            // FLAG_PERFORM_NO_CLOSE.
            close(true);
        }
        return invoked;
    }

    /** Called by the "More" cell of the icon grid. */
    void changeMenuMode() {
        Callback callback = getCallback();
        if (callback != null) {
            // Switching to the list is left to the callback; with no callback the More cell does
            // nothing.
            callback.onMenuModeChange(this);
        }
    }

    public void close(boolean allMenusAreClosing) {
        Callback callback = getCallback();
        if (callback != null) {
            // Closing is only a notification: actually closing is up to the callback, and without
            // one nothing happens.
            callback.onCloseMenu(this, allMenusAreClosing);
        }
    }

    public void close() {
        close(true);
    }

    /**
     * Scans back from the end and inserts after every item whose order is less than or equal to
     * the new one. This keeps mItems sorted, with equal orders in the order they were added.
     * Example: with orders [0,2,2,5], a new item of order 2 goes in at index 3, after both 2s and
     * before the 5.
     */
    private MenuItemImpl addInternal(int group, int id, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, group, id, order, title);
        int index = mItems.size();
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    public MenuItem add(CharSequence title) {
        // Passing NONE as group, id and order puts the item after every item of order NONE or
        // lower.
        return addInternal(NONE, NONE, NONE, title);
    }

    public MenuItem add(int titleRes) {
        return addInternal(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addInternal(groupId, itemId, order, title);
    }

    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(groupId, itemId, order, mContext.getText(titleRes));
    }

    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(NONE, NONE, NONE, title);
    }

    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = addInternal(groupId, itemId, order, title);
        // The submenu's item sits in this menu's list, while the submenu keeps its own items.
        SubMenuBuilder subMenu = new SubMenuBuilder(mContext, this, item);
        item.setSubMenu(subMenu);
        return subMenu;
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, mContext.getText(titleRes));
    }

    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        PackageManager pm = mContext.getPackageManager();
        // Asks the package manager for activities that match the specific intents and the general
        // intent.
        List<ResolveInfo> found = pm.queryIntentActivityOptions(caller, specifics, intent, 0);
        int count = found != null ? found.size() : 0;
        // Unless FLAG_APPEND_TO_GROUP is set, the group's old items are removed first, even when
        // nothing is found.
        if ((flags & FLAG_APPEND_TO_GROUP) == 0) {
            removeGroup(groupId);
        }
        for (int i = 0; i < count; i++) {
            ResolveInfo ri = found.get(i);
            // specificIndex tells which of the specifics matched; a negative value means the
            // general intent matched. That intent is copied and pointed at the matched activity.
            Intent itemIntent = new Intent(ri.specificIndex < 0 ? intent
                    : specifics[ri.specificIndex]);
            itemIntent.setComponent(new ComponentName(
                    ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            // Each match becomes an item with the activity's label and icon. All of them share the
            // same group, id and order, so they keep the order in which they were found.
            MenuItem item = add(groupId, itemId, order, ri.loadLabel(pm))
                    .setIcon(ri.loadIcon(pm)).setIntent(itemIntent);
            // outSpecificItems gets an entry only for matches of a specific intent, stored at that
            // intent's index.
            if (outSpecificItems != null && ri.specificIndex >= 0) {
                outSpecificItems[ri.specificIndex] = item;
            }
        }
        return count;
    }

    /**
     * Removes only the first item with this id, and only at the top level; submenus are not
     * searched.
     */
    public void removeItem(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == id) {
                mItems.remove(i);
                return;
            }
        }
    }

    public void removeGroup(int groupId) {
        // Walks backwards so that removing an item does not shift the ones still to be checked.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
            }
        }
    }

    public void clear() {
        mItems.clear();
    }

    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                // Only sets the flags; the items' checked states stay as they are.
                item.setExclusiveCheckable(exclusive);
                item.setCheckable(checkable);
            }
        }
    }

    /** Checks item and unchecks the other exclusive items of its group. */
    void setExclusiveItemChecked(MenuItemImpl item) {
        for (MenuItemImpl other : mItems) {
            if (other.getGroupId() == item.getGroupId() && other.isExclusiveCheckable()
                    && other.isCheckable()) {
                // Sets every exclusive, checkable item of the group, including this one, so this
                // is the only one left checked. Non-exclusive items in the same group are left
                // alone.
                other.setCheckedInternal(other == item);
            }
        }
    }

    public void setGroupVisible(int group, boolean visible) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    public boolean hasVisibleItems() {
        // Looks at top-level items only, not at what their submenus hold.
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Looks in the submenus too. */
    public MenuItem findItem(int id) {
        // Searches depth first: an item's own id is checked before the items of its submenu, and
        // the first match wins when ids repeat.
        for (MenuItemImpl item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = item.getSubMenu().findItem(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public int size() {
        return mItems.size();
    }

    public MenuItem getItem(int index) {
        // Indexes the order-sorted list, hidden items included.
        return mItems.get(index);
    }

    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        MenuItemImpl item = findItemWithShortcut(keyCode, event);
        // The item's own menu runs it. An item found in a submenu therefore reports through the
        // submenu, and unless it opens a submenu of its own, it closes both that submenu and this
        // menu.
        boolean handled = item != null && item.getMenu().performItemAction(item, flags);
        // FLAG_ALWAYS_PERFORM_CLOSE closes the menu even when no item matched.
        if ((flags & FLAG_ALWAYS_PERFORM_CLOSE) != 0) {
            close(true);
        }
        return handled;
    }

    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return findItemWithShortcut(keyCode, event) != null;
    }

    public boolean performIdentifierAction(int id, int flags) {
        // Finds the item at any depth, and the item's own menu then runs it.
        MenuItemImpl item = (MenuItemImpl) findItem(id);
        return item != null && item.getMenu().performItemAction(item, flags);
    }

    /** In qwerty mode items answer to their alphabetic shortcut, otherwise to the numeric one. */
    public void setQwertyMode(boolean isQwerty) {
        mQwertyMode = isQwerty;
    }

    /**
     * The enabled item, here or in a submenu, whose shortcut is the character of the key.
     */
    private MenuItemImpl findItemWithShortcut(int keyCode, KeyEvent event) {
        char pressed;
        // Delete and Enter become a backspace and a newline, so in either mode they match items
        // that use those characters as shortcuts.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            pressed = '\b';
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            pressed = '\n';
        } else if (mQwertyMode) {
            // In qwerty mode the key's character with no meta state is used, lowercased to match
            // the stored alphabetic shortcuts.
            pressed = Character.toLowerCase((char) event.getUnicodeChar(0));
        } else {
            // Otherwise the number or symbol character the key makes is used.
            pressed = event.getNumber();
        }
        // A key that makes no character matches nothing, not even items that have no shortcut,
        // whose shortcut is 0.
        if (pressed == 0) {
            return null;
        }
        for (MenuItemImpl item : mItems) {
            // A submenu's items are checked before the item that holds it. The submenu maps the
            // key again using its own qwerty flag, which setQwertyMode on this menu does not
            // change.
            if (item.hasSubMenu()) {
                MenuItemImpl found = ((MenuBuilder) item.getSubMenu())
                        .findItemWithShortcut(keyCode, event);
                if (found != null) {
                    return found;
                }
            }
            char shortcut = mQwertyMode ? item.getAlphabeticShortcut() : item
                    .getNumericShortcut();
            // Disabled items are skipped, so a later enabled item with the same shortcut can still
            // match.
            if (shortcut == pressed && item.isEnabled()) {
                return item;
            }
        }
        return null;
    }
}

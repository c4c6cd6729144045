/*
 * Stores the state of one menu item and runs its actions for the menu that made it. MenuBuilder
 * creates it with a fixed group, id and order, and calls invoke when the item is performed.
 * setChecked on an exclusive item calls back into the menu, so only one item of an exclusive group
 * stays checked. Icons and action views are made on first use. The action-view methods only keep
 * flags and listeners.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * One item of a MenuBuilder. The views show it as it is when the menu opens.
 */
public final class MenuItemImpl implements MenuItem {

    /**
     * This is the menu whose list holds the item; its context and callback are used for invoking,
     * titles and icons.
     */
    private final MenuBuilder mMenu;
    private final int mGroup;
    private final int mId;
    /**
     * The order is fixed because MenuBuilder places the item by it only once, when the item is
     * added.
     */
    private final int mOrder;

    private CharSequence mTitle;
    private CharSequence mTitleCondensed;

    /** The icon is loaded from mIconResId on first use. */
    private Drawable mIconDrawable;
    /**
     * Non-zero only while the icon is still waiting to be loaded; each setIcon clears the other
     * form.
     */
    private int mIconResId;

    private Intent mIntent;
    /**
     * A shortcut of 0 means none. The alphabetic shortcut is stored lowercase so it matches the
     * lowercased key in MenuBuilder.
     */
    private char mShortcutNumericChar;
    private char mShortcutAlphabeticChar;

    private boolean mCheckable;
    /**
     * Set by MenuBuilder.setGroupCheckable; it decides whether setChecked goes through the menu.
     */
    private boolean mExclusive;
    private boolean mChecked;
    private boolean mVisible = true;
    private boolean mEnabled = true;

    private SubMenuBuilder mSubMenu;
    private OnMenuItemClickListener mClickListener;

    /**
     * Holds SHOW_AS_ACTION flags, of which only the collapse flag is read, in expandActionView.
     */
    private int mShowAsAction;
    private View mActionView;
    private ActionProvider mActionProvider;
    private OnActionExpandListener mExpandListener;
    private boolean mActionViewExpanded;

    MenuItemImpl(MenuBuilder menu, int group, int id, int order, CharSequence title) {
        mMenu = menu;
        mGroup = group;
        mId = id;
        mOrder = order;
        mTitle = title;
    }

    /**
     * Runs the item: its click listener, then the menu's callback, then its intent; stops at the
     * first that handles it.
     */
    boolean invoke() {
        // A listener that returns true stops here, and neither the callback nor the intent runs.
        if (mClickListener != null && mClickListener.onMenuItemClick(this)) {
            return true;
        }
        MenuBuilder.Callback callback = mMenu.getCallback();
        if (callback != null && callback.onMenuItemSelected(mMenu, this)) {
            return true;
        }
        if (mIntent != null) {
            try {
                // The menu's context starts the intent. If no activity is found, the item reports
                // not handled instead of throwing.
                mMenu.getContext().startActivity(mIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /** The menu (or submenu) that holds this item. */
    MenuBuilder getMenu() {
        return mMenu;
    }

    void setSubMenu(SubMenuBuilder subMenu) {
        mSubMenu = subMenu;
    }

    void setExclusiveCheckable(boolean exclusive) {
        mExclusive = exclusive;
    }

    boolean isExclusiveCheckable() {
        return mExclusive;
    }

    /** Sets the checked state without touching the other items of an exclusive group. */
    void setCheckedInternal(boolean checked) {
        mChecked = checked;
    }

    public int getItemId() {
        return mId;
    }

    public int getGroupId() {
        return mGroup;
    }

    public int getOrder() {
        return mOrder;
    }

    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public MenuItem setTitle(int title) {
        return setTitle(mMenu.getContext().getText(title));
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        return this;
    }

    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title was set.
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    public MenuItem setIcon(Drawable icon) {
        mIconDrawable = icon;
        mIconResId = 0;
        return this;
    }

    public MenuItem setIcon(int iconRes) {
        mIconDrawable = null;
        mIconResId = iconRes;
        return this;
    }

    public Drawable getIcon() {
        if (mIconDrawable == null && mIconResId != 0) {
            // Loaded with the menu's context and then kept. The resource id is cleared so the load
            // happens only once.
            mIconDrawable = mMenu.getContext().getDrawable(mIconResId);
            mIconResId = 0;
        }
        return mIconDrawable;
    }

    public MenuItem setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public MenuItem setShortcut(char numericChar, char alphaChar) {
        mShortcutNumericChar = numericChar;
        mShortcutAlphabeticChar = Character.toLowerCase(alphaChar);
        return this;
    }

    public MenuItem setNumericShortcut(char numericChar) {
        // Unlike the alphabetic shortcut, the numeric one is stored unchanged.
        mShortcutNumericChar = numericChar;
        return this;
    }

    public char getNumericShortcut() {
        return mShortcutNumericChar;
    }

    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mShortcutAlphabeticChar = Character.toLowerCase(alphaChar);
        return this;
    }

    public char getAlphabeticShortcut() {
        return mShortcutAlphabeticChar;
    }

    public MenuItem setCheckable(boolean checkable) {
        mCheckable = checkable;
        return this;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public MenuItem setChecked(boolean checked) {
        // Checking an exclusive item lets the menu uncheck the rest of its group. The menu's pass
        // skips items that are not checkable, so such an item keeps its old state. Unchecking, or
        // any change to a non-exclusive item, sets only this item.
        if (mExclusive && checked) {
            // Only one item of an exclusive group is checked.
            mMenu.setExclusiveItemChecked(this);
        } else {
            mChecked = checked;
        }
        return this;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public MenuItem setVisible(boolean visible) {
        // Visibility is read when a menu view is built; cells that are already shown keep their
        // place.
        mVisible = visible;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean hasSubMenu() {
        return mSubMenu != null;
    }

    public SubMenu getSubMenu() {
        return mSubMenu;
    }

    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        mClickListener = menuItemClickListener;
        return this;
    }

    /** Only context menus carry extra information; this menu has none. */
    public ContextMenuInfo getMenuInfo() {
        return null;
    }

    public void setShowAsAction(int actionEnum) {
        mShowAsAction = actionEnum;
    }

    public MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    public MenuItem setActionView(View view) {
        mActionView = view;
        return this;
    }

    public MenuItem setActionView(int resId) {
        // The view is inflated with the menu's context and no parent.
        return setActionView(LayoutInflater.from(mMenu.getContext()).inflate(resId, null));
    }

    public View getActionView() {
        if (mActionView == null && mActionProvider != null) {
            // The provider makes the view on first request and it is kept. setActionProvider
            // clears it, so the next call makes a new one.
            mActionView = mActionProvider.onCreateActionView(this);
        }
        return mActionView;
    }

    public MenuItem setActionProvider(ActionProvider actionProvider) {
        mActionProvider = actionProvider;
        mActionView = null;
        return this;
    }

    public ActionProvider getActionProvider() {
        return mActionProvider;
    }

    public boolean expandActionView() {
        // Expands only once, only when there is an action view, and only when the item is marked
        // with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW.
        if (mActionViewExpanded || getActionView() == null
                || (mShowAsAction & SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW) == 0) {
            return false;
        }
        // The listener can refuse the change, and then the expanded flag stays as it was.
        if (mExpandListener != null && !mExpandListener.onMenuItemActionExpand(this)) {
            return false;
        }
        mActionViewExpanded = true;
        return true;
    }

    public boolean collapseActionView() {
        if (!mActionViewExpanded) {
            return false;
        }
        // Same as expanding: the listener can keep the view expanded by returning false.
        if (mExpandListener != null && !mExpandListener.onMenuItemActionCollapse(this)) {
            return false;
        }
        mActionViewExpanded = false;
        return true;
    }

    public boolean isActionViewExpanded() {
        return mActionViewExpanded;
    }

    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        mExpandListener = listener;
        return this;
    }

    @Override
    public String toString() {
        // A null title gives an empty string.
        return mTitle != null ? mTitle.toString() : "";
    }
}

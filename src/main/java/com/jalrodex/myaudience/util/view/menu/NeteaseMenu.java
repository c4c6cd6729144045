/*
 * Popup window that stands in for the activity's options panel, showing the MenuBuilder's view
 * pinned to the bottom of the activity content. The menu key toggles it, the back key leaves
 * expanded mode or closes it, and touches outside the frame close it. open asks the activity
 * through onPreparePanel and onMenuOpened before building the icon or expanded view, and item
 * clicks reported by MenuBuilder are passed on to the activity. The expanded-mode flag is the
 * state shared across calls: reopen flips it and a full close resets it.
 */
package com.jalrodex.myaudience.util.view.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.util.Logger;

/**
 * 此类是替代系统原有的菜单类。
 */
public class NeteaseMenu extends PopupWindow implements MenuBuilder.Callback {

    private static final String TAG = "NeteaseMenu";

    private Activity mActivity;
    private MenuBuilder mMenuBuilder;
    /**
     * False shows the icon view and true the expanded view; only reopen can set it to true.
     */
    private boolean mIsInExpandedMode;
    private MenuFrame mContent;
    /**
     * Activity content view, used as the anchor for showAtLocation.
     */
    private View mParent;
    private int mFeatureId = Window.FEATURE_OPTIONS_PANEL;

    private class MenuFrame extends FrameLayout {

        public MenuFrame(Context context) {
            super(context);
            setBackgroundResource(R.drawable.menu_background_fill_parent_width);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Keys reaching the frame go to the menu's own handler first and fall back to
            // FrameLayout only when it declines.
            return NeteaseMenu.this.dispatchKeyEvent(event) ? true : super
                    .dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            boolean handled;
            // Coordinates are relative to the frame, so a down press at y = -10, above its top
            // edge, counts as outside and closes the whole menu.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) &&

                    // a touch outside the frame closes the menu
                    ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                close(true);
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                close(true);
                handled = true;
            } else {
                handled = super.onTouchEvent(event);
            }

            return handled;
        }

    }

    /**
     * 构造方法
     *
     * @param activity    所需要在的Activity类
     * @param menuBuilder 菜单中各模块的构造类
     */
    public NeteaseMenu(Activity activity, MenuBuilder menuBuilder) {
        super(activity);
        mActivity = activity;
        mParent = activity.findViewById(android.R.id.content);
        mMenuBuilder = menuBuilder;
        mMenuBuilder.setCallback(this);
        mContent = new MenuFrame(activity);
        setContentView(mContent);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup window receives key events, which is how menu and back presses
        // reach MenuFrame while it shows.
        setFocusable(true);
        setBackgroundDrawable(null);
        update();
    }

    /**
     * 处理菜单键和返回键
     *
     * @param event 摁下的事件
     * @return 是否已处理该按键
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if ((keyCode == KeyEvent.KEYCODE_MENU)
                || (keyCode == KeyEvent.KEYCODE_BACK)) {
            // With no visible items both keys are left for the activity to handle.
            if (mMenuBuilder.getVisibleItems() == null
                    || mMenuBuilder.getVisibleItems().size() == 0) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Only the down press toggles, but the up press is consumed too.
                if (action == KeyEvent.ACTION_DOWN) {
                    toggle();
                }
                return true;
            } else if (isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
                if (mIsInExpandedMode) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        reopen();
                    }
                    return true;
                } else {
                    if (action == KeyEvent.ACTION_DOWN) {
                        close(true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取相应的菜单处理对象
     *
     * @return 菜单处理对象
     */
    public Menu getMenu() {
        return mMenuBuilder;
    }

    /**
     * 进行重新打开操作
     */
    public void reopen() {
        // close(false) keeps the flag so it can be flipped here; close(true) would reset it to
        // false first and the flip would always land in expanded mode.
        close(false);
        mIsInExpandedMode = !mIsInExpandedMode;
        open();
    }

    /**
     * 进行开关状态切换操作
     */
    public void toggle() {
        if (isShowing()) {
            close(true);
        } else {
            open();
        }
    }

    /**
     * 进行开启操作
     */
    public void open() {
        // Both activity hooks must return true or nothing is shown; onMenuOpened is not asked when
        // onPreparePanel returns false.
        if (mActivity.onPreparePanel(mFeatureId, mContent, mMenuBuilder)
                && mActivity.onMenuOpened(mFeatureId, mMenuBuilder)) {
            // Clearing first keeps a single menu view in the frame when switching between icon and
            // expanded modes.
            mContent.removeAllViews();
            View view = mMenuBuilder
                    .getMenuView(
                            mIsInExpandedMode ? MenuBuilder.TYPE_EXPANDED
                                    : MenuBuilder.TYPE_ICON, mContent);
            mContent.addView(view);
            // The view from getMenuView must implement MenuView, or this cast throws
            // ClassCastException; its animation is set before the window is shown.
            int style = ((MenuView) view).getWindowAnimations();
            setAnimationStyle(style);
            update();
            showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 进行关闭操作
     *
     * @param all 是否关闭全部
     */
    public void close(boolean all) {
        if (all) {
            mIsInExpandedMode = false;
        }
        dismiss();
    }

    /**
     * 关闭菜单
     *
     * @param menu 菜单管理类
     * @param all  是否全部关闭
     */
    public void onCloseMenu(MenuBuilder menu, boolean all) {
        close(all);
    }

    /**
     * 子菜单被选中时的调用方法
     *
     * @param subMenu 回调的menu对象
     * @return 是否成功进行了选择
     */
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        Logger.d(TAG + "onSubMenuSelected");
        return false;
    }

    /**
     * 子菜单关闭时的调用方法
     *
     * @param menu 菜单处理对象
     */
    public void onCloseSubMenu(SubMenuBuilder menu) {
    }

    /**
     * 菜单模式改变时调用此方法
     *
     * @param menu 菜单处理对象
     */
    public void onMenuModeChange(MenuBuilder menu) {
        // A mode change reported by the builder switches between the icon and expanded views.
        reopen();
    }

    /**
     * 点击某一项时，将要调用的方法
     *
     * @param menu 菜单处理对象
     * @param item 菜单项对象
     * @return 是否有被响应事件
     */
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        Logger.d(TAG + "onMenuItemSelected");
        // Item clicks go to the activity, with mFeatureId (Window.FEATURE_OPTIONS_PANEL) as the
        // panel id.
        return mActivity.onMenuItemSelected(mFeatureId, item);
    }

}

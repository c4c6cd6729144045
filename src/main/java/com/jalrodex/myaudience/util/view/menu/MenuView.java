package com.jalrodex.myaudience.util.view.menu;

/**
 * A view that shows the items of a MenuBuilder; MenuBuilder.getMenuView returns one.
 */
public interface MenuView {

    /**
     * Style resource with the window animations of the popup that shows this view; 0 means no
     * animation.
     */
    public int getWindowAnimations();
}

package com.jalrodex.myaudience.biz.view;

import android.view.View;

/**
 * Told when an option of a QuickActionWidget is clicked.
 */
public interface OnQuickActionClickListener {

    /**
     * @param type the clicked action's group ("type" or "area")
     * @param id   the clicked action's id
     * @param view the view showing the action
     */
    void onQuickActionClicked(String type, int id, View view);
}

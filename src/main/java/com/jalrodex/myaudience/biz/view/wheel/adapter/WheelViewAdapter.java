/*
 * Supplies a WheelView with how many rows it has and a view for each row, possibly reusing an
 * earlier one.
 */
package com.jalrodex.myaudience.biz.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a WheelView needs from its data: the row count and the view of one row.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Returns the row view for index, reusing convertView when it is not null.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}

/*
 * Builds each wheel row by inflating one layout, or refilling a recycled row view, and setting its
 * text from getItemText. The row's TextView is the root itself when the text id is 0, otherwise
 * the view found by that id; a row with no TextView there keeps its layout but gets no text.
 */
package com.jalrodex.myaudience.biz.view.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose rows are inflated from a layout and show one text each. Subclasses give the
 * count and the text of each row.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater mInflater;
    /** Layout of one row. */
    private final int mItemResourceId;
    /** Id of the TextView inside the row; 0 means the row itself is the TextView. */
    private int mItemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        // Nothing is inflated here: the text id may still be replaced by setItemTextResource.
        mInflater = LayoutInflater.from(context);
        mItemResourceId = itemResource;
        mItemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        mItemTextResourceId = itemTextResourceId;
    }

    /**
     * Text of the row at index, 0 <= index < getItemsCount().
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indices give null, which WheelView leaves out of the column.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            // Inflated against the parent for its layout params but not attached; the caller adds
            // the row.
            view = mInflater.inflate(mItemResourceId, parent, false);
        }
        TextView text = getTextView(view);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }

    private TextView getTextView(View view) {
        // A root that is not a TextView, or an id that finds none, yields null rather than a
        // failed cast.
        if (mItemTextResourceId == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View text = view.findViewById(mItemTextResourceId);
        return text instanceof TextView ? (TextView) text : null;
    }
}

package com.jalrodex.myaudience.biz.view.wheel;

/**
 * Told each time the centred row of a WheelView changes, by the user or by setCurrentItem.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item
     * @param newValue the new current item, always a valid index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

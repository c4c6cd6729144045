package com.jalrodex.myaudience.biz.view.wheel;

/**
 * Told when a user scroll of a WheelView starts, and when the wheel has stopped on a row.
 */
public interface OnWheelScrollListener {

    /** A drag has started. */
    void onScrollingStarted(WheelView wheel);

    /** The wheel has stopped and snapped; getCurrentItem() is final. */
    void onScrollingFinished(WheelView wheel);
}

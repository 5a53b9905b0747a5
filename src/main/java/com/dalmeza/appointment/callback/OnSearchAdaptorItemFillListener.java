/*
 * Signals that search adapter data changed or was invalidated.
 */
package com.dalmeza.appointment.callback;

public interface OnSearchAdaptorItemFillListener {

    void NotifyDataSetChanged();
    void NotifyDataSetInvalidated();
}

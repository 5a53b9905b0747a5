/*
 * Reports a click on an adapter item by view and position.
 */
package com.dalmeza.appointment.callback;

import android.view.View;

public interface OnAdaptorItemClickListener
{
    void ItemClicked(View view, int position);
}

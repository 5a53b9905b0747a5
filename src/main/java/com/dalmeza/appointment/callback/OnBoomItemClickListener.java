/*
 * Reports a click on a view identified by row and column.
 */
package com.dalmeza.appointment.callback;

import android.view.View;

public interface OnBoomItemClickListener
{
    void ItemClicked(View view, int row, int column);
}

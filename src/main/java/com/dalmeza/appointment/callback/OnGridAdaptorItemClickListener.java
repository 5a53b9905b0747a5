/*
 * Reports a grid adapter item click as view, row and column.
 */
package com.dalmeza.appointment.callback;

import android.view.View;

public interface OnGridAdaptorItemClickListener
{
    void ItemClicked(View view, int row, int column);
}

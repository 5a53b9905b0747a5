/*
 * Reports a click as view plus parent position, row and column.
 */
package com.dalmeza.appointment.callback;

import android.view.View;

public interface OnGridBoomItemClickListener
{
    void ItemClicked(View view, int parentPosition, int row, int column);
}

/*
 * Popup menu clicks reported by from and position, or, in the nested interface, by grid cell.
 */
package com.dalmeza.appointment.callback;

public interface OnPopupMenuItemClickListener
{
    void ItemClicked(int from, int position);

    interface GridPopupClickListener
    {
        void ItemClicked(int parentPosition, int row, int column);
    }
}

/*
 * Shows free time slots grouped by day in a collapsible sectioned grid: each FreeSlotModel is one
 * section with a date header, and each of its free time entries is one cell. The sectioned base
 * class maps section and relative positions to adapter rows and calls the header, footer and item
 * bind methods. MainVH holders keep a reference to their adapter and read its listeners and
 * FLAG_SHOW_ACTION_MENU when a tap happens. A cell tap either reports its section and relative
 * position to the grid listener or, when the flag is set, opens a popup whose chosen item id goes
 * to the popup listener with the same position.
 */
package com.dalmeza.appointment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnGridAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.model.FreeSlotModel;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ViewSlotsSectionListAdapter extends SectionedRecyclerViewAdapter<ViewSlotsSectionListAdapter.MainVH> {


    /**
     * Per instance, so each screen's adapter keeps its own listeners; the static nested MainVH
     * reads them through its adapter.
     */
    private OnGridAdaptorItemClickListener onGridAdaptorItemClickListener;
    private OnPopupMenuItemClickListener.GridPopupClickListener onPopupMenuItemClickListener;
    private Context mContext;

    public ArrayList<FreeSlotModel> appointListArrayList = new ArrayList<>();
    private MyDateUtil myDateUtil = new MyDateUtil();
    /**
     * Decides what a cell tap does, as handled in MainVH.onClick. It is unboxed there, so it must
     * not be null.
     */
    private Boolean FLAG_SHOW_ACTION_MENU = false;


    /**
     * Holds the caller's list as given. Its entries must not be null, because the section methods
     * read them without a check.
     */
    public ViewSlotsSectionListAdapter(Context mContext, ArrayList<FreeSlotModel> appointListArrayList, Boolean FLAG_SHOW_ACTION_MENU) {
        this.mContext = mContext;
        this.appointListArrayList = appointListArrayList;
        this.FLAG_SHOW_ACTION_MENU = FLAG_SHOW_ACTION_MENU;

    }


    public void setAdaptorItemClickListener(OnGridAdaptorItemClickListener onGridAdaptorItemClickListener) {
        this.onGridAdaptorItemClickListener = onGridAdaptorItemClickListener;
    }

    public void setPopupMenuClickListener(OnPopupMenuItemClickListener.GridPopupClickListener onPopupMenuItemClickListener) {
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    @Override
    public int getSectionCount() {
        // A null list gives zero sections, so no header, cell or footer is requested.
        return (appointListArrayList != null) ? appointListArrayList.size() : 0;
    }

    @Override
    public int getItemCount(int section) {
        // Only the slot list inside a section is null-checked, so a section with a null slot list
        // shows as a header with no cells.
        return (appointListArrayList.get(section).getFreeTimesModels() != null) ?
                (appointListArrayList.get(section).getFreeTimesModels().size()) : 0;
    }

    @Override
    public void onBindHeaderViewHolder(MainVH holder, int section, boolean expanded) {
        MyDateUtil myDateUtil = new MyDateUtil();

        // Shows the section's date as weekday, day, short month and year; the caret reflects
        // whether the base class has the section expanded.
        final String szGridDate = myDateUtil.formatDateTime(appointListArrayList.get(section).getAppointDate(), "yyyy-MM-dd'T'HH:mm:ss", "EEEE, dd MMM yyyy");
        holder.textViewDate.setText(szGridDate);
        holder.caret.setImageResource(expanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
    }

    @Override
    public void onBindFooterViewHolder(MainVH holder, int section) {
        // Footers reuse the header layout, so their label goes into textViewDate.
        holder.textViewDate.setText(String.format("Section footer %d", section));
    }

    @Override
    public void onBindViewHolder(MainVH holder, int section, int relativePosition, int absolutePosition) {

        Logger.StaticLogger.dispLog("onBindViewHolder", "Time Slot " + String.format("S:%d, P:%d, A:%d",
                section, relativePosition, absolutePosition));

        int apptStatus = CommonFunctions.getAppointmentStatusEnum(
                appointListArrayList.get(section).getFreeTimesModels().get(relativePosition).getAppointmentStatus());


        // Only confirmed slots get a status color. Every other slot is reset to transparent, which
        // also clears a color left over in a recycled cell.
        if (apptStatus == PublicEnum.AppointmentStatusType.Confirmed.getValue()) {

            holder.textViewStatusColor.setBackgroundColor(Color.parseColor(CommonFunctions.
                    getAppointmentStatusColor(apptStatus)));
        } else {
            holder.textViewStatusColor.setBackgroundColor(Color.TRANSPARENT);
        }

        String timeStart = appointListArrayList.get(section).getFreeTimesModels().
                get(relativePosition).getStartTime();
        // Formats the start as 12-hour clock time and strips dots, so a marker written as p.m.
        // becomes pm and then PM after upper-casing.
        String time = new MyDateUtil().formatDateTime(timeStart, "yyyy-MM-dd'T'HH:mm:ss",
                "hh:mm aa").replace(".", "");

        holder.textViewTime.setText(time.toUpperCase());

    }


    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {

        // Keeps the base class's header, footer and item types, which onCreateViewHolder switches
        // on.
        return super.getItemViewType(section, relativePosition, absolutePosition);

    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Section headers and footers use the header layout; a slot cell uses the cell layout
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                itemView = inflater.inflate(R.layout.grid_header_free_time, parent, false);
                break;

            case VIEW_TYPE_HEADER:
                itemView = inflater.inflate(R.layout.grid_header_free_time, parent, false);
                break;

            case VIEW_TYPE_ITEM:
                itemView = inflater.inflate(R.layout.grid_cell_free_time, parent, false);
                break;
            default:
                // Unknown view types fall back to the header layout.
                itemView = inflater.inflate(R.layout.grid_header_free_time, parent, false);
        }


        // The holder receives the adapter so that the static class can reach its listeners and
        // flag.
        return new MainVH(mContext, itemView, this);

    }

    /**
     * Static, so it holds no implicit adapter reference. One holder type serves headers, footers
     * and cells, and views missing from a layout stay null.
     */
    static class MainVH extends SectionedViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
            PopupMenu.OnDismissListener {

        TextView textViewDate;
        TextView textViewTime;
        TextView textViewStatusColor;
        ImageView caret;

        ImageView imageViewMenu;

        Toast toast;

        RelativeLayout rlt_RowContainer;
        PopupMenu popup;
        ViewSlotsSectionListAdapter adapter;
        Context context;


        MainVH(Context context, View itemView, ViewSlotsSectionListAdapter adapter) {
            super(itemView);
            this.context = context;
            rlt_RowContainer = (RelativeLayout) itemView.findViewById(R.id.rlt_RowContainer);
            textViewDate = (TextView) itemView.findViewById(R.id.textViewSectionDate);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewFreeTime);
            textViewStatusColor = (TextView) itemView.findViewById(R.id.textViewStatusColor);

            caret = (ImageView) itemView.findViewById(R.id.caret);
            imageViewMenu = (ImageView) itemView.findViewById(R.id.imageViewMenu);

            // One popup per holder, with book appointment and delete slot entries and this holder
            // as its listener, built once here rather than on each bind.
            popup = new PopupMenu(context, imageViewMenu);
            this.adapter = adapter;

            popup.getMenu().add(Menu.FIRST, R.id.menu_book_appointment, 1, R.string.menu_book_appointment);
            popup.getMenu().add(Menu.FIRST, R.id.menu_delete_slot, 2, R.string.menu_delete_slot);
            popup.setOnMenuItemClickListener(this);
            popup.setOnDismissListener(this);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Footer taps do nothing, and header taps toggle their own section's expansion.
            if (isFooter()) return;

            if (isHeader()) {
                adapter.toggleSectionExpanded(getRelativePosition().section());
            } else {
                // With the flag off, a cell tap reports its section and its position within that
                // section. With the flag on, the tap opens the popup instead. Taps with
                // getAdapterPosition at -1 are dropped.
                if (!adapter.FLAG_SHOW_ACTION_MENU) {
                    if (adapter.onGridAdaptorItemClickListener != null && getAdapterPosition() >= 0) {
                        adapter.onGridAdaptorItemClickListener.ItemClicked(v, getRelativePosition().section(),
                                getRelativePosition().relativePos());
                    }
                } else {
                    popup.show();
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (adapter.onPopupMenuItemClickListener != null && getAdapterPosition() >= 0) {
                // Passes the section, the position within it and the chosen id, either
                // menu_book_appointment or menu_delete_slot; returning true marks the click as
                // handled.
                adapter.onPopupMenuItemClickListener.ItemClicked(getRelativePosition().section(), getRelativePosition().relativePos(),
                        item.getItemId());
            }

            return true;
        }

        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }
}

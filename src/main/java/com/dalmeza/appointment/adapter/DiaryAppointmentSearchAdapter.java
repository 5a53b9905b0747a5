/*
 * Shows appointment rows in a RecyclerView and narrows them with a text search. The adapter keeps
 * the list it was built with as the search source and a second reference, mFilteredList, for the
 * rows on screen. getFilter matches a lower-cased query against each appointment's name/address,
 * status and purpose, and publishResults swaps the shown list on the UI thread. Each view holder
 * binds one appointment: status colour, formatted date and times, and whether a book link or an
 * options menu appears. Taps report the adapter position through two listeners that the owner sets
 * with the setters after construction.
 */
package com.dalmeza.appointment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;

import java.util.ArrayList;

public class DiaryAppointmentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Rows are drawn from this list. It starts as the same object as appointListArrayList and is
     * replaced by each filter result, so getItemCount and onBindViewHolder follow the last search.
     */
    public ArrayList<AppointList> mFilteredList;
    private Context mContext;
    /**
     * Per instance, so each new adapter needs its listeners set again.
     */
    private OnAdaptorItemClickListener myAdaptorItemClickListener;
    private OnPopupMenuItemClickListener onPopupMenuItemClickListener;
    /**
     * One formatter serves every view holder, since the inner holders reach it through the adapter
     * instance.
     */
    private MyDateUtil myDateUtil = new MyDateUtil();


    /**
     * Every search scans this unfiltered source. It is set once in the constructor, so a null
     * constraint brings all rows back.
     */
    private ArrayList<AppointList> appointListArrayList = null;

    /**
     * Both fields point at the caller's list object, so before any search the adapter shows that
     * list exactly as passed.
     */
    public DiaryAppointmentSearchAdapter(Context mContext, ArrayList<AppointList> mFilteredList) {
        this.mContext = mContext;
        this.mFilteredList = mFilteredList;
        appointListArrayList = this.mFilteredList;
    }


    public void setPopupMenuClickListener(OnPopupMenuItemClickListener onPopupMenuItemClickListener) {
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    public void setOnItemSelectListener(OnAdaptorItemClickListener myAdaptorItemClickListener) {
        this.myAdaptorItemClickListener = myAdaptorItemClickListener;
    }


    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are drawn.
        return mFilteredList != null ? mFilteredList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Creates the view holder for the item row
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The holder gets
        // the adapter's context, which its popup menu, toasts and colours use.
        View searchRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_diary_appointment, parent, false);
        return new SearchViewHolder(mContext, searchRow);
    }

    /**
     * Row view binder for the item row
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception thrown while binding is printed and dropped, so the row keeps whatever it
        // showed before.
        try {
            Logger.StaticLogger.dispLog("Adapter", "View Rendered " + position);

            // Guards against a position past the end of the list; the row is then left with its
            // old contents.
            if (mFilteredList.size() > position) {
                ((SearchViewHolder) viewHolder).setItem(mFilteredList.get(position));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. It reads appointListArrayList and writes
        // mFilteredList on the outer adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<AppointList> resultList;

                // A null constraint returns the source list object itself rather than a copy.
                if (constraint == null) {
                    resultList = appointListArrayList;
                } else {

                    // The constraint is lower-cased like the row fields, so the match ignores case.
                    String charString = constraint.toString().toLowerCase();

                    ArrayList<AppointList> filteredList = new ArrayList<>();

                    // Each field is lower-cased before the test, so the query "Con" becomes "con"
                    // and matches a status of "Confirmed" even if the name and purpose do not
                    // contain it. Later fields are only read when earlier ones fail to match.
                    // Every field that is read must be non-null, because toLowerCase is called on
                    // it.
                    for (AppointList appointment : appointListArrayList) {

                        if (appointment.getNameAddress().toLowerCase().contains(charString) ||
                                appointment.getAppointmentStatus().toLowerCase().contains(charString) ||
                                appointment.getAppointmentPurpose().toLowerCase().contains(charString)) {

                            filteredList.add(appointment);
                        }
                    }

                    // Only the result is built on the worker thread; publishResults swaps
                    // mFilteredList on the UI thread and notifies.
                    resultList = filteredList;
                }

                // The count is taken from the result size and is only printed when the results are
                // published.
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                filterResults.count = resultList.size();
                return filterResults;
            }

            // The Runnable is posted through runOnUiThread, so mContext must be an Activity or the
            // cast fails.
            @Override
            protected void publishResults(CharSequence constraint, final FilterResults filterResults) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("FilterResultSize=" + filterResults.count);
                        // values always holds the ArrayList built in performFiltering.
                        // notifyDataSetChanged redraws every row because old and new positions do
                        // not correspond.
                        mFilteredList = (ArrayList<AppointList>) filterResults.values;
                        notifyDataSetChanged();
                    }
                });
            }
        };
    }


    /**
     * ViewHolder class for the appointment list
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnDismissListener {
        private Context context;
        private LinearLayout llt_RowContainer;
        private TextView textViewPurposeLabel, textViewStatusLabel, textViewNameValue, textViewPurposeValue, textViewStatusValue, textViewDateValue,
                textViewStartTimeValue, textViewEndTimeValue, textViewStatusColor, textViewBookAppointment;
        /**
         * One PopupMenu per holder, created once with fixed items and reused across rebinds;
         * setItem only resets its listeners.
         */
        private PopupMenu popup;
        private ImageView imageViewMenu;

        public SearchViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            llt_RowContainer = itemView.findViewById(R.id.llt_RowContainer);
            textViewPurposeLabel = itemView.findViewById(R.id.textViewPurposeLabel);
            textViewStatusLabel = itemView.findViewById(R.id.textViewStatusLabel);
            textViewNameValue = itemView.findViewById(R.id.textViewNameValue);
            textViewPurposeValue = itemView.findViewById(R.id.textViewPurposeValue);
            textViewStatusValue = itemView.findViewById(R.id.textViewStatusValue);
            textViewDateValue = itemView.findViewById(R.id.textViewDateValue);
            textViewStartTimeValue = itemView.findViewById(R.id.textViewStartTimeValue);
            textViewEndTimeValue = itemView.findViewById(R.id.textViewEndTimeValue);
            textViewStatusColor = itemView.findViewById(R.id.textViewStatusColor);
            textViewBookAppointment = itemView.findViewById(R.id.textViewBook);
            imageViewMenu = itemView.findViewById(R.id.imageViewMenu);
            popup = new PopupMenu(this.context, imageViewMenu);
            // Both items are in group Menu.FIRST with orders 1 and 2, so reschedule is listed
            // above cancel.
            popup.getMenu().add(Menu.FIRST, R.id.menu_reschedule, 1, R.string.menu_reschedule);
            popup.getMenu().add(Menu.FIRST, R.id.menu_cancel, 2, R.string.menu_cancel);
        }

        /**
         * Item binding function for onBindViewHolder
         */
        public void setItem(AppointList appointment) {
            // Holders are recycled, so every listener is reassigned on each bind. The new
            // listeners capture this appointment's status and free-slot flag.
            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stays tinted while the popup is open; onDismiss sets it back to
                    // white.
                    llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.separator_color_profile));
                    popup.show();
                }
            });


            textViewNameValue.setText(appointment.getAppointmentPatientName());
            textViewStatusValue.setText(appointment.getAppointmentStatus());
            textViewPurposeValue.setText(appointment.getAppointmentPurpose());
            // This status integer drives the stripe colour, the free-slot test and the
            // reschedule/cancel checks in the menu listener.
            final int statusEnumFound = CommonFunctions.getAppointmentStatusEnum(appointment.getAppointmentStatus());

            // If parseColor cannot read the returned string it throws. The catch in
            // onBindViewHolder then ends the bind and leaves the rest of the row unset.
            textViewStatusColor.setBackgroundColor(Color.parseColor(CommonFunctions.getAppointmentStatusColor(statusEnumFound)));

            Boolean isFreeSlot = false;

            // A free slot shows the book link and hides the menu; other statuses do the reverse.
            // The menu visibility is decided again further down.
            if (statusEnumFound == PublicEnum.AppointmentStatusType.FreeSlots.getValue()) {
                isFreeSlot = true;
                textViewBookAppointment.setVisibility(View.VISIBLE);
                imageViewMenu.setVisibility(View.GONE);
            } else {
                textViewBookAppointment.setVisibility(View.GONE);
                imageViewMenu.setVisibility(View.VISIBLE);
            }

            // The start timestamp is read with the yyyy-MM-dd'T'HH:mm:ss pattern and shown as day,
            // short month name and year.
            String displayedDate = myDateUtil.formatDateTime(appointment.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", null);
            textViewDateValue.setText(displayedDate);

            String displayedStartTime = myDateUtil.formatDateTime(appointment.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);
            String displayedEndTime = myDateUtil.formatDateTime(appointment.getAppointmentEnd(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);

            // Times use the 12-hour pattern with a marker. Upper-casing makes the marker read AM
            // or PM whatever case the formatter returns.
            textViewStartTimeValue.setText(displayedStartTime.toUpperCase());
            textViewEndTimeValue.setText(displayedEndTime.toUpperCase());

            // An effectively final copy is needed so the anonymous listeners below can read the
            // flag.
            final Boolean finalIsFreeSlot = isFreeSlot;

            // Both dates use the same MM-dd-yyyy pattern so validTodayAndNextDate compares like
            // with like.
            String currentDate = myDateUtil.getCurrDateTime("MM-dd-yyyy", null);
            String apptOnDate = myDateUtil.formatDateTime(appointment.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", null);

            // The menu shows only when that check passes and the row is not a free slot. This
            // overrides the visibility set earlier.
            if (MyDateUtil.validTodayAndNextDate(apptOnDate, currentDate, "MM-dd-yyyy") && !isFreeSlot) {
                imageViewMenu.setVisibility(View.VISIBLE);
            } else {
                imageViewMenu.setVisibility(View.GONE);
            }


            popup.setOnDismissListener(this);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // A refused reschedule or cancel shows a toast and returns true. The event
                    // counts as handled and the popup listener is not called.
                    if (item.getItemId() == R.id.menu_reschedule &&
                            !CommonFunctions.getRescheduleForStatusEnum(statusEnumFound)) {
                        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show();
                        return true;
                    } else if (item.getItemId() == R.id.menu_cancel &&
                            !CommonFunctions.getCancelStatusForStatusEnum(statusEnumFound)) {
                        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show();
                        return true;
                    }


                    // getAdapterPosition returns -1 while the holder has no position, so the >= 0
                    // check keeps that value from being reported. Free slots never reach the popup
                    // listener.
                    if (onPopupMenuItemClickListener != null && !finalIsFreeSlot && getAdapterPosition() >= 0) {
                        onPopupMenuItemClickListener.ItemClicked(getAdapterPosition(), item.getItemId());
                    }
                    return true;
                }
            });

            // The book link forwards a tap only for free slots, with the tapped view and the
            // current position.
            textViewBookAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myAdaptorItemClickListener != null && finalIsFreeSlot && getAdapterPosition() >= 0) {
                        myAdaptorItemClickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });

            // Both branches make the same call, so a row tap reaches the item listener for free
            // and booked slots alike, as long as a listener is set and the position is valid.
            llt_RowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myAdaptorItemClickListener != null && !finalIsFreeSlot && getAdapterPosition() >= 0) {
                        myAdaptorItemClickListener.ItemClicked(view, getAdapterPosition());
                    } else if (myAdaptorItemClickListener != null && finalIsFreeSlot && getAdapterPosition() >= 0) {
                        myAdaptorItemClickListener.ItemClicked(view, getAdapterPosition());
                    }

                }
            });


            Logger.StaticLogger.dispLog("CheckDelay", "Item Rendered");

        }

        /**
         * Runs whether the popup closes through an item choice or a tap outside, undoing the tint
         * set when it opened.
         */
        @Override
        public void onDismiss(PopupMenu menu) {
            llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

    }
}

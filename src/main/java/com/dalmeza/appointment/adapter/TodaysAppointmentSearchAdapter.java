/*
 * Shows a searchable list of appointments in a RecyclerView, one row per AppointList, each with
 * its own popup menu. The adapter keeps two references: the full source list, which is never
 * replaced, and mFilteredList, from which rows are counted and bound. getFilter builds a matching
 * subset on the filter's worker thread, and publishResults swaps mFilteredList and redraws. Row
 * taps and popup choices go, with the row's adapter position, to listeners registered through the
 * two setters; while a listener is unset, its events are dropped.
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

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;

import java.util.ArrayList;

public class TodaysAppointmentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {


    /**
     * Per instance, so each new adapter needs its listeners set again.
     */
    private OnPopupMenuItemClickListener onPopupMenuItemClickListener;
    private OnAdaptorItemClickListener myAdaptorItemClickListener;

    /**
     * Must be an Activity, because publishResults casts it to post onto the UI thread.
     */
    private Context mContext;

    /**
     * Starts as the same list object as the source. After a search it holds the filter's result,
     * which for a null query is again the source list itself.
     */
    public ArrayList<AppointList> mFilteredList;
    /**
     * Source for every search and only read here, so changes the caller makes to this list show up
     * in the next filter run.
     */
    private ArrayList<AppointList> appointListArrayList = null;
    private MyDateUtil myDateUtil = new MyDateUtil();

    /**
     * No copy is made, so both fields point at the caller's list until the first search.
     */
    public TodaysAppointmentSearchAdapter(Context context, ArrayList<AppointList> appointListArrayList) {
        this.mContext = context;
        this.mFilteredList = appointListArrayList;
        this.appointListArrayList = appointListArrayList;
    }


    public void setPopupMenuClickListener(OnPopupMenuItemClickListener onPopupMenuItemClickListener) {
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    public void setOnItemSelectListener(OnAdaptorItemClickListener onItemSelectListener) {
        this.myAdaptorItemClickListener = onItemSelectListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (mFilteredList != null) ? (mFilteredList.size()) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base class, which returns RecyclerView.NO_ID, so no stable ids are
        // reported.
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_today_appointment, parent, false);

        // The adapter's Context, not the parent's, is handed to the holder and used for its popup
        // menu and colors.
        return new SearchViewHolder(mContext, itemView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {

            Logger.StaticLogger.dispLog("Adapter", "View Rendered " + position);
            // Positions past the end of the current list are skipped, and the holder keeps its
            // earlier content.
            if (mFilteredList.size() > position) {
                ((SearchViewHolder) holder).setItem(mFilteredList.get(position));
            }

        } catch (Exception e) {
            // Any failure while binding, such as a color string that Color.parseColor rejects, is
            // printed and swallowed, so the row keeps the fields set before the failure.
            e.printStackTrace();
        }


    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query is lowercased like the row fields, so the match ignores case.
                String charString = charSequence == null ? null : charSequence.toString().toLowerCase();
                ArrayList<AppointList> resultList;

                // A null query restores the source list itself rather than a copy. An empty query
                // is not null and matches every row, because contains("") is always true, so it
                // yields a new list holding all entries.
                if (charSequence == null) {
                    resultList = appointListArrayList;
                } else {

                    ArrayList<AppointList> filteredList = new ArrayList<>();

                    for (AppointList appointList : appointListArrayList) {
                        // A row matches when the query is a substring of its name address, status
                        // or purpose. For example, "Conf" becomes "conf" and keeps a row whose
                        // status is "Confirmed". All three getters must return non-null, because
                        // toLowerCase is called on them.
                        if (appointList.getNameAddress().toLowerCase().contains(charString) ||
                                appointList.getAppointmentStatus().toLowerCase().contains(charString) ||
                                appointList.getAppointmentPurpose().toLowerCase().contains(charString)) {
                            filteredList.add(appointList);
                        }
                    }

                    // performFiltering runs on the filter's worker thread, so it only builds the
                    // result; publishResults swaps mFilteredList on the UI thread and notifies.
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                // count mirrors the list size; publishResults only prints it and takes the rows
                // from values.
                filterResults.count = resultList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, final FilterResults filterResults) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("FilterResultSize=" + filterResults.count);
                        // The unchecked cast holds because performFiltering only ever stores an
                        // ArrayList<AppointList> in values.
                        mFilteredList = (ArrayList<AppointList>) filterResults.values;
                        notifyDataSetChanged();
                    }
                });

            }
        };
    }


    /**
     * View Holder
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener,
            PopupMenu.OnDismissListener {

        private TextView textViewNameValue;
        private TextView textViewPurposeValue;
        private TextView textViewPurposeLabel;
        private TextView textViewStatusLabel;

        private TextView textViewStatusValue;
        private TextView textViewDateValue;
        private TextView textViewStartTimeValue;
        private TextView textViewEndTimeValue;
        private TextView textViewStatusColor;
        private TextView textViewBookAppointment;
        /**
         * Built once per holder in the constructor with two fixed entries, reschedule and cancel;
         * their ids are what onMenuItemClick reports.
         */
        private PopupMenu popup;
        private ImageView imageViewMenu;
        private LinearLayout llt_RowContainer;
        private Context context;

        public SearchViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            llt_RowContainer=(LinearLayout)view.findViewById(R.id.llt_RowContainer);

            textViewPurposeLabel = (TextView) view.findViewById(R.id.textViewPurposeLabel);
            textViewStatusLabel = (TextView) view.findViewById(R.id.textViewStatusLabel);

            textViewNameValue = (TextView) view.findViewById(R.id.textViewNameValue);
            textViewPurposeValue = (TextView) view.findViewById(R.id.textViewPurposeValue);
            textViewStatusValue = (TextView) view.findViewById(R.id.textViewStatusValue);
            textViewDateValue = (TextView) view.findViewById(R.id.textViewDateValue);
            textViewStartTimeValue = (TextView) view.findViewById(R.id.textViewStartTimeValue);
            textViewEndTimeValue = (TextView) view.findViewById(R.id.textViewEndTimeValue);
            textViewStatusColor = (TextView) view.findViewById(R.id.textViewStatusColor);
            textViewBookAppointment = (TextView) view.findViewById(R.id.textViewBook);

            imageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);

            popup = new PopupMenu(context, imageViewMenu);
            popup.getMenu().add(Menu.FIRST, R.id.menu_reschedule, 1, R.string.menu_reschedule);
            popup.getMenu().add(Menu.FIRST, R.id.menu_cancel, 2, R.string.menu_cancel);

        }


        /**
         * Called on every bind, so a recycled holder rewires its listeners. The click handlers
         * read getAdapterPosition when the tap happens instead of capturing the bound position.
         */
        public void setItem(final AppointList appointment) {
            popup.setOnMenuItemClickListener(this);
            popup.setOnDismissListener(this);
            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the row while its popup is open; onDismiss puts the white
                    // background back.
                    llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.separator_color_profile));
                    popup.show();
                }
            });

            textViewNameValue.setText(appointment.getAppointmentPatientName());
            textViewStatusValue.setText(appointment.getAppointmentStatus());
            textViewPurposeValue.setText(appointment.getAppointmentPurpose());
            // The status text is mapped to a status enum value and then to a color string. A
            // string that Color.parseColor cannot read throws and lands in the adapter's catch.
            textViewStatusColor.setBackgroundColor(Color.parseColor(CommonFunctions.getAppointmentStatusColor(CommonFunctions.getAppointmentStatusEnum(appointment.getAppointmentStatus()))));


            // Reformats the start timestamp to day, short month name and year, so the date shown
            // always comes from the start and not the end.
            textViewDateValue.setText(myDateUtil.formatDateTime(appointment.getAppointmentStart(),
                    "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", null));

            // Keeps only the clock time in 12-hour form, so a time part of 14:30:00 gives 02:30
            // plus the locale's AM/PM marker, which toUpperCase below keeps upper case.
            String startTime = myDateUtil.formatDateTime(appointment.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);
            String endTime = myDateUtil.formatDateTime(appointment.getAppointmentEnd(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);

            textViewStartTimeValue.setText(startTime.toUpperCase());
            textViewEndTimeValue.setText(endTime.toUpperCase());

            //Setup listener to capture click event
            llt_RowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder has no current
                    // data position, so such taps are dropped.
                    if (myAdaptorItemClickListener != null && getAdapterPosition() >= 0) {
                        myAdaptorItemClickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Reports the row position and the chosen menu id, either menu_reschedule or
            // menu_cancel; returning true marks the click as handled.
            if (onPopupMenuItemClickListener != null && getAdapterPosition() >= 0) {
                onPopupMenuItemClickListener.ItemClicked(getAdapterPosition(), item.getItemId());
            }

            return true;
        }

        @Override
        public void onDismiss(PopupMenu menu) {
            llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }


}

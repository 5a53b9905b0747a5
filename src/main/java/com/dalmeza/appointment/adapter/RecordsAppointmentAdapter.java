/*
 * Lists appointment records in a RecyclerView, using the list handed to the constructor as it is.
 * Each bind fills a row with the patient name, status, purpose, a status color bar, the start date
 * and the start and end times. It also attaches a tap handler that passes the row's adapter
 * position to the item-click listener.
 */
package com.dalmeza.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.MyDateUtil;

import java.util.ArrayList;

/***
 * @Class   :     RecordsAppointmentAdapter
 * @Description : Recycler adapter that lists appointment records.
 */

public class RecordsAppointmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the constructor's list by reference; a null list counts as zero rows.
     */
    public ArrayList<AppointList> appointListArrayList = null;
    private Context mContext;
    /**
     * Per instance, so each new adapter needs its listener set again.
     */
    private OnAdaptorItemClickListener myAdaptorItemClickListener;
    /**
     * One formatter shared by all rows for the date and time text.
     */
    private MyDateUtil myDateUtil = new MyDateUtil();

    public RecordsAppointmentAdapter(Context context, ArrayList<AppointList> appointments) {
        mContext = context;
        appointListArrayList = appointments;

    }

    public void setOnItemSelectListener(OnAdaptorItemClickListener onItemSelectListener) {
        this.myAdaptorItemClickListener = onItemSelectListener;
    }

    @Override
    public int getItemCount() {
        if (appointListArrayList != null)
            return appointListArrayList.size();
        else return 0;
    }


    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView's default, which returns NO_ID because stable ids are not enabled
        // here.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("Adapter", "View getType " + position);
        // The default view type is always 0, so every row uses the same layout.
        return super.getItemViewType(position);

    }

    /**
     * @param viewGroup
     * @param viewType
     * @return
     * @Description :- The ViewHolder class holds the view of each list item in the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_history_appointment, viewGroup, false);

        return new SearchViewHolder(mContext, view);
    }

    /**
     * @param holder
     * @param position
     * @Description :- Called by RecyclerView to display the data at the specified position.
     * In this method we should update the contents of the ViewHolder to reflect the item at the given position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        try {
            Log.d("Adapter", "View Rendered " + position);
            // The size check skips positions past the end of the list. Any exception thrown while
            // binding, such as a null list or an unparseable color, is printed and the rest of the
            // row is left as it was.
            if (appointListArrayList.size() > position) {
                ((SearchViewHolder) holder).setItem(appointListArrayList.get(position));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @Description :- The ViewHolder class holds the view of each list item in the RecyclerView.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private Context context = null;
        private LinearLayout llt_RowContainer;
        private TextView textViewPurposeLabel;
        private TextView textViewStatusLabel;
        private TextView textViewNameValue;
        private TextView textViewPurposeValue;
        private TextView textViewStatusValue;
        private TextView textViewDateValue;
        private TextView textViewStartTimeValue;
        private TextView textViewEndTimeValue;
        private TextView textViewStatusColor;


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

        }

        public void setItem(AppointList item) {
            textViewNameValue.setText(item.getAppointmentPatientName());
            textViewStatusValue.setText(item.getAppointmentStatus());
            textViewPurposeValue.setText(item.getAppointmentPurpose());
            // The status text is first mapped to a number and then to a color string.
            // Color.parseColor throws if that string cannot be parsed, which stops setItem before
            // the date and time fields are filled.
            int statusEnum = CommonFunctions.getAppointmentStatusEnum(item.getAppointmentStatus());
            String statusColor = CommonFunctions.getAppointmentStatusColor(statusEnum);
            textViewStatusColor.setBackgroundColor(Color.parseColor(statusColor));
            // Reads the start timestamp in yyyy-MM-dd'T'HH:mm:ss form and shows only its day,
            // short month name and year.
            textViewDateValue.setText(myDateUtil.formatDateTime(item.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", null));
            String startTime = myDateUtil.formatDateTime(item.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);
            String endTime = myDateUtil.formatDateTime(item.getAppointmentEnd(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);
            // With the hh:mm aa pattern, a time of 14:05:00 formats as 02:05 pm or 02:05 PM
            // depending on locale. Upper-casing shows it as 02:05 PM either way.
            textViewStartTimeValue.setText(startTime.toUpperCase());
            textViewEndTimeValue.setText(endTime.toUpperCase());

            llt_RowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != myAdaptorItemClickListener) {
                        // Only -1 (no position) is filtered out here; unlike the patient search
                        // adapter, the position is not checked against the list size.
                        if (getAdapterPosition() >= 0) {
                            myAdaptorItemClickListener.ItemClicked(v, getAdapterPosition());
                        }
                    }
                }
            });

        }


    }


}

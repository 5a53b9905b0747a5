/*
 * Shows a list of clinic address strings in a RecyclerView, one card row per string, and reports
 * row taps to a listener. The adapter keeps the caller's list itself, so changes to it show only
 * after the caller notifies the adapter. Each holder puts the address in the first text view,
 * hides the other two, and on a tap passes the row's current adapter position to the listener set
 * through setOnItemSelectListener.
 */
package com.dalmeza.appointment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.utils.Logger;

import java.util.ArrayList;

/**
 * this class lists clinic locations
 * as rows of a recyclerview
 */
public class ClinicLocationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<String> addressListModelArrayList;

    /**
     * Per instance, so each adapter keeps its own listener and it goes away with it.
     */
    private OnAdaptorItemClickListener myAdaptorItemClickListener;
    private Context mContext;

    private int lastPosition = -1;


    /**
     * The list reference is stored, not copied, and a null list is allowed and counts as zero
     * items.
     */
    public ClinicLocationRecyclerAdapter(Context context, ArrayList<String> addressListModels
    ) {
        this.addressListModelArrayList = addressListModels;
        this.mContext = context;
    }

    public void setOnItemSelectListener(OnAdaptorItemClickListener listener) {
        this.myAdaptorItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        if (addressListModelArrayList != null)
            return addressListModelArrayList.size();
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_search_card, parent, false);
        // The adapter's context, not the parent's, is handed to the holder; the parent's is used
        // only to inflate.
        return new AddressHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {

        Logger.StaticLogger.dispLog("Adapter","View Rendered "+position);

        // Guards against a position past the list end, which can occur if the list shrank without
        // the adapter being notified; such a row is left unbound.
        if (addressListModelArrayList.size() > position) {
            ((AddressHolder) holder).setItem(addressListModelArrayList
                    .get(position));
        }
    }


    public class AddressHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayoutRowContainer;
        private Context context;
        private TextView textViewName, textViewSecondText, textViewThirdText;

        public AddressHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;

            linearLayoutRowContainer = (LinearLayout) itemView.findViewById(R.id.llt_RowContainer);

            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewSecondText = (TextView) itemView.findViewById(R.id.textViewSecondText);
            textViewThirdText = (TextView) itemView.findViewById(R.id.textViewThirdText);
        }


        public void setItem(String clinicAddress) {

            textViewName.setText(clinicAddress);
            textViewSecondText.setVisibility(View.GONE);
            textViewThirdText.setVisibility(View.GONE);
            // A new click listener is set on every bind, and it reads the adapter's listener field
            // and the position only when tapped, so a listener set later or a row that has moved
            // still reports correctly.
            linearLayoutRowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myAdaptorItemClickListener != null) {
                        // getAdapterPosition returns NO_POSITION (-1) for a holder being removed
                        // or awaiting layout, so such taps are ignored.
                        if (getAdapterPosition() >= 0) {
                            myAdaptorItemClickListener.ItemClicked(v,
                                    getAdapterPosition());
                        }
                    }

                }
            });
        }

    }
}

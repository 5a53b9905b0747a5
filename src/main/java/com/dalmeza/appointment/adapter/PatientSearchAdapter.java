/*
 * Lists patient search results in a RecyclerView. Each row shows the full name with the searched
 * text highlighted, the mobile number, the gender, and an initials circle in a randomly picked
 * colour. A row tap depends on a flag passed to the constructor. When the flag is true, the tap
 * goes straight to the item listener with the row's position. Otherwise it opens a two-item popup
 * whose choice goes to the popup listener with the position and the item id. The result list and
 * the searched string are fixed at construction.
 */
package com.dalmeza.appointment.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.callback.OnSearchAdaptorItemFillListener;
import com.dalmeza.appointment.model.SearchPatientModel;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.Logger;

import java.util.ArrayList;
import java.util.Random;

public class PatientSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the same list object the caller passed in; null is shown as no rows.
     */
    public ArrayList<SearchPatientModel> resultList = null;
    public Boolean userAuthenticationError = false;
    public Boolean networkConnectionError = false;
    private Context mContext;
    /**
     * Per instance, so each adapter keeps its own listeners and they go away with it.
     */
    private OnAdaptorItemClickListener myAdaptorItemClickListener;
    private OnSearchAdaptorItemFillListener adaptorItemFillListener;
    private OnPopupMenuItemClickListener onPopupMenuItemClickListener;
    /**
     * These scratch fields live on the adapter, not the holder, and each bind overwrites them.
     * They only hold meaning during a single setItem call.
     */
    private GradientDrawable circleDrawable;
    private Random random = new Random();
    private String firstInitial = "", lastInitial = "";
    private String mSearchedString;

    private Boolean IS_FROM_ADD_APPOINTMENT_ACTIVITY = false;

    public PatientSearchAdapter(Context mContext, ArrayList<SearchPatientModel> searchResults, Boolean IS_FROM_ADD_APPOINTMENT_ACTIVITY, String searchedString) {
        this.mContext = mContext;
        resultList = searchResults;
        this.IS_FROM_ADD_APPOINTMENT_ACTIVITY = IS_FROM_ADD_APPOINTMENT_ACTIVITY;
        this.mSearchedString = searchedString;
    }


    public void setOnItemSelectListener(OnAdaptorItemClickListener myAdaptorItemClickListener) {
        this.myAdaptorItemClickListener = myAdaptorItemClickListener;
    }

    public void setPopupMenuClickListener(OnPopupMenuItemClickListener onPopupMenuItemClickListener) {
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    @Override
    public int getItemCount() {

        return resultList != null ? resultList.size() : 0;
    }

    /**
     * Creates the view holder for the item row
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View searchRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_patient, parent, false);
        return new SearchViewHolder(mContext, searchRow);
    }

    /**
     * Row view binder for the item row
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {

            // A position past the end is skipped, so the row keeps its old contents.
            if (resultList.size() > position) {
                ((SearchViewHolder) viewHolder).setItem(resultList.get(position));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One name buffer is shared by all holders. Each bind fills all three slots before joining, so
     * nothing is carried over from the previous row.
     */
    String[] nameArray = new String[3];

    /**
     * ViewHolder class for the patient search list
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
        private Context context;
        private TextView textViewName, textViewSecondText, textViewThirdText, textViewCircle;
        private RelativeLayout llt_RowContainer;
        private PopupMenu popup;
        private ImageView imageViewMenu;

        public SearchViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            llt_RowContainer = itemView.findViewById(R.id.llt_RowContainer);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewSecondText = itemView.findViewById(R.id.textViewSecondText);
            textViewThirdText = itemView.findViewById(R.id.textViewThirdText);
            imageViewMenu = itemView.findViewById(R.id.imageViewMenu);
            popup = new PopupMenu(this.context, imageViewMenu);
            textViewCircle = itemView.findViewById(R.id.textViewCircle);
            // Order 1 and 2 put view profile above book appointment in the popup.
            popup.getMenu().add(Menu.FIRST, R.id.menu_view_profile, 1, R.string.menu_view_profile);
            popup.getMenu().add(Menu.FIRST, R.id.menu_book_appointment, 2, R.string.menu_book_appointment);
        }

        public void setItem(SearchPatientModel patient) {
            // The holder itself handles menu clicks and dismissal. Setting these on each bind
            // keeps the recycled popup wired to this holder.
            popup.setOnMenuItemClickListener(this);

            popup.setOnDismissListener(this);

            // Null name parts become empty strings so the join and the initial checks below never
            // meet null. Parts are joined with single spaces, so first "first", middle missing and
            // last "last" give "first  last" with two spaces.
            nameArray[0] = patient.getFirstName() != null ? patient.getFirstName() : "";
            nameArray[1] = patient.getMiddleName() != null ? patient.getMiddleName() : "";
            nameArray[2] = patient.getLastName() != null ? patient.getLastName() : "";

            String patientName = TextUtils.join(" ", nameArray);

            textViewName.setText(CommonFunctions.highLightText(patientName, mSearchedString, ContextCompat.getColor(context, R.color.searched_text_highlight_color)));
            textViewSecondText.setText(patient.getMobileNumber());
            textViewThirdText.setText(patient.getGender());

            // Initials come from the first and last parts only. For "first" and "last" the circle
            // reads "FL"; a missing part adds nothing, so a row with no first or last name gets an
            // empty circle.
            firstInitial = nameArray[0].length() > 0 ? String.valueOf(nameArray[0].charAt(0)) : "";

            lastInitial = nameArray[2].length() > 0 ? String.valueOf(nameArray[2].charAt(0)) : "";

            textViewCircle.setText(firstInitial.toUpperCase() + lastInitial.toUpperCase());
            // mutate gives this row its own drawable state, so setting the colour does not change
            // other rows built from the same background. The cast requires that background to be a
            // GradientDrawable.
            circleDrawable = (GradientDrawable) textViewCircle.getBackground().mutate();
            // nextInt(16) + 1 gives an index from 1 to 16. A new pick is made on every bind, so a
            // row's colour can change when it is scrolled off and rebound.
            int randomBgColorIndex = random.nextInt(16) + 1;
            int colorResId = CommonFunctions.getColor(randomBgColorIndex);
            Logger.StaticLogger.dispLog("Random number", randomBgColorIndex + "");
            circleDrawable.setColor(ContextCompat.getColor(context, colorResId));
            circleDrawable.invalidateSelf();

            llt_RowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (IS_FROM_ADD_APPOINTMENT_ACTIVITY) {

                        // Before reporting, the tap checks that a listener is set, that the list
                        // exists, and that the position is neither -1 nor past the end of
                        // resultList.
                        if (myAdaptorItemClickListener != null && resultList != null && resultList.size() > getAdapterPosition() && getAdapterPosition() >= 0) {


                            myAdaptorItemClickListener.ItemClicked(view, getAdapterPosition());
                        }

                    } else {
                        // The row stays tinted while the popup is open; onDismiss sets it back to
                        // white.
                        llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.separator_color_profile));
                        popup.show();
                    }
                }
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // The same listener and bounds checks apply here. The click returns true either way,
            // so the popup treats it as handled.
            if (onPopupMenuItemClickListener != null && resultList != null && resultList.size() > getAdapterPosition() && getAdapterPosition() >= 0) {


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

/*
 * Shows patient search results in a RecyclerView and fetches them through its own Filter.
 * performFiltering runs on a filter worker thread and calls autocomplete, which POSTs the clinic
 * id and search term to the SearchPatient API. parseData stores the parsed list in
 * searchPatientModels, and publishResults then assigns that list to patientModelArrayList on the
 * UI thread and refreshes the rows. The two error flags are reset at the start of each request and
 * set on a non-200 reply or a thrown exception. Tapping a row either reports its position to the
 * item-click listener or opens a two-item popup menu, depending on the flag given to the
 * constructor.
 */
package com.dalmeza.appointment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.callback.OnSearchAdaptorItemFillListener;
import com.dalmeza.appointment.model.SearchPatientModel;
import com.dalmeza.appointment.network.RestConnection;
import com.dalmeza.appointment.network.ValidateResponse;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.InputStreamUtil;
import com.dalmeza.appointment.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @Class   :     PatientSearchAdapterOrg
 * @Description : Recycler adapter for patient search results, filled through a Filter that queries the search API.
 */

public class PatientSearchAdapterOrg extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Per instance, so each adapter keeps its own listeners and they go away with it.
     */
    private OnSearchAdaptorItemFillListener adaptorItemFillListener;
    /**
     * The rows on screen. It stays null until the first publishResults, and it becomes null again
     * if a run publishes before any response was ever parsed.
     */
    public ArrayList<SearchPatientModel> patientModelArrayList = null;
    /**
     * Set true by autocomplete when the server replies with any status other than 200, not only
     * authentication failures. It is reset to false at the start of every request.
     */
    public Boolean userAuthenticationError = false;
    /**
     * Set true when the request throws, for example on a connect or read timeout. It is reset to
     * false at the start of every request.
     */
    public Boolean networkConnectionError = false;
    private Context mContext;
    private OnAdaptorItemClickListener myAdaptorItemClickListener;
    private OnPopupMenuItemClickListener onPopupMenuItemClickListener;
    /**
     * One generator shared by all rows; it picks each row's initials-circle color.
     */
    private Random random = new Random();
    private String clinicId;
    /**
     * Written by every setItem call, so these fields hold only the values of the row bound last.
     */
    private GradientDrawable circleDrawable;
    private String firstInitial = "", lastInitial = "";
    /**
     * When true, a row tap goes to the item-click listener; when false, the tap opens the row's
     * popup menu instead.
     */
    private Boolean IS_FROM_ADD_APPOINTMENT_ACTIVITY = false;
    //API ADAPTER VARIABLES
    private Gson gson = null;
    /**
     * Captured through an anonymous TypeToken subclass so that Gson builds each list element as a
     * SearchPatientModel rather than a generic map.
     */
    private Type type = new TypeToken<ArrayList<SearchPatientModel>>() {
    }.getType();
    /**
     * Holds the latest search results. It is only replaced by parseData, runs on the filter worker
     * thread; the rows show patientModelArrayList, which publishResults sets on the UI thread.
     */
    private ArrayList<SearchPatientModel> searchPatientModels = null;

    /**
     * Scratch buffer for first, middle and last name, reused by every setItem call. The parts are
     * joined with single spaces, so an empty middle name leaves two spaces: "Ann", "", "Lee" gives
     * "Ann  Lee".
     */
    String[] nameArray = new String[3];

    /**
     * The arrayList argument is ignored. The list starts empty until a filter run publishes its
     * results.
     */
    public PatientSearchAdapterOrg(Context context, ArrayList<String> arrayList, String clinicId, Boolean IS_FROM_ADD_APPOINTMENT_ACTIVITY) {
        // mContext must be an Activity, because publishResults casts it in order to post to the UI
        // thread. It also supplies the popup menus, the colors and the API authorization header.
        mContext = context;
        this.clinicId = clinicId;
        this.IS_FROM_ADD_APPOINTMENT_ACTIVITY = IS_FROM_ADD_APPOINTMENT_ACTIVITY;

    }

    /**
     * Called after each published filter run: NotifyDataSetChanged when at least one result came
     * back, NotifyDataSetInvalidated otherwise.
     */
    public void setItemFillListener(OnSearchAdaptorItemFillListener itemFillListener) {
        this.adaptorItemFillListener = itemFillListener;
    }

    /**
     * Receives row taps only when IS_FROM_ADD_APPOINTMENT_ACTIVITY is true; otherwise a tap shows
     * the popup menu.
     */
    public void setOnItemSelectListener(OnAdaptorItemClickListener myAdaptorItemClickListener) {
        this.myAdaptorItemClickListener = myAdaptorItemClickListener;
    }

    /**
     * Receives the adapter position and the id of the chosen menu item, either view profile or
     * book appointment.
     */
    public void setPopupMenuClickListener(OnPopupMenuItemClickListener onPopupMenuItemClickListener) {
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A list that has not been published yet counts as zero rows.
        if (patientModelArrayList != null)
            return patientModelArrayList.size();
        else
            return 0;
    }

    /**
     * @param viewGroup
     * @param viewType
     * @return
     * @Description :- The ViewHolder class holds the view of each list item in the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_search_patient, viewGroup, false);
        return new SearchViewHolder(mContext, view);
    }

    /**
     * @param holder
     * @param position
     * @Description :- Called by RecyclerView to display the data at the specified position.
     * In this method we should update the contents of the ViewHolder to reflect the item at the given position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The size check skips positions past the end of the list. Any exception, such as a
            // null list or a failed cast inside setItem, is printed and the row keeps the contents
            // it had before.
            if (patientModelArrayList.size() > position) {
                ((SearchViewHolder) holder).setItem(patientModelArrayList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description :- The ViewHolder class holds the view of each list item in the RecyclerView.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
        private Context context = null;
        private RelativeLayout llt_RowContainer;
        private PopupMenu popup;
        private TextView textViewCircle;
        private TextView textViewName;
        private TextView textViewSecondText;
        private TextView textViewThirdText;
        private ImageView imageViewMenu;

        public SearchViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            llt_RowContainer = itemView.findViewById(R.id.llt_RowContainer);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewSecondText = itemView.findViewById(R.id.textViewSecondText);
            textViewThirdText = itemView.findViewById(R.id.textViewThirdText);
            imageViewMenu = itemView.findViewById(R.id.imageViewMenu);
            // One popup per holder, anchored to the menu icon and reused across rebinds. Its two
            // items are added once here, ordered 1 and 2.
            popup = new PopupMenu(context, imageViewMenu);
            textViewCircle = itemView.findViewById(R.id.textViewCircle);
            popup.getMenu().add(Menu.FIRST, R.id.menu_view_profile, 1, R.string.menu_view_profile);
            popup.getMenu().add(Menu.FIRST, R.id.menu_book_appointment, 2, R.string.menu_book_appointment);

        }

        /**
         * @param item
         * @Description :- To add data to views.
         */
        public void setItem1(String item) {
            textViewName.setText(item);
            llt_RowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != myAdaptorItemClickListener) {
                        // Clicks are checked against the displayed patientModelArrayList. A click
                        // is dropped until publishResults has assigned that list.
                        if (patientModelArrayList != null && patientModelArrayList.size() > getAdapterPosition() &&
                                getAdapterPosition() >= 0) {
                            myAdaptorItemClickListener.ItemClicked(v, getAdapterPosition());
                        }
                    }
                }
            });

        }

        public void setItem(SearchPatientModel item) {
            // Both popup listeners point at this holder and are attached again on every bind.
            popup.setOnMenuItemClickListener(this);
            popup.setOnDismissListener(this);
            // Null name parts become empty strings, so the join and the charAt calls below never
            // meet a null.
            nameArray[0] = (item.getFirstName() != null) ? item.getFirstName() : "";
            nameArray[1] = (item.getMiddleName() != null) ? item.getMiddleName() : "";
            nameArray[2] = (item.getLastName() != null) ? item.getLastName() : "";
            String fullName = TextUtils.join(" ", nameArray);

            textViewName.setText(fullName);
            textViewSecondText.setText(item.getMobileNumber());
            textViewThirdText.setText(item.getGender());
            // Initials come from the first and last names only. For example, "ann" and "lee" give
            // "AL", and a patient with no last name gives "A".
            firstInitial = nameArray[0].length() > 0 ? String.valueOf(nameArray[0].charAt(0)) : "";
            lastInitial = nameArray[2].length() > 0 ? String.valueOf(nameArray[2].charAt(0)) : "";

            textViewCircle.setText((firstInitial.toUpperCase()) + (lastInitial.toUpperCase()));
            // The cast requires the circle's background to be a GradientDrawable. mutate() gives
            // this view its own drawable state, so setting the color does not recolor other views
            // that share the same background resource.
            circleDrawable = (GradientDrawable) textViewCircle.getBackground().mutate();
            int randomColorIndex = random.nextInt(16) + 1; //1 to 16
            // The color is picked again on every bind, so a row's circle can change color when it
            // scrolls back into view.
            int colorResId = CommonFunctions.getColor(randomColorIndex);
            Logger.StaticLogger.dispLog("Random number", "" + randomColorIndex);
            circleDrawable.setColor(ContextCompat.getColor(context, colorResId));
            circleDrawable.invalidateSelf();

            llt_RowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses between two behaviors: report the position to the item-click
                    // listener, or highlight the row and open its menu.
                    if (IS_FROM_ADD_APPOINTMENT_ACTIVITY) {
                        if (null != myAdaptorItemClickListener) {
                            if (patientModelArrayList != null && patientModelArrayList.size() > getAdapterPosition() &&
                                    getAdapterPosition() >= 0) {
                                myAdaptorItemClickListener.ItemClicked(v, getAdapterPosition());
                            }
                        }
                    } else {
                        // The highlight stays on until onDismiss restores the white background.
                        llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.separator_color_profile));
                        popup.show();
                    }

                }
            });

        }

        /**
         * @param item
         * @return boolean
         * @Description :- Callback method to be invoked when a menu item within this menu is selected.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // getAdapterPosition returns -1 while the holder is being removed, and the list may
            // have shrunk since the menu opened. The bounds check drops the click in both cases.
            if (null != onPopupMenuItemClickListener) {
                if (patientModelArrayList != null && patientModelArrayList.size() > getAdapterPosition() &&
                        getAdapterPosition() >= 0) {
                    onPopupMenuItemClickListener.ItemClicked(getAdapterPosition(), item.getItemId());
                }
            }
            // Returns true so the menu treats the click as handled, even when the click was
            // dropped.
            return true;
        }

        @Override
        public void onDismiss(PopupMenu popupMenu) {
            llt_RowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter object. Every one of them reads and writes this adapter's
        // shared fields.
        return new Filter() {
            /**
             *@Description :-Invoked in a worker thread to filter the data according to the constraint.
             * @param charSequence
             * @return
             */
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A null constraint is searched as an empty term.
                if (charSequence == null) {
                    autocomplete("");
                } else {
                    autocomplete(charSequence.toString());
                }
                // autocomplete finishes synchronously before this point, and whatever
                // searchPatientModels holds afterward is published. After a failed or rejected
                // request the field keeps the previous run's list, and that list is published
                // again. The count stays 0 while the list is null.
                FilterResults filterResults = null;
                try {
                    // Assign the data to the FilterResults
                    filterResults = new FilterResults();
                    filterResults.values = searchPatientModels;
                    if (searchPatientModels != null)
                        filterResults.count = searchPatientModels.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return filterResults;
            }

            // Casts mContext to Activity inside this method, so a non-Activity context throws a
            // ClassCastException here.
            @Override
            protected void publishResults(CharSequence constraint, final FilterResults filterResults) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("FilterResultSize=" + filterResults.count);
                        // Assigns the worker's list object itself, not a copy. A null value leaves
                        // the adapter with zero rows.
                        patientModelArrayList = (ArrayList<SearchPatientModel>) filterResults.values;
                        notifyDataSetChanged();

                        if (adaptorItemFillListener != null) {
                            // The count is 0 for both an empty list and a null list, and both lead
                            // to NotifyDataSetInvalidated.
                            if (filterResults.count >= 1)
                                adaptorItemFillListener.NotifyDataSetChanged();
                            else
                                adaptorItemFillListener.NotifyDataSetInvalidated();
                        }
                    }
                });

            }
        };
    }

    /**
     * Replaces the displayed list without telling RecyclerView to redraw.
     */
    private void updateSearchList(ArrayList<SearchPatientModel> patientSearchList) {
        this.patientModelArrayList = patientSearchList;
    }

    /**
     * @param inputValue
     * @Description :- To fetch parameters and parse the given data.
     */
    private void autocomplete(String inputValue) {
        // Both flags are cleared so that they describe only this request.
        networkConnectionError = false;
        userAuthenticationError = false;
        JSONObject jsonParam = new JSONObject();
        try {
            // Request body has the form {"ClinicId": clinicId, "SearchTerm": inputValue}.
            jsonParam.put("ClinicId", clinicId);
            jsonParam.put("SearchTerm", inputValue);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        HttpURLConnection httpURLConnection = null;
        try {
            // Create URL connection
            String UrlString = RestConnection.getApiUrl("SearchPatient");
            Logger.StaticLogger.dispLog("HttpConnection UrlString", UrlString);
            String JSON_Post = jsonParam.toString();
            Logger.StaticLogger.dispLog("JSON Post", JSON_Post);
            URL url = new URL(UrlString);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The connect and read limits are 3000 ms each. When either runs out, the exception
            // lands in the catch block and sets networkConnectionError.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);

            // The header value comes from RestConnection for the same SearchPatient key that was
            // used to build the URL.
            String authorization = RestConnection.getApiAuthentication(mContext, "SearchPatient");

            Logger.StaticLogger.dispLog("RestConnection", authorization);
            httpURLConnection.setRequestProperty("Authorization", authorization);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");

            // Send POST output.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);

            // setDoOutput and setRequestMethod must be called before connect, because
            // HttpURLConnection refuses to change them once it is connected.
            httpURLConnection.connect();

            DataOutputStream printout;
            // The body is written after connect. getResponseCode below completes the request and
            // waits for the reply.
            printout = new DataOutputStream(httpURLConnection.getOutputStream());
            byte[] data = JSON_Post.getBytes("UTF-8");
            printout.write(data);

            int HttpResult = httpURLConnection.getResponseCode();
            // Only a 200 reply is parsed. Any other code, such as 401 or 500, sets
            // userAuthenticationError and leaves searchPatientModels unchanged.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                String responseString = InputStreamUtil.convertInputStreamToString(httpURLConnection.getInputStream());


                //Parse data
                parseData(responseString);
            } else {
                String errorMessage = "Invalid response code from server " + HttpResult;
                Log.e("ContentValues", "ERROR - " + errorMessage);
                userAuthenticationError = true;

            }

        } catch (Exception e) {
            String errorMessage = "Exception: " + e.getMessage();
            Log.e("Rest Connection", "Error in http connection " + e.toString());
            e.printStackTrace();
            // This catch covers every failure in the block, from a malformed URL to a timeout, and
            // leaves searchPatientModels unchanged.
            networkConnectionError = true;
        } finally {
            // Runs on every path, including the exception path, so the connection is always
            // released.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                Log.i("getHttpGetResponse", "Connection Disconnected");
            }
        }

    }

    /**
     * @param responseString
     * @Description :- To parse the responseString
     */
    private void parseData(String responseString) {
        try {
            Logger.StaticLogger.dispLog("Response", responseString);
            // If ValidateResponse rejects the response, nothing below runs and searchPatientModels
            // keeps its previous list.
            if (ValidateResponse.isValidResponse(mContext, responseString)) {
                JSONObject responseJson = new JSONObject(responseString);
                // "data" must be a JSON array. If the key is missing or holds a non-array value,
                // the else branch stores an empty list, so the search shows no rows.
                boolean hasDataArray = (responseJson.optJSONArray("data") != null ? true : false);
                if (hasDataArray) {
                    try {
                        // getString returns the array's JSON text, which Gson turns into models
                        // through type. For example, {"data":[{...},{...}]} yields a list of two
                        // models.
                        String data_string = responseJson.getString("data");
                        gson = new Gson();
                        searchPatientModels = gson.fromJson(data_string, type);
                        if (searchPatientModels != null && searchPatientModels.size() > 0) {
                            Logger.StaticLogger.dispLog("Patient Search Result", "" + searchPatientModels.size());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    searchPatientModels = new ArrayList<SearchPatientModel>();
                    Logger.StaticLogger.dispLog("Error", "data array not found");
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged, and searchPatientModels keeps its previous list.
            Log.e("PlaceAPIAdapter", "Cannot process JSON results", e);
        }

    }

}

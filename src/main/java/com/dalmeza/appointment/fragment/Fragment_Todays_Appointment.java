/*
 * Lists today's confirmed and seen appointments for the logged-in doctor and clinic, with
 * pull-to-refresh, a debounced local search and per-row actions to view, reschedule, fill vitals
 * or cancel. setUserVisibleHint and onActivityCreated share two flags, so the toolbar, the
 * GetAppointmentsByType request and the broadcast receiver are started by whichever runs once the
 * view exists. Responses are parsed with Gson, reversed and shown through a new
 * TodaysAppointmentSearchAdapter, whose mFilteredList every row position refers to. Other screens
 * reply through local broadcasts carrying a row position as a string, which the receiver turns
 * into reloads, navigation or cancellation.
 */
package com.dalmeza.appointment.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.AddAppointmentActivity;
import com.dalmeza.appointment.activity.AppointmentDetailActivity;
import com.dalmeza.appointment.activity.RescheduleSingleAppointmentActivity;
import com.dalmeza.appointment.activity.VitalsActivity;
import com.dalmeza.appointment.adapter.TodaysAppointmentSearchAdapter;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.utils.MySingleton;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;
import com.dalmeza.appointment.views.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Todays_Appointment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private View view;
    private MenuInflater mInflater;
    private Menu mMenu;
    private Context context;
    private TextView textViewErrMessage;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * fragmentVisible true means the page was shown before it resumed and is still shown, so
     * onActivityCreated must load; fragmentResume true means setUserVisibleHint already loaded
     * while resumed.
     */
    private boolean fragmentResume=false;
    private boolean fragmentVisible=false;
    /**
     * Rebuilt on every load from the current day and sent as StartDate and EndDate, spanning the
     * whole day from 00:00:00 to 23:59:59.
     */
    private String appointmentStartTime,appointmentEndTime;
    /**
     * One receiver object serves all six today-appointment actions; it is created in initReceivers
     * and registered once per action.
     */
    private BroadcastReceiver mAppointmentListBroadcastReceiver;
    private Api api;
    /**
     * Replaced by a new list on each successful load; row positions used elsewhere index the
     * adapter's mFilteredList, not this list.
     */
    private ArrayList<AppointList> appointLists  = new ArrayList<>();
    private TodaysAppointmentSearchAdapter todaysAppointmentSearchAdapter = new TodaysAppointmentSearchAdapter(getActivity(),appointLists);
    /**
     * Main-thread handler whose queue holds at most the one pending search runnable.
     */
    Handler mHandler = new Handler();
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        view    	                =inflater.inflate(R.layout.fragment_todays_appointment, parent, false);
        context	                    =getActivity();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before initListener so the listeners attach to the adapter that
        // setupRecyclerView installs. initReceivers must run before any registration so a non-null
        // receiver is registered.
        initViews();
        initListener();
        if (mAppointmentListBroadcastReceiver == null) initReceivers();
        // Taken only when the page became visible before it resumed; otherwise loading waits for
        // setUserVisibleHint to report visibility while resumed.
        if (!fragmentResume && fragmentVisible)
        {
            // register your BroadcastReceivers etc
            // call your api etc
            setHasOptionsMenu(true);
            context	                    =getActivity();
            setupCustomToolBar();
            executeTodaysAppointmentService();
            registerLocalBroadcastforAppointment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isResumed()) // loading is done later in onActivityCreated
        {
            fragmentResume = false;
            fragmentVisible = true;

        } else if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            setHasOptionsMenu(true);
            context	                    =getActivity();
            setupCustomToolBar();
            executeTodaysAppointmentService();
            registerLocalBroadcastforAppointment();
        } else {
            fragmentVisible = false;
        }
    }

    private void registerLocalBroadcastforAppointment()
    {
        // UnRegister BroadcastReceiver
        if (mAppointmentListBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mAppointmentListBroadcastReceiver);
        }
        // register BroadcastReceiver
        LocalBroadcastManager.getInstance(context).registerReceiver(mAppointmentListBroadcastReceiver,
                new IntentFilter("todayAppointmentListRecall"));
        // register BroadcastReceiver for (open reschedule screen)
        LocalBroadcastManager.getInstance(context).registerReceiver(mAppointmentListBroadcastReceiver,
                new IntentFilter("todayAppointmentForReschedule"));
        // register BroadcastReceiver for (open Vitals record screen)
        LocalBroadcastManager.getInstance(context).registerReceiver(mAppointmentListBroadcastReceiver,
                new IntentFilter("todayAppointmentFillVitals"));
        // register BroadcastReceiver for (after Reschedule Appointment)
        LocalBroadcastManager.getInstance(context).registerReceiver(mAppointmentListBroadcastReceiver,
                new IntentFilter("todayAppointmentRescheduled"));
        // register BroadcastReceiver for (after  Appointment added)
        LocalBroadcastManager.getInstance(context).registerReceiver(mAppointmentListBroadcastReceiver,
                new IntentFilter("todayAppointmentAdded"));
        // register BroadcastReceiver for (after  Appointment Cancelled)
        LocalBroadcastManager.getInstance(context).registerReceiver(mAppointmentListBroadcastReceiver,
                new IntentFilter("todayAppointmentCancelled"));
    }

    @Override
    public void onDetach()
    {
        // The receiver is null if onActivityCreated never ran, in which case there is nothing to
        // unregister.
        if (mAppointmentListBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mAppointmentListBroadcastReceiver);
        }
        super.onDetach();
    }

    private void initReceivers()
    {
        mAppointmentListBroadcastReceiver=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Three of the actions reload the list, and the other three act on one row. For
                // those, the adaptorPosition extra is parsed with Integer.parseInt and used as an
                // index into mFilteredList, and a missing extra makes the branch do nothing.
                if (intent.getAction().equals("todayAppointmentListRecall")) {
                    //Take action here on receiving broadcast message
                    executeTodaysAppointmentService();
                } else if (intent.getAction().equals("todayAppointmentAdded")) {
                    // display message and refresh the screen
                    Toast.makeText(context, context.getString(R.string.msg_appointment_added),Toast.LENGTH_SHORT).show();
                    executeTodaysAppointmentService();
                } else if (intent.getAction().equals("todayAppointmentForReschedule")) {
                    if (intent.getStringExtra("adaptorPosition") != null){
                        int adaptorPosition = Integer.parseInt(intent.getStringExtra("adaptorPosition"));
                        openRescheduleScreen(adaptorPosition);
                    }
                } else if (intent.getAction().equals("todayAppointmentFillVitals")) {
                    // open screen for fill vitals record
                    if (intent.getStringExtra("adaptorPosition") != null){
                        int adaptorPosition = Integer.parseInt(intent.getStringExtra("adaptorPosition"));
                        openFillVitalsScreen(adaptorPosition);
                    }
                } else if (intent.getAction().equals("todayAppointmentRescheduled")) {
                    executeTodaysAppointmentService();
                } else if (intent.getAction().equals("todayAppointmentCancelled")) {
                    if (intent.getStringExtra("adaptorPosition") != null) {
                        // cancel the appointment and remove it from list
                        int adaptorPosition = Integer.parseInt(intent.getStringExtra("adaptorPosition"));
                        // Cancelling from a broadcast goes straight to the request, without the
                        // confirmation dialog that the row popup menu shows.
                        cancelAppointment(adaptorPosition);
                    }
                }
            }
        };
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    private void setupCustomToolBar()
    {
        // Custom Action Bar Set
        KeyboardUtils.hide_keyboard(getActivity());
        // The host must be an AppCompatActivity with a support action bar, since the cast and the
        // title call assume both.
        ActionBar actionBar=((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.title_todays_appointment);
    }

    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu,inflater);
        mMenu=menu;
        mInflater = inflater;
        // Clearing removes items the activity or other fragments placed in the shared menu, so
        // only the search menu inflated next remains.
        mMenu.clear();
        mInflater.inflate(R.menu.menu_search_control, menu);
        SearchView searchView= (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.searchControl));
        // Not iconified, so the search field shows expanded instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.hint_find_today_appointment));
        search(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id                                                                          =item.getItemId();
        // Only addMenu is handled here; any other item goes to the default Fragment handling,
        // which reports it as not consumed.
        switch(id)
        {
            case R.id.addMenu:
                openAddAppointActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openAddAppointActivity() {
        Intent intent = new Intent(getActivity(), AddAppointmentActivity.class);
        // The fromActivity extra identifies this list as the caller of the add screen.
        intent.putExtra("fromActivity", "todayFragment");
        startActivity(intent);
    }

    private void search(SearchView searchView)
    {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView default; filtering is driven
                // only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String searchTerm)
            {
                // Debounce: each keystroke cancels the pending runnable and posts a new one.
                // Example: typing "a" then "b" within 300 ms drops the "a" run, so the filter runs
                // once with "ab", 300 ms after the last key.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Search String
                        System.out.println("onQueryChange="+searchTerm);
                        filterAppointmentList(searchTerm);
                    }
                }, 300);
                return true;
            }
        });
    }

    private void filterAppointmentList(String searchTerm) {
        // Filters the rows already loaded through the adapter's Filter; no request is sent while
        // searching.
        todaysAppointmentSearchAdapter.getFilter().filter(searchTerm);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the server; the spinner is stopped at the start of the
        // reload, not when the response arrives.
        executeTodaysAppointmentService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void initViews()
    {
        textViewErrMessage  = (TextView) view.findViewById(R.id.textViewErrMessage);
        setInitialScreen();
        setupRecyclerView(view);
    }

    private void initListener() {
        // Adaptor Item Click Listener
        todaysAppointmentSearchAdapter.setOnItemSelectListener(new OnAdaptorItemClickListener() {
            @Override
            public void ItemClicked(View view, int adaptorPosition)
            {
                if (todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition) != null)
                {
                    Intent intent = new Intent(context, AppointmentDetailActivity.class);
                    intent.putExtra("fromActivity", "todayFragment");
                    intent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
                    intent.putExtra("appointmentDetails", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition));
                    startActivity(intent);
                }
            }
        });
        // Adaptor Item Action Listener
        todaysAppointmentSearchAdapter.setPopupMenuClickListener(new OnPopupMenuItemClickListener() {
            @Override
            public void ItemClicked(int adaptorPosition, int menuItemId) {
                if (todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition) != null) {
                    takeActionOnMenuItem(adaptorPosition, menuItemId);
                }
            }
        });
    }

    private void setupRecyclerView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it skips re-measuring.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The first adapter wraps the current, possibly empty, appointLists so the list exists
        // before any response arrives; initListener then attaches to this instance.
        todaysAppointmentSearchAdapter = new TodaysAppointmentSearchAdapter(getActivity(),appointLists);
        mRecyclerView.setAdapter(todaysAppointmentSearchAdapter);
        todaysAppointmentSearchAdapter.notifyDataSetChanged();
    }

    private void setInitialScreen() {

    }

    private void executeTodaysAppointmentService()
    {
        // Stops a running pull-to-refresh spinner before the request, so the spinner never waits
        // on the network.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Clears any message left by an earlier failure or empty result.
        textViewErrMessage.setText("");
        // Get Current Date
        String currentDate = new MyDateUtil().getCurrDateTime("MM-dd-yyyy", null);
        appointmentStartTime = currentDate + " 00:00:00";
        appointmentEndTime = currentDate + " 23:59:59";
        // Fill the request parameters
        JSONObject params = new JSONObject();
        try {
            // Clinic and doctor IDs come from the shared login model, which must be populated
            // first. If filling params fails, the exception is only printed and the request is
            // still sent with the keys set so far.
            params.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId() );
            params.put("DoctorID",PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId() );
            params.put("PatientID","" );
            // Two status names joined by a comma ask for confirmed and seen appointments in one
            // request.
            params.put("AppointmentType",
                    CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Confirmed.getValue()) + "," +
                    CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Seen.getValue()) );
            params.put("LoginType","Doctor" );
            params.put("StartDate", appointmentStartTime );
            params.put("EndDate",appointmentEndTime );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Call the API
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                // Responses arriving after the fragment left the screen are dropped, so no views
                // of a hidden or detached fragment are touched.
                if (isFragmentOff())
                    return;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws JSONException when AppointList is missing; that case is
                    // only logged and the screen keeps its previous content.
                    String appointmentList =  jsonObj.getString("AppointList");
                    Logger.StaticLogger.dispLog("Appointment List=",appointmentList);
                        Gson  gson = new Gson();
                        Type appointmentListType = new TypeToken<ArrayList<AppointList>>(){}.getType();
                        // The TypeToken makes Gson build AppointList objects rather than generic
                        // maps. A JSON null gives a null list, which the check below treats like
                        // an empty one.
                        appointLists = gson.fromJson(appointmentList, appointmentListType);
                        if (appointLists != null && appointLists.size() >=1 ) {
                            displayAppointmentList();
                        } else {
                            textViewErrMessage.setText(getString(R.string.text_appointment_record_not_found));
                            textViewErrMessage.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                } catch (JSONException e) {
                    Logger.StaticLogger.dispLog("JSON Error",e.toString());
                }
                // The version check runs after every successful response while the singleton flag
                // is set, whether or not parsing succeeded.
                if( MySingleton.getInstance().isShownVersionMsg) {
                    // show dialog message for app version check
                    CommonFunctions.executeVersionCheckAPI(getActivity());
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (isFragmentOff())
                    return;
                // Failure and exception both replace the list with a message: the server's text
                // for a failure, a network string for an exception.
                textViewErrMessage.setText(errorMsg);
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onException() {
                if (isFragmentOff())
                    return;
                textViewErrMessage.setText(getString(R.string.networkConnectionDescriptionString));
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }, "GetAppointmentsByType", params,null);
    }

    private void displayAppointmentList()
    {
        textViewErrMessage.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Reverses appointLists in place, so rows A, B, C from the server show as C, B, A. A new
        // adapter over that list is then installed instead of notifying the old one.
        Collections.reverse(appointLists);
        todaysAppointmentSearchAdapter = new TodaysAppointmentSearchAdapter(getActivity(),appointLists);
        initListener();
        mRecyclerView.setAdapter(todaysAppointmentSearchAdapter);
        todaysAppointmentSearchAdapter.notifyDataSetChanged();
    }

    private void takeActionOnMenuItem(final int adaptorPosition, int menuItemId)
    {
        // Reschedule and vitals open their screens directly, cancel asks for confirmation first,
        // and any other menu id does nothing.
        switch (menuItemId) {
            case R.id.menu_reschedule:
                openRescheduleScreen(adaptorPosition);
                break;

            case R.id.menu_fill_vitals:
                openFillVitalsScreen(adaptorPosition);
                 break;

            case R.id.menu_cancel:
                new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(getActivity(),
                        getString(R.string.msg_want_to_cancel_appointment), true,
                        getString(R.string.btn_text_yes), getString(R.string.btn_text_no),
                        new DialogListener() {
                            @Override
                            public void onYes() {
                                // adaptorPosition was captured when the popup item was chosen; the
                                // row is only looked up once the user answers yes.
                                cancelAppointment(adaptorPosition);
                            }
                            @Override
                            public void onNo() {}
                        });
                break;
        }
    }

    private void openRescheduleScreen(int adaptorPosition) {
        // The position indexes mFilteredList, so it matches the row the user tapped even while a
        // search is active. It travels as a string, which the broadcast handler parses back.
        Intent intent = new Intent(context, RescheduleSingleAppointmentActivity.class);
        intent.putExtra("fromActivity", "todayFragment");
        intent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
        intent.putExtra("appointmentDetails", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition));
        startActivity(intent);
    }

    private void openFillVitalsScreen(int adaptorPosition) {
        Intent intent = new Intent(context, VitalsActivity.class);
        intent.putExtra("fromActivity", "todayFragment");
        intent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
        intent.putExtra("appointmentDetails", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition));
        // Besides the whole appointment object, both appointment IDs go as separate extras, and
        // the doctor and time extras are sent empty.
        intent.putExtra("AppointmentId", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentId());
        intent.putExtra("AppointmentIdDEM", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentIdDEM());
        intent.putExtra("DoctorRecordId", "" );
        intent.putExtra("AppointmentStart","" );
        intent.putExtra("AppointmentEnd","" );
        startActivity(intent);
    }

    private void cancelAppointment(final int adaptorPosition) {
        // Fill the request Parameters
        JSONObject params = new JSONObject();
        try {

            // Only the two appointment IDs identify the row to cancel; the doctor and time fields
            // are sent as empty strings.
            params.put("AppointmentId", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentId() );
            params.put("AppointmentIdDEM", todaysAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentIdDEM() );
            params.put("DoctorRecordId","" );
            params.put("AppointmentStart","" );
            params.put("AppointmentEnd","" );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Call the API
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                if (isFragmentOff())
                    return;

                // Removes the row at the position captured when the request was made, then
                // confirms with a long toast.
                removeAppointmentFromList(adaptorPosition);
                Toast.makeText(context, getString(R.string.msg_appointment_cancelled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String errorMsg) {
                if (isFragmentOff())
                    return;
                // A server failure shows its message in a dialog, and an exception shows the
                // generic network error dialog; the list is left as it was.
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context,errorMsg);
            }

            @Override
            public void onException() {
                if (isFragmentOff())
                    return;
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "CancelAppointment", params,null);
    }

    private void removeAppointmentFromList(int adaptorPosition) {
        // notifyDataSetChanged rebinds the whole list instead of animating the single removal. The
        // row also leaves the full list, which differs from mFilteredList while a search is active.
        appointLists.remove(todaysAppointmentSearchAdapter.mFilteredList.remove(adaptorPosition));
        todaysAppointmentSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any check shows the fragment is detached, hidden, not on screen or
     * being removed; the API callbacks use it to skip UI work.
     */
    private boolean isFragmentOff()
    {
        if (!isAdded())
            return true;
        if (!isVisible())
            return true;
        if (isHidden())
            return true;
        if (isDetached())
            return true;
        if (isRemoving())
            return true;
        return false;
    }
}

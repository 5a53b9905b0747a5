/*
 * Shows an empty placeholder page that inflates its layout and then sets the host's action bar
 * title once it is both created and shown. Visibility can be reported before or after the fragment
 * resumes, so setUserVisibleHint records this in two flags and the toolbar is set up from
 * whichever callback runs once the view exists.
 */
package com.dalmeza.appointment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeza.appointment.R;

public class Fragment_Blank extends Fragment
{
    EditText editfname, editmname, editlname, editemail, editclinic, editmobile;
    TextView edtfield;
    TextView savefield, closefield;
    private View view;
    private MenuInflater mInflater;
    private Menu mMenu;
    private Context context;
    /**
     * Set only by setUserVisibleHint: fragmentVisible true means the page was shown before it
     * resumed and is still shown, so onActivityCreated does the toolbar setup, and fragmentResume
     * true means setUserVisibleHint already did it.
     */
    private boolean fragmentResume=false;
    private boolean fragmentVisible=false;


    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        view    	                =inflater.inflate(R.layout.fragment_blank, parent, false);
        context	                    =getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListener();
        // Runs only when the page was made visible before resuming; a page shown while already
        // resumed was handled in setUserVisibleHint.
        if (!fragmentResume && fragmentVisible) {
            setupCustomToolBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isResumed()) { // toolbar is set up later in onActivityCreated
            fragmentResume = false;
            fragmentVisible = true;
        } else if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            setupCustomToolBar();
        } else {
            fragmentVisible = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void setupCustomToolBar()
    {
        // Custom Action Bar Set
        ActionBar actionBar=((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Blank Fragment");
        // With the options menu turned off, the framework stops calling onCreateOptionsMenu for
        // this fragment.
        setHasOptionsMenu(false);
    }
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu,inflater);
        mMenu=menu;
        mInflater = inflater;
        // Clearing empties the shared menu, so items added by the host or other fragments are
        // removed while this one contributes.
        mMenu.clear();
    }





    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void initViews()
    {
        setInitialScreen();
    }

    private void initListener()
    {
    }

    private void setInitialScreen()
    {
    }
    /**
     * Returns true as soon as any check shows the fragment is not attached, not on screen or on
     * its way out.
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

/*
 * Supplies the home screen's pager with its fragments. Positions 0 to 2 map to three fixed
 * fragment classes and any other position to a blank one; the page count is fixed when the adapter
 * is built. The adapter also keeps weak references to the fragments the pager currently holds,
 * keyed by position. Entries are added in instantiateItem and removed in destroyItem, so
 * getFragment returns a live page or null.
 */
package com.dalmeza.appointment.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalmeza.appointment.fragment.Fragment_Appointment_Diary;
import com.dalmeza.appointment.fragment.Fragment_Appointment_Schedule;
import com.dalmeza.appointment.fragment.Fragment_Blank;
import com.dalmeza.appointment.fragment.Fragment_Todays_Appointment;

import java.lang.ref.WeakReference;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();

    public HomePagerAdapter(FragmentManager fm, int numOfTabs) {

        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {

            case 0:
                return new Fragment_Todays_Appointment();
            case 1:
                return new Fragment_Appointment_Diary();
            case 2:
                return new Fragment_Appointment_Schedule();
            default:
                return new Fragment_Blank();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }


    // Keeps a weak reference to each live fragment so it can be looked up by position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment restored from saved state instead of one from getItem, so
        // recording it here covers both cases.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before super.destroyItem runs, so getFragment stops returning a
        // page once the pager releases it.
        instantiatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public Fragment getFragment(int position) {
        // Returns null when the position was never created, has been destroyed, or its fragment
        // has been garbage-collected.
        final WeakReference<Fragment> wr = instantiatedFragments.get(position);
        if (wr != null) {
            return wr.get();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same fixed title.
        String title = "my Slid tab";

        return title;
    }

}

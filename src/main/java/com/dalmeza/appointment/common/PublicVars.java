/*
 * Mutable static fields shared across the app; authToken starts empty, the others null or zero.
 */
package com.dalmeza.appointment.common;

import android.location.Location;

public class PublicVars {

    public static String authToken = "";
    public static Location mCurrLocation;
    public static Location mPrevLocation;
    public static int yy, mm, dd;
    public static PublicEnum.SearchType searchType;
}

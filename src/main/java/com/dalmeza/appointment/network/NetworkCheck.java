/*
 * Static helpers for checking connectivity, taking a one-off device location through GpsTracker
 * into PublicVars.mCurrLocation, and measuring the great-circle distance between two coordinates.
 * The location helpers first require an active network, then build a GpsTracker, check its
 * providers, read its fix and unregister it right away. The distance helpers parse destination
 * strings and share one private formula. Only isBothNetworkConnected is an instance method, and it
 * keeps its lookups in the instance fields.
 */
package com.dalmeza.appointment.network;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalmeza.appointment.common.PublicVars;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

public class NetworkCheck
{
    private static final String LOG_TAG = "NetworkCheck";
    /**
     * These are written only by isBothNetworkConnected and keep the last lookup's results.
     */
    NetworkInfo wifiInfo, mobileInfo;
    ConnectivityManager connectivityManager;


    //Check network availability
    public static Boolean isNetworkConnected(Context context)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo cmInfo = cm.getActiveNetworkInfo();
            // Reports a connection only when an active network exists and is both available and
            // connected. Any failure in the lookup also gives false.
            if ((cmInfo == null) || !cmInfo.isAvailable() || !cmInfo.isConnected())
            {
                return false;
            }
        }
        catch (Exception es)
        {
            es.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a network is up, a provider is enabled and a fix was found. In the
     * other cases it shows a dialog and returns false: the location-settings prompt when no
     * provider is on, or the network error message when offline.
     */
    public static boolean checkNetworkGetCurrentLocationwithSettingAlert(Context context)
    {
        if (NetworkCheck.isNetworkConnected(context))
        {
            // A new tracker is made on each call. canGetLocation() must run before getLocation(),
            // because the constructor's own read does nothing.
            GpsTracker gpsTracker = new GpsTracker(context);
            // check if GPS or network location is enabled
            if (gpsTracker.canGetLocation())
            {
                gpsTracker.getLocation();
                // This is stored even when null, which clears any earlier shared location. The
                // listener is removed right after, so no fresh update is awaited and the value is
                // the last known fix these calls read.
                PublicVars.mCurrLocation = gpsTracker.getCurrLocation();
                gpsTracker.stopUsingGPS();
                if (PublicVars.mCurrLocation != null)
                {
                    Logger.StaticLogger.dispLog(LOG_TAG, "Current location =" + PublicVars.mCurrLocation.getLatitude() + ", " + PublicVars.mCurrLocation.getLongitude());
                    return true;
                }
                else
                {
                    Logger.StaticLogger.dispLog(LOG_TAG, "Current location = null");
                    return false;
                }
            }
            else
            {
                gpsTracker.showSettingsAlert();
            }
        }
        else
        {
            MyCustom_AlertDialog dialog = new MyCustom_AlertDialog();
            dialog.networkErrorMsg(context, false);
        }
        return false;
    }

    /**
     * Performs the same steps as the alert variant but never shows a dialog. Offline, no provider
     * or no fix all give false silently.
     */
    public static boolean checkNetworkGetCurrentLocation(Context context)
    {
        if (NetworkCheck.isNetworkConnected(context))
        {
            GpsTracker gpsTracker = new GpsTracker(context);
            // check if GPS or network location is enabled
            if (gpsTracker.canGetLocation())
            {
                gpsTracker.getLocation();
                PublicVars.mCurrLocation = gpsTracker.getCurrLocation();
                gpsTracker.stopUsingGPS();
                if (PublicVars.mCurrLocation != null)
                {
                    Logger.StaticLogger.dispLog(LOG_TAG, "Current location =" + PublicVars.mCurrLocation.getLatitude() + ", " + PublicVars.mCurrLocation.getLongitude());
                    return true;
                }
                else
                {
                    Logger.StaticLogger.dispLog(LOG_TAG, "Current location = null");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Wi-Fi is checked first and mobile only if Wi-Fi is not connected. A null info for either
     * type throws inside the try and ends as false.
     */
    public Boolean isBothNetworkConnected(Context context)
    {
        try
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo.isConnected())
            {
                return true;
            }
            else if (mobileInfo.isConnected())
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            Logger.StaticLogger.dispLog(LOG_TAG, ex.toString());
        }
        return false;
    }

    /**
     * Only NumberFormatException is caught, so bad coordinate text gives 0 while a null location
     * or a null string still throws. A result of 0 therefore also covers parse failures.
     */
    public static double calculateDistance(Location srcLocation, String destLat, String destLong)
    {
        double distance = 0;
        try
        {
            double latitudeDest = Double.parseDouble(destLat);
            double longitudeDest = Double.parseDouble(destLong);

            double latitudeSrc = srcLocation.getLatitude();
            double longitudeSrc = srcLocation.getLongitude();
            distance = CalculationByDistance(latitudeSrc, longitudeSrc, latitudeDest, longitudeDest);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }
        return distance;
    }

    /**
     * The same as the Location overload, but it takes the source coordinates directly.
     */
    public static double calculateDistance(double latitudeSrc,double longitudeSrc, String destLat, String destLong)
    {
        double distance = 0;
        try
        {
            double latitudeDest = Double.parseDouble(destLat);
            double longitudeDest = Double.parseDouble(destLong);

            distance = CalculationByDistance(latitudeSrc, longitudeSrc, latitudeDest, longitudeDest);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }
        return distance;
    }

    // Haversine distance in Km
    private static double CalculationByDistance(double lat1, double lng1, double lat2, double lng2)
    {
        // Multiplying by the mean earth radius turns the central angle into kilometres.
        int Radius = 6371;// radius of earth in Km
        double dLat;
        double dLng;
        double a;
        double c;
        double d;
        try
        {
            dLat = toRadians(lat2 - lat1);
            dLng = toRadians(lng2 - lng1);
            // Worked example from (0, 0) to (0, 1): dLng is 0.0174533 rad, a is sin²(0.0087266),
            // about 7.615e-5, c comes to about 0.0174533, and d is 6371 × 0.0174533, about 111.19
            // km.
            a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2));
            // atan2 of √a and √(1−a) gives the half-angle without the domain limits of asin, even
            // when rounding pushes a slightly out of range.
            c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            d = Radius * c;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }
        return d;
    }

    /**
     * Converts degrees to radians the same way as Math.toRadians. For example, 180 becomes π.
     */
    private static double toRadians(double degrees)
    {
        return degrees * (Math.PI / 180);
    }
}

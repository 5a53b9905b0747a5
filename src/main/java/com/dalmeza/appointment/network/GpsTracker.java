/*
 * Finds the device's position from Android's location providers and can ask the user to turn
 * location on. A caller builds it with a Context, calls canGetLocation() to read which providers
 * are enabled and register this object for updates, then calls getLocation() or the getters to
 * read a fix, and finally stopUsingGPS() to unregister. The flags, the LocationManager and the
 * current Location are shared fields. getGPSStatus fills the flags and the manager, the two
 * set...Listener methods and onLocationChanged overwrite the location, and the latitude and
 * longitude getters copy from it. When both providers are on, the network provider is used instead
 * of GPS.
 */
package com.dalmeza.appointment.network;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.utils.Logger;

/**
 * Although it extends Service, callers create it with new and a Context, and all system lookups go
 * through that Context.
 */
public class GpsTracker extends Service implements LocationListener
{
    /**
     * Evaluates to "GpsTracker", which is the tag on every log line from this class.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for whether a location provider is enabled
    boolean canGetLocation = false;

    /**
     * The most recent fix. It is null until a last-known read or an update returns one, and a null
     * last-known read overwrites an earlier fix.
     */
    Location location; // location
    /**
     * The latitude and longitude getters return these starting values until a non-null location
     * has been seen.
     */
    double latitude = 28.61421; // latitude
    double longitude = 77.20161; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

    // Declaring a Location Manager
    protected LocationManager locationManager;
    int REQUEST_LOCATION = 100;

    /**
     * At construction canGetLocation is still false, so this getLocation call returns null without
     * touching any provider. A real read needs canGetLocation() first.
     */
    public GpsTracker(Context context)
    {
        this.mContext = context;
        getLocation();
    }

    /**
     * Refreshes the provider flags on every call rather than trusting earlier values. As a side
     * effect it registers this listener with the preferred provider.
     */
    public boolean canGetLocation()
    {
        getGPSStatus();
        return this.canGetLocation;
    }

    /**
     * Relies on getGPSStatus having run, because it needs the flags and locationManager. If
     * canGetLocation is false, it returns the current location unchanged.
     */
    public Location getLocation()
    {
        try
        {
            if (canGetLocation)
            {
                // The same preference as getGPSStatus: network first, GPS only when network is
                // off. This repeats the registration and reads a fresh last-known value.
                if (isNetworkEnabled)
                {
                    setNetworkProviderLocationListener();
                }
                else if (isGPSEnabled)
                {
                    setGPSProviderLocationListener();
                }

                if (location != null)
                {
                    Logger.StaticLogger.dispLog(LOG_TAG, "Location Found");
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                else
                {
                    Logger.StaticLogger.dispLog(LOG_TAG, "GPS and Network could not set location");
                    // Fall back to the last location known to the passive provider
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    // The passive provider reports fixes that other apps' requests produced, so a
                    // position can appear even when neither active provider has a cached one.
                    if (locationManager != null)
                    {
                        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location != null)
                        {
                            Logger.StaticLogger.dispLog(LOG_TAG, "Read Passive Location");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any provider failure, such as a missing permission, is only printed, and the method
            // still returns whatever location holds.
            e.printStackTrace();
        }
        return location;
    }

    /**
     * The flags are cleared first so that a provider turned off since the last call is not still
     * reported as enabled.
     */
    private void getGPSStatus()
    {
        // getting GPS status
        isGPSEnabled = false;
        isNetworkEnabled = false;
        canGetLocation = false;

        // LOCATION_SERVICE is the Context constant that Service inherits. The manager is fetched
        // again on each call and stored for the other methods.
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // canGetLocation becomes true when at least one of the two providers is enabled. Example:
        // GPS off and network on gives true, and the listener is registered on the network
        // provider.
        if (!isGPSEnabled && !isNetworkEnabled)
        {
            // no network provider is enabled
            canGetLocation = false;
            Logger.StaticLogger.dispLog(LOG_TAG, "GPS and Network not enabled");
        }
        else
        {
            if (isNetworkEnabled)
            {
                setNetworkProviderLocationListener();
            }
            else if (isGPSEnabled)
            {
                setGPSProviderLocationListener();
            }
            this.canGetLocation = true;
            Logger.StaticLogger.dispLog(LOG_TAG, "GPS and Network enabled");
        }
    }

    /**
     * Registers for network updates limited to at most one per second and at least 10 m of
     * movement, then reads the provider's cached fix at once. The cached fix can be null.
     */
    private void setNetworkProviderLocationListener()
    {
        if (isNetworkEnabled)
        {
            Logger.StaticLogger.dispLog(LOG_TAG, "Network enabled");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (locationManager != null)
            {
                Logger.StaticLogger.dispLog(LOG_TAG, "Network Provider Location manager Found");
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    /**
     * Works like the network variant but on the GPS provider. A null cached fix replaces any
     * earlier location.
     */
    private void setGPSProviderLocationListener()
    {
        if (isGPSEnabled)
        {
            Logger.StaticLogger.dispLog(LOG_TAG, "GPS enabled");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (locationManager != null)
            {
                Logger.StaticLogger.dispLog(LOG_TAG, "GPS Location Manager Found");
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    /**
     * Unlike getLocation, this reads the field only and queries no provider.
     */
    public Location getCurrLocation()
    {
        return location;
    }

    /**
     * Function to get latitude
     */
    public double getLatitude()
    {
        // Copies from location when one exists, so a later null location leaves the last copied
        // value in place.
        if (location != null)
        {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude()
    {
        if (location != null)
        {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS()
    {
        // The null check allows a call before canGetLocation() ever created the manager. This
        // removes every registration that used this listener.
        if (locationManager != null)
        {
            locationManager.removeUpdates(GpsTracker.this);
        }
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will
     * launch Settings Options
     */
    public void showSettingsAlert()
    {
        // Builds a yes/no prompt from the shared custom alert layout. The single OK button is
        // hidden and the yes/no row is shown.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText("GPS is not enabled. Do you want to go to settings menu?");
        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        buttonOk.setVisibility(View.GONE);
        LinearLayout linearLayoutYesNo = (LinearLayout) dialog.findViewById(R.id.linearLayoutYesNo);
        linearLayoutYesNo.setVisibility(View.VISIBLE);
        Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
        buttonYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // Yes opens the system location-source settings, and No only dismisses. Neither
                // button re-checks the providers, so the caller must call canGetLocation() again
                // afterwards.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding returns no interface, because this object is only used directly.
        return null;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Fixes delivered by the registered provider replace the cached location, and the getters
        // pick them up.
        this.location = location;
        Logger.StaticLogger.dispLog(LOG_TAG, "Location Changed");
    }

    /**
     * Provider on/off changes are not tracked here. The flags change only when canGetLocation() is
     * called again.
     */
    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onDestroy()
    {
        Logger.StaticLogger.dispLog(LOG_TAG, "Destroyed");
        super.onDestroy();
    }
}

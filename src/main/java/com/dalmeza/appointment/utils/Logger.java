package com.dalmeza.appointment.utils;

import android.util.Log;

import com.dalmeza.appointment.common.PublicConstants;

/**
 * Debug logging that is switched on and off in one place, PublicConstants.SET_LOG.
 */
public class Logger {

    public static class StaticLogger {

        public static void dispLog(String tag, String msg) {
            if (PublicConstants.SET_LOG) {
                // Log.d throws on a null message, and callers pass raw responses that may be null.
                Log.d(tag, String.valueOf(msg));
            }
        }
    }
}

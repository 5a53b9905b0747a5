package com.dalmeza.appointment.utils;

import java.util.regex.Pattern;

/**
 * Checks on text typed into the forms. Callers pass trimmed text; null is never valid.
 */
public class ValidationUtil {

    private static final Pattern EMAIL_ADDRESS = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Letters and spaces, so a full name such as "Ann Lee" passes; digits and signs do not.
     */
    private static final Pattern ALPHABETS = Pattern.compile("^[\\p{L} ]+$");
    /**
     * 10 to 13 digits with an optional leading "+"; also used for landline numbers.
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^\\+?[0-9]{10,13}$");
    /**
     * At most 9 digits, so whatever passes can be read by Integer.parseInt.
     */
    private static final Pattern INTEGER = Pattern.compile("^-?[0-9]{1,9}$");

    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidAlphabets(String text) {
        return text != null && ALPHABETS.matcher(text).matches();
    }

    public static boolean isValidMobileNumber(String number) {
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }

    public static boolean isInteger(String text) {
        return text != null && INTEGER.matcher(text).matches();
    }
}

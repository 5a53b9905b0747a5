/*
 * Date and time helpers built on SimpleDateFormat with Locale.US, creating a new formatter on
 * every call. Instance methods give the current date or time as strings, reformat strings between
 * patterns, and count day, month or year differences between dd-MM-yyyy strings. Static methods
 * parse strings with a given pattern to check or compare them. The checks print and catch
 * ParseException and return false; the formatters return their input unchanged on failure, and the
 * difference methods return null.
 */
package com.dalmeza.appointment.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyDateUtil {
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Builds a "yyyy-M-d" string for today and parses it with "yyyy-MM-dd", which also accepts
     * one-digit fields. It then formats the date in the LONG style of the default locale, and
     * returns "" if anything fails.
     */
    public String getCurrDate() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;
        int day = calendar.get(Calendar.DATE);
        String uiDateFormat = "";
        String date = "" + year + "-" + month + "-" + day;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date newDate = null;
        try {
            newDate = simpleDateFormat.parse(date);
            DateFormat outdf = DateFormat.getDateInstance(DateFormat.LONG);
            uiDateFormat = outdf.format(newDate);
        } catch (Exception e) {
            System.out.println("error fetched -" + e.toString());
            e.printStackTrace();
        }

        return uiDateFormat;
    }

    /**
     * A null timeZone leaves the formatter on the default zone.
     */
    public String getCurrDateTime(String inputDateFormatStyle, String timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputDateFormatStyle, Locale.US);
        Calendar cal = Calendar.getInstance(Locale.US);
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return simpleDateFormat.format(cal.getTime());

    }

    public  String convertLocalDateTimeToUTC(){
        Date date=new Date();
        // Z in UTC prints "+0000", so output looks like "yyyyMMddTHH:mm:ss.+0000".
        DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.Z", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    public String getCurrentTime() {
        String currentTime = "";
        Calendar calendar = Calendar.getInstance(Locale.US);
        // HOUR is 0–11, so 0 is shown as 12; minutes are padded, e.g. "12:05 PM".
        int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        int amPm = calendar.get(Calendar.AM_PM);
        String amPmText = "";
        if (amPm == Calendar.PM) {
            amPmText = "PM";

        } else {
            amPmText = "AM";
        }

        currentTime = String.valueOf(hour) + ":" + String.format(Locale.US, "%02d", minutes) + " " + amPmText;
        return currentTime;
    }


    /**
     * True when the string parses with the pattern; null or empty gives false. parse(String) may
     * stop before the end, so text after a valid value still passes.
     */
    public static Boolean isValidDate(String dateAsStr, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        if (dateAsStr != null && !dateAsStr.isEmpty()) {
            try {
                format.parse(dateAsStr);
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when secondDate is equal to or earlier than firstDate; false when either fails to
     * parse.
     */
    public static boolean validTodayAndNextDate(String firstDate, String secondDate, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        Date firstD = null;
        Date secondD = null;
        try {
            firstD = format.parse(firstDate);
            secondD = format.parse(secondDate);
            if (secondD.equals(firstD)) {
                return true;
            }
            return !secondD.after(firstD);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compared with the current instant, so with "dd-MM-yyyy" today parses to midnight, which has
     * already passed; today gives false and only later days give true.
     */
    public static boolean validNextDate(String dateAsStr, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        Date dateNow = new Date();
        Date date;
        try {
            date = format.parse(dateAsStr);
            if (dateNow.after(date)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * The reverse of validNextDate: with a date-only pattern, today parses to midnight and passes,
     * while any later day fails.
     */
    public static boolean validateNotFutureDate(String dateAsStr, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        Date dateNow = new Date();
        Date date;
        try {
            date = format.parse(dateAsStr);
            if (dateNow.before(date)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * True only when secondTime is strictly after firstTime, so "09:00" to "09:00" gives false.
     */
    public static boolean validateTimeSchedule(String firstTime, String secondTime, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        Date timeFroms;
        Date timeTos;
        try {
            timeFroms = format.parse(firstTime);
            timeTos = format.parse(secondTime);
            if (timeTos.before(timeFroms)) {
                return false;
            }
            if (timeTos.equals(timeFroms)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * On any failure the input string comes back unchanged.
     */
    public String formatDateTime(String dateTime, String inputDateFormat, String outputDateFormat) {
        DateFormat fromFormat = new SimpleDateFormat(inputDateFormat, Locale.US);
        Date date = null;
        try {
            date = fromFormat.parse(dateTime);
            fromFormat = new SimpleDateFormat(outputDateFormat, Locale.US);
            dateTime = fromFormat.format(date);
        } catch (Exception e) {
            System.out.println("error fetched -" + e.toString());
            e.printStackTrace();
        }
        return dateTime;
    }


    /**
     * Parsing and formatting both use the given zone, so only the pattern changes, not the clock
     * time; a null zone means the default zone for both.
     */
    public String formatDateTime(String dateTime, String inputDateFormat, String outputDateFormat, String timezone) {
        DateFormat fromFormat = new SimpleDateFormat(inputDateFormat, Locale.US);
        if (timezone != null)
            fromFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        Date date = null;
        try {
            date = fromFormat.parse(dateTime);
            fromFormat = new SimpleDateFormat(outputDateFormat, Locale.US);
            if (timezone != null)
                fromFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            dateTime = fromFormat.format(date);
        } catch (Exception e) {
            System.out.println("error fetched -" + e.toString());
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Whole days are the millisecond difference rounded to days, so a 23- or 25-hour day across a
     * DST shift still counts as one. The result is negative when endDate is earlier, and null on a
     * parse failure.
     */
    public String getDiffDays(String startDate, String endDate, String timeZone) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        if (timeZone != null)
            myFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date parsedStartDate = null;
        Date parsedEndDate = null;
        try {
            parsedStartDate = myFormat.parse(startDate);
            parsedEndDate = myFormat.parse(endDate);
            System.out.println(parsedStartDate);
            System.out.println(parsedEndDate);
            // Long division first cuts the milliseconds to whole hours; dividing by 24.0 then
            // gives a fraction to round, so 720 hours gives 30.
            return Long.toString(Math.round((parsedEndDate.getTime() - parsedStartDate.getTime()) / 1000 / 60 / 60 / 24.0));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return null;
    }

    public String getDiffYears(String startDate, String endDate, String timeZone) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        if (timeZone != null)
            myFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date parsedStartDate = null;
        Date parsedEndDate = null;
        try {
            parsedStartDate = myFormat.parse(startDate);
            parsedEndDate = myFormat.parse(endDate);
            System.out.println(parsedStartDate);
            System.out.println(parsedEndDate);
            // The calendars read the dates back in the zone they were parsed in.
            Calendar startCal = getCalendar(parsedStartDate);
            Calendar endCal = getCalendar(parsedEndDate);
            startCal.setTimeZone(myFormat.getTimeZone());
            endCal.setTimeZone(myFormat.getTimeZone());
            // Only the year fields count, so the last day of one year to the first day of the next
            // gives 1.
            return Integer.toString(endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return null;
    }

    public String getDiffMonths(String startDate, String endDate, String timeZone) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        if (timeZone != null)
            myFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date parsedStartDate = null;
        Date parsedEndDate = null;
        try {
            parsedStartDate = myFormat.parse(startDate);
            parsedEndDate = myFormat.parse(endDate);
            System.out.println(parsedStartDate);
            System.out.println(parsedEndDate);
            Calendar startCal = getCalendar(parsedStartDate);
            Calendar endCal = getCalendar(parsedEndDate);
            startCal.setTimeZone(myFormat.getTimeZone());
            endCal.setTimeZone(myFormat.getTimeZone());
            // Twelve times the year difference plus the month difference, ignoring days; day 31 of
            // month 1 to day 1 of month 3 in the same year gives 2.
            return Integer.toString(12 * (endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) + (endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH)));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * The calendar uses the default zone; callers that need another zone set it afterwards.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }
}

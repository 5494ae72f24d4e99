/*
 * Static helpers for the app: they save notification models as one JSON array in private
 * SharedPreferences and read them back, format countdowns and clock times, decide whether a
 * notification is due now, start or restart two background services, show and hide a
 * LoadingDialog, and record the server time. saveServerTime stores a parsed date in the shared
 * BAStorageModel, and getSecondsSinceMidnight reads that same date. The countdown formatter
 * therefore depends on saveServerTime having run first. storeNotifications and
 * restoreNotifications share one preference key and round-trip each model through toJSON and the
 * JSONObject constructor of BANotificationModel.
 */
package com.renberen.ontime.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.services.BAWearableListenerService;
import com.renberen.ontime.services.DepartureUpdateService;
import com.renberen.ontime.views.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * Log tag used when a server time string fails to parse.
     */
    private static final String L_TAG = "BA_HELPER";

    /**
     * Name of the private preferences file that holds the notification JSON.
     */
    public static final String PREFS_NAME = "BusArrivalPrefs";

    // preferences names
    private static final String PREF_NOTIFICATION_JSON = "note_json";


    /**
     * Store list of notifications in Shared preferences
     * @param notifications list of notifications to store
     * @param context application Context
     */
    public static void storeNotifications(Context context, List<BANotificationModel> notifications){
        // The list is iterated directly, so a null list throws NullPointerException instead of
        // storing an empty array.
        JSONArray notificationArr = notificationsToJSON(notifications);

        // Store JSON for existing notifications
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_NOTIFICATION_JSON, notificationArr.toString());
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a restore right after this in the same process sees the new array.
        editor.apply();
    }

    /**
     * Restore list of notifications from Shared preferences
     * @param context application Context
     * @return restored list of notifications. Can be null.
     */
    public static List<BANotificationModel> restoreNotifications(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The "[]" default turns a missing key into an empty list, so null comes back only when
        // the stored text is not a valid JSON array.
        List<BANotificationModel> list = null;

        try {
            JSONArray notifications = new JSONArray(settings.getString(PREF_NOTIFICATION_JSON, "[]"));
            list = JSONToNotifications(notifications);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Serialises each model with its own toJSON, keeping list order.
     */
    private static JSONArray notificationsToJSON(List<BANotificationModel> list){
        JSONArray array = new JSONArray();

        for(BANotificationModel note : list) {
            array.put(note.toJSON());
        }
        return array;
    }

    /**
     * Rebuilds models in array order; any element that throws JSONException, either in
     * getJSONObject or in the model constructor, is printed and skipped, so the result can be
     * shorter than the array.
     */
    private static List<BANotificationModel> JSONToNotifications(JSONArray arr){
        List<BANotificationModel> list = new ArrayList<>();

        for(int i = 0; i < arr.length(); i++) {
            JSONObject obj = null;
            try {
                obj = arr.getJSONObject(i);
                list.add(new BANotificationModel(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Returns whole seconds between the stored server time and the midnight computed from it in
     * the Europe/Tallinn zone; if that midnight is 14h 30m 5s earlier, the result is 52205.
     */
    public static long getSecondsSinceMidnight(){
        Calendar c = Calendar.getInstance();
        long now = BAStorageModel.getSharedInstance().getServerTime().getTime();
        Date serverTime = BAStorageModel.getSharedInstance().getServerTime();

        c.setTime(serverTime);
        c.setTimeZone(TimeZone.getTimeZone("Europe/Tallinn"));
        // Only the time-of-day fields are zeroed, so the calendar keeps the date and moves to the
        // start of that day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Integer division drops leftover milliseconds, so 52205.9 seconds counts as 52205.
        return (now - c.getTimeInMillis()) / 1000;
    }

    /**
     * Takes a target time as a decimal string of seconds since midnight, on the same scale as
     * getSecondsSinceMidnight; non-numeric text throws NumberFormatException from parseLong.
     */
    public static String getExpectedTimeInHoursMinutesSeconds(String expectedTimeInSeconds)
    {

        long now = getSecondsSinceMidnight();
        long exp = Long.parseLong(expectedTimeInSeconds);
        // Example: a target of 54000 with now at 52205 leaves 1795 seconds, which becomes 0 hours,
        // 29 minutes and 55 seconds, so the result is "29m 55s".
        long timeInSeconds = exp - now;
        int hours, minutes, seconds;
        String ret;

        // Each step removes the whole units already counted; 3725 seconds gives 1 hour, then 2
        // minutes, then 5 seconds. A past target makes the parts negative, so -65 gives "-1m -5s".
        hours = (int)timeInSeconds / 3600;

        timeInSeconds = timeInSeconds - (hours * 3600);
        minutes = (int)timeInSeconds / 60;

        timeInSeconds = timeInSeconds - (minutes * 60);
        seconds = (int)timeInSeconds;


        // The hour part is omitted only when it is exactly zero.
        if (hours == 0) {
            ret = minutes + "m " + seconds + "s";
        } else {
            ret = hours + "h " + minutes + "m " + seconds + "s";
        }

        return ret;
    }

    /**
     * Get time from hour and minute encoded in String
     * @param hour Hour
     * @param minute Minute
     * @param use24Format  - if time should be shown in 24h format
     * @return full time string in format -> 20:15 or 08:10 AM
     */
    public static String timeToString(int hour, int minute, boolean use24Format){

        int h = hour;
        String hourString;
        String minString;
        String ret;

        // Only hours above 12 are shifted, so 12 stays "12" and 0 stays "00" in 12-hour mode.
        if (!use24Format && hour > 12)
            h = hour - 12;

        // Single digits get a leading zero, so 8 becomes "08" and 5 minutes becomes "05".
        if (h > 9)
            hourString = h + "";
        else
            hourString = "0" + h;

        if (minute > 9)
            minString = minute + "";
        else
            minString = "0" + minute;

        if(use24Format)
            ret = hourString + ":" + minString;
        else
            ret = hourString + ":" + minString + (hour < 12 ? " AM" : " PM");

        return ret;
    }

    /**
     * Get minutes string from current time value
     * @param min counter for minutes
     * @return minutes string
     */
    public static String minutesToString(int min){
        // min is a zero-based count of 15-minute steps: 0 gives "15 min", 4 gives 75 minutes,
        // which is "1h 15 min". isValidNotification builds its time window with the same (duration
        // + 1) * 15 formula.
        int totalMin = (min + 1) * 15;
        int hours = totalMin / 60;
        int minutes = totalMin % 60;
        String ret;

        if(hours == 0)
            ret = minutes + " min";
        else
            ret = hours + "h " + minutes + " min";

        return ret;
    }


    /**
     * Check if current notification is valid according to current time and selected repetitions
     * @param notification Notification to check
     * @return true if notification is valid and should be shown
     */
    public static boolean isValidNotification(BANotificationModel notification){

        Calendar nowTime, fromTime, toTime, tempTime;
        SimpleDateFormat sdf;
        boolean result = false;

        // A switched-off notification is never valid.
        if(notification.isOn()) {

            try {
                nowTime = Calendar.getInstance();
                fromTime = Calendar.getInstance();
                toTime = Calendar.getInstance();
            } catch (Exception e) {
                nowTime = Calendar.getInstance();
                fromTime = Calendar.getInstance();
                toTime = Calendar.getInstance();
            }

            // The temporary dismiss time is stored as text in the pattern below with English
            // names. While the current time is still before it, the notification stays hidden.
            // After that moment passes, the dismiss is cleared on the passed model, and the caller
            // has to store the model to keep that change. If parsing fails, tempTime keeps the
            // current time it was created with.
            if(notification.getTempDismiss() != null && !notification.getTempDismiss().equals("")){
                tempTime = Calendar.getInstance();
                sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

                try {
                    tempTime.setTime(sdf.parse(notification.getTempDismiss()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(fromTime.before(tempTime))
                    return false;
                else
                    notification.setTempDismiss(null);
            }

            // fromTime keeps the current seconds and milliseconds, so at the start minute it
            // almost equals now; the one-second nudge makes now strictly after it.
            nowTime.add(Calendar.SECOND, 1);

            // Only the hour and minute are replaced, so the window lies on today's date, unless it
            // reaches past midnight and began yesterday (see below).
            fromTime.set(Calendar.HOUR_OF_DAY, notification.getHour());
            fromTime.set(Calendar.MINUTE, notification.getMinute());

            toTime.set(Calendar.HOUR_OF_DAY, notification.getHour());
            // A lenient Calendar carries extra minutes into the hour: 8:50 with duration 1 gives
            // minute 80, which is 9:20; past midnight the end rolls into the next day.
            toTime.set(Calendar.MINUTE, notification.getMinute() + ((notification.getDuration() + 1) * 15));

            // Before today's start of a window that reaches past midnight, yesterday's window may
            // still be open, and its day is the one that must be a repeat day.
            if (nowTime.before(fromTime) && toTime.get(Calendar.DAY_OF_YEAR) != fromTime.get(Calendar.DAY_OF_YEAR)) {
                fromTime.add(Calendar.DAY_OF_MONTH, -1);
                toTime.add(Calendar.DAY_OF_MONTH, -1);
            }

            // Both window ends are exclusive.
            if (nowTime.after(fromTime) && nowTime.before(toTime)){
                // The stop needs a non-null SiriId. Today's weekday must then be a selected repeat
                // day, or the notification must have no repetition at all.
                if(notification.getStop().getSiriId() != null &&
                        (notification.isRepeating(fromTime.get(Calendar.DAY_OF_WEEK)) ||
                                !notification.isRepeating())) {
                    result = true;
                }
            }

        }
        return result;
    }

    /**
     * Starts the departure service only if it is not running yet, but always sends a start to the
     * wearable service; a start to a running service only delivers another start command.
     */
    public static void startServices(Context context){
        // Start update service
        Helper.startDepartureService(context);

        // Start wearable end service
        Intent wearableIntent = new Intent(context, BAWearableListenerService.class);
        context.startService(wearableIntent);
    }


    public static void startDepartureService(Context context){
        if(!isServiceRunning(DepartureUpdateService.class, context)) {
            Intent intent = new Intent(context, DepartureUpdateService.class);
            context.stopService(intent);
            context.startService(intent);
        }
    }

    /**
     * Unlike startDepartureService, this stops the departure service unconditionally before
     * starting it, so a running instance is replaced.
     */
    public static void restartServices(Context context){

        // Restart update service
        Intent intent = new Intent(context, DepartureUpdateService.class);
        context.stopService(intent);
        context.startService(intent);

        // Start wearable end service
        Intent wearableIntent = new Intent(context, BAWearableListenerService.class);
        context.startService(wearableIntent);
    }

    /**
     * Matches by fully qualified class name against the services that ActivityManager reports as
     * running.
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start global loading dialog in given context by default with tint view
     * @param context - dialog context
     * @param fullScreen  - whether loading dialog should display fullscreen or under action bar
     * @return loading dialog instance
     */
    public static LoadingDialog startLoadingDialog(Context context, boolean fullScreen) {
        // Shortcut that always asks for the background tint.
        return startLoadingDialog(context, true, fullScreen);
    }

    /**
     * Start global loading dialog in given context with parameter controlled tint view and full screen
     * @param context - dialog context
     * @param tinted  - whether loading dialog should have a background tint
     * @param fullscreen  - whether loading dialog should display fullscreen or under action bar
     * @return loading dialog instance
     */
    public static LoadingDialog startLoadingDialog(Context context, boolean tinted, boolean fullscreen) {
        LoadingDialog loadingDialog;
        // A null context gives a null dialog, which stopLoadingDialog accepts.
        if (context == null) {
            return null;
        } else {
            loadingDialog = new LoadingDialog(context, fullscreen);
            // The flag must be set before show, because LoadingDialog reads it in onCreate, which
            // runs on the first show; when tinted is false the field keeps its default of false.
            if (tinted) {
                loadingDialog.setTinted(tinted);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        return loadingDialog;
    }

    /**
     * Stops global loading dialog instance if it's showing
     * @param loadingDialog - LoadingDialog instance to stop
     */
    public static void stopLoadingDialog(LoadingDialog loadingDialog) {
        // A dismiss that throws IllegalArgumentException is logged instead of propagating.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e("", e.getMessage());
        }
    }


    /**
     * Parses with English day and month names and a zone name, with GMT set on the formatter. If
     * parsing fails, the error is logged and the previously stored server time stays unchanged.
     */
    public static void saveServerTime(String time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            BAStorageModel.getSharedInstance().setServerTime(dateFormat.parse(time));
        } catch (ParseException e) {
            Log.e(L_TAG, e.getMessage());
        }
    }


    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so at 480 dpi the factor is 3 and 16 dp becomes 48 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

}

/*
 * Checks Helper's time arithmetic: time and duration text, and countdowns measured from the last
 * server date saved. It also checks which alarms count as valid now, given their on flag, SiriID,
 * repeat days, duration window, a window that reaches past midnight and a temporary dismissal. The
 * window tests build their alarms relative to the current clock, so they hold at any time of day.
 */
package com.renberen.ontime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.StopModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void timesAreWrittenIn24HourOrAmPmForm() {
        assertEquals("08:05", Helper.timeToString(8, 5, true));
        assertEquals("20:15", Helper.timeToString(20, 15, true));
        // In AM/PM form 20:10 becomes 08:10 PM, noon stays 12 PM, and the hour after midnight is
        // written as 00, not 12.
        assertEquals("08:10 PM", Helper.timeToString(20, 10, false));
        assertEquals("12:00 PM", Helper.timeToString(12, 0, false));
        assertEquals("00:30 AM", Helper.timeToString(0, 30, false));
    }

    @Test
    public void durationStepsAreQuarterHours() {
        // Step n stands for (n + 1) × 15 minutes: step 0 is 15 min, step 3 is 60 and step 4 is 75,
        // written "1h 15 min".
        assertEquals("15 min", Helper.minutesToString(0));
        assertEquals("1h 0 min", Helper.minutesToString(3));
        assertEquals("1h 15 min", Helper.minutesToString(4));
    }

    @Test
    public void countdownsAreCountedFromTheServersDateInTallinn() {
        // 12:30:05 GMT is 14:30:05 in Tallinn in winter
        Helper.saveServerTime("Fri, 18 Dec 2026 12:30:05 GMT");
        // 14:30:05 is 14 × 3600 + 30 × 60 + 5 = 52205 seconds since midnight. Each countdown is
        // its argument minus this value: 54000 gives 1795 s (29m 55s), 55930 gives 3725 s, and
        // 52140 gives -65 s, with both parts negative.
        assertEquals(52205, Helper.getSecondsSinceMidnight());
        assertEquals("29m 55s", Helper.getExpectedTimeInHoursMinutesSeconds("54000"));
        assertEquals("1h 2m 5s", Helper.getExpectedTimeInHoursMinutesSeconds("55930"));
        assertEquals("-1m -5s", Helper.getExpectedTimeInHoursMinutesSeconds("52140"));
        // A date that does not parse leaves the last one
        Helper.saveServerTime("soon");
        assertEquals(52205, Helper.getSecondsSinceMidnight());
    }

    private static BANotificationModel alarmMinutesAgo(int minutes) {
        // Builds an alarm at the wall-clock time the given number of minutes ago, with only a
        // SiriID on its stop; negative minutes put the alarm in the future.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -minutes);
        StopModel stop = new StopModel();
        stop.setSiriId("1101");
        BANotificationModel alarm = new BANotificationModel();
        alarm.setHour(start.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(start.get(Calendar.MINUTE));
        alarm.setStop(stop);
        return alarm;
    }

    @Test
    public void anAlarmIsValidInsideItsWindowOnItsDays() {
        // The default duration 1 gives a window of 30 minutes from the alarm's time
        assertTrue(Helper.isValidNotification(alarmMinutesAgo(0)));
        assertTrue(Helper.isValidNotification(alarmMinutesAgo(29)));
        // 31 minutes ago lies past the 30-minute window, and one minute ahead lies before it.
        assertFalse(Helper.isValidNotification(alarmMinutesAgo(31)));
        assertFalse(Helper.isValidNotification(alarmMinutesAgo(-1)));

        BANotificationModel off = alarmMinutesAgo(0);
        off.setOn(false);
        assertFalse(Helper.isValidNotification(off));
        BANotificationModel noSiri = alarmMinutesAgo(0);
        noSiri.getStop().setSiriId(null);
        assertFalse(Helper.isValidNotification(noSiri));

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        BANotificationModel onToday = alarmMinutesAgo(0);
        onToday.setRepeatDay(today, true);
        assertTrue(Helper.isValidNotification(onToday));
        BANotificationModel onAnotherDay = alarmMinutesAgo(0);
        // today % 7 + 1 is tomorrow in Calendar's week of 1 to 7, wrapping Saturday (7) round to
        // Sunday (1).
        onAnotherDay.setRepeatDay(today % 7 + 1, true);
        assertFalse(Helper.isValidNotification(onAnotherDay));
    }

    @Test
    public void aWindowFromYesterdayEveningIsStillOpenJustAfterMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now five past midnight
        TimeZone.setDefault(new SimpleTimeZone((int) (5 * 60000 - new Date().getTime() % 86400000), "00:05"));
        try {
            BANotificationModel lateEvening = alarmMinutesAgo(15);
            assertEquals(23, lateEvening.getHour());
            // (day + 5) % 7 + 1 is the day before: Sunday (1) gives Saturday (7) and Tuesday (3)
            // gives Monday (2). The alarm 15 minutes ago falls at 23:50 on that day.
            int yesterday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            lateEvening.setRepeatDay(yesterday, true);
            assertTrue(Helper.isValidNotification(lateEvening));
            assertFalse(Helper.isValidNotification(alarmMinutesAgo(31)));
        } finally {
            // The default zone is restored even when an assertion fails, because the tests that
            // follow share it.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTemporaryDismissalHidesTheAlarmUntilItPasses() {
        // This pattern matches the form that Date.toString writes, the same form the ModelsTest
        // alarm stores as its dismissal.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR, 16);
        BANotificationModel dismissed = alarmMinutesAgo(0);
        dismissed.setTempDismiss(format.format(time.getTime()));
        assertFalse(Helper.isValidNotification(dismissed));

        // Going back 17 hours from 16 hours ahead leaves the dismissal one hour in the past.
        time.add(Calendar.HOUR, -17);
        BANotificationModel over = alarmMinutesAgo(0);
        over.setTempDismiss(format.format(time.getTime()));
        assertTrue(Helper.isValidNotification(over));
        // Checking an alarm whose dismissal has passed also clears the dismissal from the alarm.
        assertNull(over.getTempDismiss());
    }
}

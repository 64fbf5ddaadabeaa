/*
 * Checks the alarm store in one pass. Two alarms are saved, one dated far ahead and one long past,
 * plus a null. Each is read back by alarmIdx, only the upcoming one is listed, one is deleted, and
 * then all are rescheduled and the scheduled alarms counted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.List;

import net.selreren.android.cgntvlive.entity.AlarmItemObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The alarm store behind alarms set, fired and set again after a reboot: rows by alarmIdx, past alarms left out, deletion. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDatabaseTest {

    private Context app;
    private AlarmDatabase store;

    @Before
    public void setUp() {
        // Clears AlarmDatabase's static instance so getInstance below builds a store for this test
        // instead of handing back one from an earlier test.
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        store = AlarmDatabase.getInstance(app);
    }

    @Test
    public void savedAlarmsReadBackByAlarmIdxPastOnesSkippedDeletedGone() {
        // An empty store answers null from getAllAlarms, not an empty list; the same holds again
        // after the deletion below.
        assertNull(store.getAllAlarms());
        store.saveAlarm(new AlarmItemObject(null, 501, "2099-01-02 19:00", "19:00", "저녁 특집", 0, "Asia/Seoul"));
        // Dated in the past: getAlarm still finds it, but getAllAlarms leaves it out.
        store.saveAlarm(new AlarmItemObject(null, 502, "2001-01-02 05:00", "05:00", "새벽 예배", 1, "Asia/Tokyo"));
        // A null alarm must be ignored without throwing.
        store.saveAlarm(null);

        AlarmItemObject read = store.getAlarm(501);
        assertEquals("2099-01-02 19:00", read.getAlarmDate());
        assertEquals("19:00", read.getStrTime());
        assertEquals("저녁 특집", read.getStrTitle());
        assertEquals(0, read.getIndex());
        assertEquals("Asia/Seoul", read.getTimezone());
        assertEquals("새벽 예배", store.getAlarm(502).getStrTitle());
        assertNull(store.getAlarm(503));

        List<AlarmItemObject> valid = store.getAllAlarms();
        assertEquals(1, valid.size());
        assertEquals(Integer.valueOf(501), valid.get(0).getAlarmIdx());

        store.deleteAlarm(501);
        assertNull(store.getAlarm(501));
        // Only the past alarm is left, so the list is null again while 502 stays readable.
        assertNull(store.getAllAlarms());
        assertEquals("새벽 예배", store.getAlarm(502).getStrTitle());

        // With no valid row left, rescheduling sets nothing more than the one saved above.
        store.rescheduleAll(app);
        // Robolectric's AlarmManager shadow keeps every alarm set, so the count covers both saving
        // and rescheduling.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}

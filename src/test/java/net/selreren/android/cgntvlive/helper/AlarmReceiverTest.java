/*
 * Tests that saving an alarm schedules it in AlarmManager, that firing one shows a toast and a
 * notification and starts a popup activity only while the keyguard restricts input, and that a
 * boot broadcast schedules again only the stored alarms still in the future. setUp drops
 * AlarmDatabase's static instance before each test, so getInstance builds a database for the
 * current Robolectric application. The alarm helper builds items with Seoul-time strings. The main
 * looper is idled after each fire or broadcast, so the receiver's posted work has run before the
 * asserts.
 */
package net.selreren.android.cgntvlive.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.data.AlarmDatabase;
import net.selreren.android.cgntvlive.IntroActivity;
import net.selreren.android.cgntvlive.PopupActivity;
import net.selreren.android.cgntvlive.R;
import net.selreren.android.cgntvlive.entity.AlarmItemObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** AlarmReceiver on a fired alarm and after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Application app;
    private AlarmDatabase store;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Without this reset, getInstance could return the object held from an earlier test, bound
        // to that test's application and rows.
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        store = AlarmDatabase.getInstance(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** An alarm as MainActivity saves it, hours from now (negative: in the past), in Seoul time. */
    private AlarmItemObject alarm(int alarmIdx, int hours, String title, int channel) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        // The long literal keeps hours * 3600000L in long arithmetic. For example, hours = 2 adds
        // 7,200,000 ms and hours = -5 gives a time five hours back.
        String when = format.format(new Date(System.currentTimeMillis() + hours * 3600000L));
        // substring(11) skips the 11 characters of "yyyy-MM-dd ", which leaves "HH:mm" as the time
        // field.
        return new AlarmItemObject(null, alarmIdx, when, when.substring(11), title, channel, "Asia/Seoul");
    }

    @Test
    public void firedAlarmToastsNotifiesAndShowsPopupWhenLocked() {
        store.saveAlarm(alarm(4012, 2, "어린이 시간", 1));
        store.saveAlarm(alarm(4013, 3, "오후 음악", 2));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // Each saveAlarm call has registered its own alarm. The test then relies on entry 0 being
        // alarm 4012 and entry 1 being alarm 4013.
        assertEquals(2, set.size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Unlocked: toast and notification, no popup.
        alarms.fireAlarm(set.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is the alarm's title followed by the start_time string.
        assertEquals("어린이 시간" + app.getString(R.string.start_time), ShadowToast.getTextOfLatestToast());
        // The notification id is the alarm's alarmIdx, so each alarm gets a notification of its
        // own.
        Notification shown = shadowOf(notifications).getNotification(4012);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        // The "index" in the "item" bundle is the channel argument given to the helper, here 1.
        assertEquals(1, open.getBundleExtra("item").getInt("index"));
        // This proves that the unlocked fire started nothing, so the activity read at the later
        // getNextStartedActivity call comes from the locked fire.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Locked: the popup comes as well, with the alarm's programme.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        alarms.fireAlarm(set.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The two distinct ids, 4012 and 4013, leave both notifications posted instead of the
        // second replacing the first.
        assertEquals(2, shadowOf(notifications).size());
        // The newer notification opens the newer alarm's channel.
        Notification newer = shadowOf(notifications).getNotification(4013);
        assertEquals(2, shadowOf(newer.contentIntent).getSavedIntent().getBundleExtra("item").getInt("index"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("오후 음악", popup.getBundleExtra("item").getString("strTitle"));
        assertEquals(2, popup.getBundleExtra("item").getInt("index"));
    }

    @Test
    public void bootSetsStoredFutureAlarmsAgain() {
        AlarmItemObject future = alarm(4014, 5, "저녁 특집", 0);
        store.saveAlarm(future);
        store.saveAlarm(alarm(4015, -5, "새벽 예배", 0));
        // A reboot clears AlarmManager; the stored rows stay.
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One cancel empties the schedule, which shows that the past alarm (-5 hours) was never
        // scheduled by saveAlarm.
        manager.cancel(alarms.getNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());

        // Delivery here depends on the receiver being registered for ACTION_BOOT_COMPLETED in the
        // manifest that Robolectric loads.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        Intent fires = shadowOf(set.get(0).operation).getSavedIntent();
        // The default 0 would show up if the NOTIID extra were missing.
        assertEquals(4014, fires.getIntExtra("NOTIID", 0));
        assertEquals("저녁 특집", fires.getStringExtra("strTitle"));
        // The trigger time must equal the item's own parsed alarmDate field, read by reflection.
        assertEquals(ReflectionHelpers.<Date>getField(future, "alarmDate").getTime(), set.get(0).triggerAtTime);
        // Scheduling again at boot must not fire anything, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
    }
}

/*
 * Drives MainActivity against a local BroadcastServer and checks the day schedule in HListView
 * lvSchedule. It covers the day heading, on-air highlighting and paging between days, and setting
 * and cancelling alarms through the confirm dialog. It also covers replay links, empty and failed
 * loads, and the fixed text of channel 3. Each test resets the AlarmDatabase singleton and starts
 * the server in setUp, then calls start(channel) before touching any view. Most steps click, then
 * poll with AppHost.runUntil until the heading or the rows show the expected state. Rows are found
 * by their view tag: "alarm", "replay" or "none".
 */
package net.selreren.android.cgntvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import app.data.AlarmDatabase;
import broadcast.BroadcastServer;
import it.sephiroth.android.library.widget.HListView;
import net.selreren.android.cgntvlive.entity.AlarmItemObject;
import net.selreren.android.cgntvlive.entity.ScheduleObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's schedule of the day, alarms on upcoming rows and replay of finished rows. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Every expected date and time is computed in the channel's zone, Seoul, never in the device
     * zone, because one test moves the device zone away on purpose.
     */
    private static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
    /**
     * Captured when the instance is created so tearDown can restore the default zone that a test
     * changed.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private BroadcastServer server;
    private MainActivity main;
    private HListView rows;
    private TextView heading;

    @Before
    public void setUp() throws Exception {
        // Clears the static instance field by reflection so alarms stored by an earlier test are
        // not seen; alarm assertions such as getAllAlarms().get(0) rely on an empty store.
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Writes lastChannel into the app preferences before the activity exists, so MainActivity
     * opens on that channel, then goes through the intro into the main screen.
     */
    private void start(int channel) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("net.selreren.android.cgntvlive.pref",
                Context.MODE_PRIVATE).edit().putInt("lastChannel", channel).commit();
        Intent intent = AppHost.throughIntro(IntroActivity.class, R.id.layoutPopup);
        main = AppHost.startMain(MainActivity.class, intent);
        rows = main.findViewById(R.id.lvSchedule);
        heading = main.findViewById(R.id.tvScheduleDate);
    }

    /** The heading of a Seoul day, days from today, as the schedule shows it (without the weekday). */
    private String day(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy" + main.getString(R.string.year) + " MM"
                + main.getString(R.string.month) + " dd" + main.getString(R.string.day));
        format.setTimeZone(TimeZone.getTimeZone(SEOUL));
        // Adds whole days of 86400000 ms to now and formats the result in Seoul, so day(-1),
        // day(0) and day(1) give yesterday, today and tomorrow as Seoul sees them.
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private void loaded(String dayHeading) throws Exception {
        // The heading may carry more text after the date, such as the weekday, so it is matched
        // with startsWith; the child count check waits until the rows of that day are bound too.
        AppHost.runUntil(() -> rows.getChildCount() > 0 && heading.getText().toString().startsWith(dayHeading));
    }

    private void click(int button, String dayHeading) throws Exception {
        main.findViewById(button).performClick();
        loaded(dayHeading);
    }

    private void waitFor(String headingText) throws Exception {
        AppHost.runUntil(() -> heading.getText().toString().equals(headingText));
    }

    /** The last row with this tag, or -1. */
    private int row(String tag) {
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            if (tag.equals(rows.getChildAt(i).getTag())) return i;
        }
        return -1;
    }

    private void tap(int position) {
        // Child views are indexed from the first visible position, while performItemClick takes
        // the adapter position, so the two are converted here.
        View view = rows.getChildAt(position - rows.getFirstVisiblePosition());
        rows.performItemClick(view, position, position);
    }

    private void confirm() {
        // The latest dialog is the one the tap just opened; clicking its positive action stands in
        // for the user's confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private String text(int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    private boolean onAir(int position) {
        Drawable background = rows.getChildAt(position).findViewById(R.id.relativeLay).getBackground();
        // A row counts as on air only if both its background drawable and its time colour are the
        // highlight ones, so a row with just one of them fails.
        return shadowOf(background).getCreatedFromResId() == R.drawable.bg_timetable_play
                && ((TextView) rows.getChildAt(position).findViewById(R.id.tvTime)).getCurrentTextColor()
                        == ContextCompat.getColor(main, R.color.stringSelected);
    }

    /**
     * Seoul is UTC+9. Before 21:00 there, a zone at UTC−12 (Etc/GMT+12) is still on the previous
     * day; from 21:00 on, UTC+14 (Etc/GMT-14) has reached the next day. Either way the device date
     * differs from the channel's.
     */
    @Test
    public void scheduleShowsChannelDayHighlightsOnAirAndPagesDays() throws Exception {
        // A device zone whose date differs from Seoul's now: the schedule must follow the channel.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(SEOUL).getHour() < 21 ? "Etc/GMT+12" : "Etc/GMT-14"));
        start(0);
        loaded(day(0));
        main.findViewById(R.id.btnSchedule).performClick();
        AppHost.runUntil(() -> rows.getWidth() > 0);

        // Takes HH:mm from the Seoul time of day. Zero-padded times compare as strings in clock
        // order, so the last row starting at or before now is the one on air. With rows 09:00,
        // 10:30 and 12:00 at 11:15, expected is 1. If no row has started yet, it stays 0.
        String now = ZonedDateTime.now(SEOUL).toLocalTime().toString().substring(0, 5);
        int expected = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(i, R.id.tvTime).compareTo(now) <= 0) expected = i;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals("row " + i + " on air", i == expected, onAir(i));
        }
        View playing = rows.getChildAt(expected);
        // The on-air row's left edge, corrected by the list's horizontal scroll, must lie within
        // the list's width, which shows the list scrolled that row into view.
        int left = playing.getLeft() - rows.getScrollX();
        assertTrue("on-air row in view", left >= 0 && left < rows.getWidth());

        click(R.id.btnScheduleNext, day(1));
        // Tomorrow's rows all lie ahead, so none may carry the "none" tag; yesterday's have all
        // finished, so none may carry "alarm".
        assertEquals(-1, row("none"));
        click(R.id.btnSchedulePre, day(0));
        click(R.id.btnSchedulePre, day(-1));
        assertEquals(-1, row("alarm"));
    }

    @Test
    public void alarmOnUpcomingRowIsStoredAndSetThenCancelled() throws Exception {
        start(0);
        loaded(day(0));
        // Late in the Seoul day, today may have no upcoming row left; the test then moves to
        // tomorrow, and days records that offset for the expected date.
        int position = row("alarm");
        int days = 0;
        if (position < 0) {
            click(R.id.btnScheduleNext, day(++days));
            position = row("alarm");
        }
        String time = text(position, R.id.tvTime);
        AlarmDatabase store = AlarmDatabase.getInstance(main);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The view is kept to check later that this same row view's icon follows the stored alarm
        // after each change.
        View alarmIcon = rows.getChildAt(position).findViewById(R.id.btnAlarm);

        tap(position);
        confirm();
        AlarmItemObject stored = store.getAllAlarms().get(0);
        assertEquals(text(position, R.id.tvTitle), stored.getStrTitle());
        // The stored alarm date is the Seoul date of the shown day plus the row's HH:mm, separated
        // by one space.
        assertEquals(LocalDate.now(SEOUL).plusDays(days) + " " + time, stored.getAlarmDate());
        assertEquals(stored.getStrTitle(), store.getAlarm(stored.getAlarmIdx()).getStrTitle());
        ShadowAlarmManager.ScheduledAlarm set = alarms.peekNextScheduledAlarm();
        // The trigger is that wall-clock time on that Seoul day turned into epoch milliseconds, so
        // it does not depend on the device zone.
        assertEquals(LocalDate.now(SEOUL).plusDays(days).atTime(LocalTime.parse(time))
                .atZone(SEOUL).toInstant().toEpochMilli(), set.triggerAtTime);
        assertEquals(stored.getStrTitle(), shadowOf(set.operation).getSavedIntent().getStringExtra("strTitle"));
        assertTrue(alarmIcon.isSelected());

        tap(position);
        confirm();
        // A second tap and confirm on the same row removes the alarm from the store, from
        // AlarmManager and from the icon.
        assertNull(store.getAlarm(stored.getAlarmIdx()));
        assertTrue("cancelled alarm left in AlarmManager", alarms.getScheduledAlarms().isEmpty());
        assertFalse(alarmIcon.isSelected());

        // Set again, then a stored alarm that is no longer valid clears the icon on the recycled row.
        tap(position);
        confirm();
        // Overwrites the stored alarm under the same alarm index with a date long past, so the
        // next bind of the row finds an alarm that no longer matches it.
        store.saveAlarm(new AlarmItemObject(null, stored.getAlarmIdx(), "2000-01-01 00:00", time, "old", 0, "Asia/Seoul"));
        // notifyDataSetChanged rebinds the visible rows into the same views, so alarmIcon, taken
        // earlier, shows what the rebind did to that row.
        ReflectionHelpers.<BaseAdapter>getField(main, "scheduleAdapter").notifyDataSetChanged();
        assertFalse(alarmIcon.isSelected());
    }

    @Test
    public void replayOfFinishedRowOpensItsUrl() throws Exception {
        start(0);
        loaded(day(0));
        // If no programme has finished yet today, the previous day is used; days then holds −1 for
        // the expected URL.
        int position = row("replay");
        int days = 0;
        if (position < 0) {
            click(R.id.btnSchedulePre, day(--days));
            position = row("replay");
        }
        tap(position);
        // Nothing starts on the tap alone; the replay opens only after the dialog is confirmed.
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected link is the server URL, then /replay/, the channel 0, the Seoul date of the
        // shown day and the row's position, separated by slashes.
        assertEquals(server.url() + "/replay/0/" + LocalDate.now(SEOUL).plusDays(days) + "/" + position,
                view.getDataString());
    }

    @Test
    public void emptyDayToastsAndStepsBackTowardToday() throws Exception {
        // With today as the server's first day, the previous day has no schedule, which should
        // bring the toast and the empty view.
        server.setFirstDay(LocalDate.now(SEOUL));
        start(0);
        loaded(day(0));
        main.findViewById(R.id.btnSchedulePre).performClick();
        AppHost.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.alert_no_schedule), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoSchedule).getVisibility());
        // The date went back to today, so the next day is tomorrow.
        click(R.id.btnScheduleNext, day(1));

        // An empty today says so in the heading, without a toast.
        server.setFirstDay(LocalDate.now(SEOUL).plusDays(5));
        // Clears the earlier toast so the null check below proves that this empty load showed
        // none.
        ShadowToast.reset();
        main.findViewById(R.id.btnSchedulePre).performClick();
        waitFor(main.getString(R.string.no_schedule));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedLoadShowsNoSchedule() throws Exception {
        start(0);
        loaded(day(0));
        // The path of tomorrow's schedule for channel 0 on the local server, which the next two
        // answers replace.
        String tomorrow = "/schedule/0/" + LocalDate.now(SEOUL).plusDays(1);
        // An HTTP 500 with an empty body must end in the same "no schedule" state as an empty day.
        server.setAnswer(tomorrow, 500, "");
        main.findViewById(R.id.btnScheduleNext).performClick();
        waitFor(main.getString(R.string.no_schedule));
        assertEquals(0, rows.getChildCount());
        TextView none = main.findViewById(R.id.tvNoSchedule);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(main.getString(R.string.no_schedule), none.getText().toString());

        // A body that is no JSON array fails the same way.
        click(R.id.btnSchedulePre, day(0));
        server.setAnswer(tomorrow, 200, "<html>busy</html>");
        main.findViewById(R.id.btnScheduleNext).performClick();
        waitFor(main.getString(R.string.no_schedule));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void losAngelesChannelShowsFixedText() throws Exception {
        // Channel 3 shows the fixed text and title in place of the daily rows.
        start(3);
        TextView none = main.findViewById(R.id.tvNoSchedule);
        AppHost.runUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.usa_schedule), none.getText().toString());
        assertEquals(main.getString(R.string.usa_schedule_title), heading.getText().toString());
        assertEquals(0, rows.getChildCount());

        // Each day arrow answers and its load ends: the fixed text stays and the overlay goes. Only
        // tasks due now run, so the player's timed events can't hide the overlay meanwhile.
        View overlay = ReflectionHelpers.getField(main, "progressOverlay");
        // Both arrows are tried in turn, and each must show the progress overlay straight after
        // the click.
        for (int button : new int[] {R.id.btnScheduleNext, R.id.btnSchedulePre}) {
            main.findViewById(button).performClick();
            assertEquals(View.VISIBLE, overlay.getVisibility());
            // Polls for at most 10 seconds until the scheduleLoading flag drops, failing the test
            // if the deadline passes first.
            long end = System.currentTimeMillis() + 10000;
            while (ReflectionHelpers.<Boolean>getField(main, "scheduleLoading")) {
                assertTrue("still loading", System.currentTimeMillis() < end);
                shadowOf(main.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(View.GONE, overlay.getVisibility());
            assertEquals(main.getString(R.string.usa_schedule), none.getText().toString());
        }
    }

    @Test
    public void scheduleObjectSplitsStartAndKeepsRestOnParseFailure() {
        // A start with a fractional seconds part is split into its date and its HH:mm time.
        ScheduleObject item = new ScheduleObject(7, "2026-03-01 14:30:00.0", "60", "t", "u", 2);
        assertEquals("2026-03-01", item.getStartDate());
        assertEquals("14:30", item.getStartTime());

        // Without seconds the start does not parse, so date and time stay null while running time,
        // title and index are still kept.
        ScheduleObject bad = new ScheduleObject(7, "2026-03-01 14:30", "60", "t", "u", 2);
        assertNull(bad.getStartDate());
        assertNull(bad.getStartTime());
        assertEquals("60", bad.getRunningTime());
        assertEquals("t", bad.getTitle());
        assertEquals(2, bad.getIndex());
    }
}

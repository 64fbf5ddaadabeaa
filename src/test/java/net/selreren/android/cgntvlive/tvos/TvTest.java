/*
 * Drives TvIntroActivity and TvMainActivity with remote-control key events, against a
 * BroadcastServer that AppHost starts before each test and stop() ends after it. The intro tests
 * wait until the ad layout is visible. They then check that close, DPAD_CENTER and "not see" each
 * start TvMainActivity and finish the intro, and that the ad image follows the locale. The
 * main-screen tests reach TvMainActivity through the intro, then press keys and poll with
 * AppHost.runUntil while server answers arrive. They check the player's channel index, the saved
 * lastChannel preference, the overlay's visibility and the schedule list's day.
 */
package net.selreren.android.cgntvlive.tvos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import broadcast.BroadcastServer;
import it.sephiroth.android.library.widget.HListView;
import net.selreren.android.cgntvlive.AppHost;
import net.selreren.android.cgntvlive.R;
import net.selreren.android.cgntvlive.SelreRenApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The TV intro and the TV main screen, driven by the remote's keys. */
@RunWith(RobolectricTestRunner.class)
public class TvTest {

    private BroadcastServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void introShowsLanguageAdThenMainOnCloseCentreOrNotSeeToday() throws Exception {
        TvIntroActivity intro = showAd();
        // Four channels are expected from the data the server hands out.
        assertEquals(4, SelreRenApplication.getInstance().getChannels().size());
        // With no locale qualifier the Korean ad is expected; the ja test below expects the
        // Japanese one.
        assertTrue(imageLoaded("/ad/popup/ko_1920x1080.png"));
        intro.findViewById(R.id.layoutClose).performClick();
        assertOpensMain(intro);

        intro = showAd();
        intro.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertOpensMain(intro);

        intro = showAd();
        intro.findViewById(R.id.layoutNotSee).performClick();
        assertOpensMain(intro);
        // A second intro, built after "not see" was chosen, must go straight to the main screen
        // without making the ad visible.
        final TvIntroActivity again = Robolectric.buildActivity(TvIntroActivity.class).setup().get();
        AppHost.runUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertNotEquals(View.VISIBLE, again.findViewById(R.id.layoutAd).getVisibility());
        assertOpensMain(again);
    }

    @Test
    @Config(qualifiers = "ja")
    public void introShowsJapaneseAdForJapanese() throws Exception {
        showAd();
        assertTrue(imageLoaded("/ad/popup/ja_1920x1080.png"));
    }

    @Test
    public void mainKeysChangeChannelDayAndOverlayAndReplayAsks() throws Exception {
        // commit() writes at once, so the activity started next reads 3 as the last channel.
        prefs().edit().putInt("lastChannel", 3).commit();
        TvMainActivity tv = AppHost.startMain(TvMainActivity.class,
                AppHost.throughIntro(TvIntroActivity.class, R.id.layoutAd));
        final HListView rows = tv.findViewById(R.id.scheduleList);
        final TextView heading = tv.findViewById(R.id.tvScheduleDate);
        View overlay = tv.findViewById(R.id.overlayLayout);
        assertTrue(((TextView) tv.findViewById(R.id.tvNotice)).getText().toString()
                .startsWith("Thank you for watching our live broadcast today."));
        assertEquals(3, AppHost.player(tv).getChannelIndex());
        // Channel 3's schedule has three rows; channel 0's has seven at 234.
        AppHost.runUntil(() -> rows.getChildCount() == 3);
        SimpleDateFormat day = new SimpleDateFormat("yyyy" + tv.getString(R.string.year) + " MM"
                + tv.getString(R.string.month) + " dd" + tv.getString(R.string.day));
        // Channel 3's date heading is expected in Los Angeles time, while channel 0's is expected
        // in Seoul time at 230.
        day.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        assertTrue(heading.getText().toString().startsWith(day.format(new Date())));

        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Advancing the looper clock 5 s lets the overlay's hide timer run.
        idle(5000);
        assertEquals(View.GONE, overlay.getVisibility());
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, overlay.getVisibility());

        // UP steps forward and wraps, so 3 goes to 0 here and DOWN at 258 goes from 0 back to 3.
        key(tv, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, AppHost.player(tv).getChannelIndex());
        assertEquals(0, prefs().getInt("lastChannel", -1));
        day.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date before = new Date(System.currentTimeMillis() - 86400000L);
        final String today = day.format(new Date());
        final String yesterday = day.format(before);
        AppHost.runUntil(() -> rows.getChildCount() == 7 && heading.getText().toString().startsWith(today));
        // the day keys work only while the overlay shows
        idle(5000);
        assertEquals(View.GONE, overlay.getVisibility());
        // The overlay is hidden, so this LEFT must be ignored. If it were not ignored, the second
        // LEFT would land two days back and the heading would never match yesterday.
        key(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        // settle gives any request that this key might have caused time to come back before the
        // overlay is shown.
        settle();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        key(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        AppHost.runUntil(() -> heading.getText().toString().startsWith(yesterday));

        // a finished programme of channel 0 asks, then opens its replay
        assertEquals("replay", rows.getChildAt(0).getTag());
        // A finished programme first asks in a dialog and starts nothing until the positive button
        // is pressed.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertNull(shadowOf(tv).peekNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        iso.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Intent replay = shadowOf(tv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, replay.getAction());
        // The path is /replay/<channel>/<yesterday's date in Seoul>/<row>, and row 0 is the first
        // grid row of channel 0.
        assertEquals(server.url() + "/replay/0/" + iso.format(before) + "/0",
                replay.getDataString());

        key(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHost.runUntil(() -> heading.getText().toString().startsWith(today));
        key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, AppHost.player(tv).getChannelIndex());
    }

    @Test
    public void upAndDownStepByPositionWhenChannelIndexesDiffer() throws Exception {
        // AppHost.indexesFromTen makes the channel indexes start at ten, so with four channels
        // they are 10 to 13.
        AppHost.indexesFromTen(server);
        prefs().edit().putInt("lastChannel", 13).commit();
        TvMainActivity tv = AppHost.startMain(TvMainActivity.class,
                AppHost.throughIntro(TvIntroActivity.class, R.id.layoutAd));
        assertEquals(13, AppHost.player(tv).getChannelIndex());
        key(tv, KeyEvent.KEYCODE_DPAD_UP);
        // UP from 13 wraps to 10 rather than trying index 14, which shows that stepping goes by
        // list position and not by index + 1.
        assertEquals(10, AppHost.player(tv).getChannelIndex());
        final HListView rows = tv.findViewById(R.id.scheduleList);
        // The test waits for channel 10's schedule before pressing DOWN.
        AppHost.runUntil(() -> rows.getChildCount() == 7);
        key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(13, AppHost.player(tv).getChannelIndex());
    }

    private static TvIntroActivity showAd() throws InterruptedException {
        final TvIntroActivity intro = Robolectric.buildActivity(TvIntroActivity.class).setup().get();
        AppHost.runUntil(() -> intro.findViewById(R.id.layoutAd).getVisibility() == View.VISIBLE);
        return intro;
    }

    private static void assertOpensMain(Activity intro) {
        assertEquals(TvMainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** The image loader's own log tells which image it was asked to show. */
    private boolean imageLoaded(String path) {
        // This relies on ShadowLog capturing the ImageLoader tag's messages and on those messages
        // holding the full image URL.
        return ShadowLog.getLogsForTag("ImageLoader").stream()
                .anyMatch(log -> log.msg.contains(server.url() + path));
    }

    private static SharedPreferences prefs() {
        // The file name must be the one the app uses, or the lastChannel values would go unseen by
        // it.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);
    }

    private static void key(Activity activity, int code) {
        // Only a key-down event is sent; the activities under test are driven through onKeyDown
        // alone.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Gives an answer from the server time to arrive, if one was asked for. */
    private static void settle() throws InterruptedException {
        // Ten rounds advance the looper clock by 1 s in all and sleep about 300 ms of real time,
        // so a reply from a network thread can be posted and then run.
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    private static void idle(long millis) {
        // idleFor moves Robolectric's main-looper clock forward and runs every task that falls due
        // on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

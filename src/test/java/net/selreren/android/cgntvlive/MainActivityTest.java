/*
 * Drives MainActivity as a user would after the real intro. It covers the channel list and
 * selection, an ad before the live stream, the network and 3G rules, menu tabs, link and support
 * buttons, volume, lock, back-to-exit and menu auto-hide. main() goes through IntroActivity so the
 * main screen gets the intent and loaded data it would get on a device; AppHost then supplies
 * Wi-Fi, media info and a video surface. Preferences in the app's own file seed lastChannel and
 * show stored settings, and timing checks idle the main looper just short of and just past each
 * delay.
 */
package net.selreren.android.cgntvlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import app.data.AlarmDatabase;
import broadcast.BroadcastServer;
import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BroadcastServer server;
    private SharedPreferences prefs;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        // Clears the static alarm store so each test gets its own.
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        server = AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Same file name as the app's, so values put here before main() are read at startup.
        prefs = app.getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the intro as the launcher does and starts the main screen it asks for. */
    private MainActivity main() throws Exception {
        return AppHost.startMain(MainActivity.class, AppHost.throughIntro(IntroActivity.class, R.id.layoutPopup));
    }

    private static void tapChannel(MainActivity main, int position) {
        HListView list = main.findViewById(R.id.lvChannel);
        // getChildAt counts drawn children, so it equals the row position only while the list
        // shows its first row; the position doubles as the id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void key(MainActivity main, int code) {
        main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void idle(MainActivity main, long millis) {
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks the positive button of the newest dialog, which must be a MaterialDialog.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void mainShowsNoticeChannelRowsAndLastChannel() throws Exception {
        // commit writes at once, before the activity reads lastChannel.
        prefs.edit().putInt("lastChannel", 1).commit();
        MainActivity main = main();
        assertEquals("Thank you for watching our live broadcast today.", text(main, R.id.tvNoticeTitle).trim());
        HListView channels = main.findViewById(R.id.lvChannel);
        assertEquals(4, channels.getChildCount());
        assertEquals(1, AppHost.player(main).getChannelIndex());
        // Only the last channel's row is drawn selected.
        int[] shown = {R.drawable.thumb_korea_dim, R.drawable.thumb_japan_selected,
                R.drawable.thumb_china_dim, R.drawable.thumb_usa_dim};
        for (int i = 0; i < 4; i++) {
            // getCreatedFromResId names the drawable resource that the row's background came from.
            assertEquals(shown[i], shadowOf(channels.getChildAt(i).findViewById(R.id.imgSelected)
                    .getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void channelIndexesOtherThanPositionsPickTheirRowScheduleAndLinks() throws Exception {
        // Indexes become 10 to 13, so index 11 sits at row 1; the checks show that the row,
        // schedule and links are found by index, not by position.
        AppHost.indexesFromTen(server);
        prefs.edit().putInt("lastChannel", 11).commit();
        MainActivity main = main();
        assertEquals(11, AppHost.player(main).getChannelIndex());
        HListView channels = main.findViewById(R.id.lvChannel);
        assertEquals(R.drawable.thumb_japan_selected, shadowOf(channels.getChildAt(1)
                .findViewById(R.id.imgSelected).getBackground()).getCreatedFromResId());
        HListView rows = main.findViewById(R.id.lvSchedule);
        // Waits for the schedule rows, which come from the server, before pressing the link
        // button.
        AppHost.runUntil(() -> rows.getChildCount() > 0);
        click(main, R.id.btnYouTube);
        assertEquals(server.url() + "/link/1/video.html", started(main).getDataString());
    }

    @Test
    public void tappedChannelPlaysItsAdOnceWithSkipAfterFiveSecondsThenLive() throws Exception {
        MainActivity main = main();
        tapChannel(main, 2);
        // A tapped channel plays its ad first.
        assertEquals(server.url() + "/ad/2/ad.mp4", AppHost.playing(main));
        // Worked timing: the skip button is hidden at 4900 ms and shown at 5100 ms, so it appears
        // at about 5 s.
        idle(main, 4900);
        assertNotEquals(View.VISIBLE, visibility(main, R.id.btnSkip));
        idle(main, 200);
        assertEquals(View.VISIBLE, visibility(main, R.id.btnSkip));
        // Skipping switches to the channel's live stream.
        click(main, R.id.btnSkip);
        assertEquals(server.url() + "/stream/2/video.m3u8", AppHost.playing(main));

        // Leaving and coming back goes straight to the stream: each channel's ad plays only once
        // in this run.
        tapChannel(main, 0);
        tapChannel(main, 2);
        assertEquals(server.url() + "/stream/2/video.m3u8", AppHost.playing(main));
        // The tapped channel is saved as lastChannel.
        assertEquals(2, prefs.getInt("lastChannel", -1));
    }

    @Test
    public void channelChoiceFollowsNetworkAnd3GSetting() throws Exception {
        MainActivity main = main();
        // On mobile with 3G off, a tap asks first, and the player stays on channel 0 until the
        // dialog is confirmed.
        AppHost.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        tapChannel(main, 1);
        assertEquals(0, AppHost.player(main).getChannelIndex());
        assertEquals(main.getString(R.string.wifiinfo), dialogText());
        confirm();
        assertEquals(1, AppHost.player(main).getChannelIndex());

        Dialog asked = ShadowDialog.getLatestDialog();
        // With 3G on, the tap plays at once: the newest dialog is still the one from before.
        click(main, R.id.btn3GOn);
        tapChannel(main, 2);
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(2, AppHost.player(main).getChannelIndex());

        click(main, R.id.btn3GOn);
        // With 3G off again and no network, the tap is refused and the player keeps channel 2.
        AppHost.network(null, null);
        tapChannel(main, 3);
        assertEquals(2, AppHost.player(main).getChannelIndex());
        assertEquals(main.getString(R.string.alert_network_connection_error), dialogText());

        Dialog error = ShadowDialog.getLatestDialog();
        // Audio-only also checks the network: a new error dialog shows and audio-only stays off.
        click(main, R.id.btnAudio);
        assertNotSame(error, ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.alert_network_connection_error), dialogText());
        assertFalse(AppHost.player(main).isAudioOnly());
    }

    @Test
    public void menuTabsSwitchPanels() throws Exception {
        MainActivity main = main();
        int[] tabs = {R.id.btnChannel, R.id.btnReplay, R.id.btnSchedule, R.id.btnSetup};
        int[] panels = {R.id.linearChannel, R.id.linearReplay, R.id.linearSchedule, R.id.linearSetup};
        // The tab strip holds the tabs; schedule rows reuse the id btnReplay.
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.btnChannel).getParent();
        // Clicks from the last tab back to the first, so each click moves the selection away from
        // the tab clicked before.
        for (int i = tabs.length - 1; i >= 0; i--) {
            strip.findViewById(tabs[i]).performClick();
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, strip.findViewById(tabs[j]).isSelected());
                // The other panels are GONE, not merely INVISIBLE.
                assertEquals(i == j ? View.VISIBLE : View.GONE, visibility(main, panels[j]));
            }
        }
    }

    @Test
    public void linkButtonsOpenChannelPagesFacebookAndCompanionApp() throws Exception {
        // Channel 3 makes the link buttons use channel 3's pages.
        prefs.edit().putInt("lastChannel", 3).commit();
        MainActivity main = main();
        click(main, R.id.btnYouTube);
        assertEquals(server.url() + "/link/3/video.html", started(main).getDataString());
        click(main, R.id.btnMWeb);
        assertEquals(server.url() + "/link/3/mobile.html", started(main).getDataString());
        click(main, R.id.btnFaceBook);
        assertEquals("https://m.facebook.com/examplepage", started(main).getDataString());
        click(main, R.id.btnFondant);
        // The companion button opens its store listing with ACTION_VIEW.
        Intent companion = started(main);
        assertEquals(Intent.ACTION_VIEW, companion.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.companion", companion.getDataString());
    }

    @Test
    public void setup3GButtonTogglesStoredSetting() throws Exception {
        MainActivity main = main();
        // The setting is stored under 3G and shown in tvOnOff.
        click(main, R.id.btn3GOn);
        assertTrue(prefs.getBoolean("3G", false));
        assertEquals("ON", text(main, R.id.tvOnOff));
        click(main, R.id.btn3GOn);
        // A default opposite to the expected value proves the click wrote the setting: getBoolean
        // with default true returning false means false was stored.
        assertFalse(prefs.getBoolean("3G", true));
        assertEquals("OFF", text(main, R.id.tvOnOff));
    }

    @Test
    public void supportPopupShowsImageCallsAndOpensPledgePages() throws Exception {
        // The device reports telephony from before main starts; the popup's call button is used
        // below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity main = main();
        click(main, R.id.btnSupportInfo);
        assertEquals(View.VISIBLE, visibility(main, R.id.relativeSupport));
        ImageView image = main.findViewById(R.id.imgSupport);
        // The support image loads from the server, so the test waits for it.
        AppHost.runUntil(() -> image.getDrawable() != null);

        click(main, R.id.btnSupportARS);
        // The call needs confirming, and then it only fills in the dialer through ACTION_DIAL.
        confirm();
        Intent call = started(main);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:060-555-0100", call.getDataString());
        click(main, R.id.btnSupportOk);
        assertEquals("https://donate.example/pledge/?utm_source=LiveApp", started(main).getDataString());
        click(main, R.id.btnSupportClose);
        assertEquals(View.GONE, visibility(main, R.id.relativeSupport));

        // On channel 3 the call button is hidden and the pledge page differs: the popup follows
        // the current channel.
        tapChannel(main, 3);
        assertEquals(View.GONE, visibility(main, R.id.btnSupportARS));
        click(main, R.id.btnSupportOk);
        assertEquals("https://foundation.example/", started(main).getDataString());
    }

    @Test
    public void contactCallDialsAfterConfirmAndMailOpensChooser() throws Exception {
        MainActivity main = main();
        // Calling asks for confirmation first, as in the support popup.
        click(main, R.id.linearLayCall);
        confirm();
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-555-0199", dial.getDataString());

        click(main, R.id.linearLayMail);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"webteam@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void volumeKeysShowPanelStayInRangeAndMuteRestoresLevel() throws Exception {
        MainActivity main = main();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Worked range: from max - 1 one press reaches max, a second stays at max, and from 0 a
        // press down stays at 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(View.VISIBLE, visibility(main, R.id.linearVolume));
        assertEquals(max + "/" + max, text(main, R.id.tvVolume));
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max + "/" + max, text(main, R.id.tvVolume));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // From 0, two presses give 2. Mute drops the volume to 0 and keeps 2, a press while muted
        // is ignored, and unmuting gives 2 back.
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        click(main, R.id.btnMute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(main, R.id.btnMute);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lockHidesMenuAndIgnoresKeysUntilUnlocked() throws Exception {
        MainActivity main = main();
        // Set to 3 so that any change from a key shows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        click(main, R.id.btnLock);
        assertEquals(View.GONE, visibility(main, R.id.bottomBtnLayout));
        assertEquals(View.VISIBLE, visibility(main, R.id.btnUnLock));
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        // Two back presses, as exiting needs; while locked, neither finishes the screen.
        key(main, KeyEvent.KEYCODE_BACK);
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(main.isFinishing());

        click(main, R.id.btnUnLock);
        assertEquals(View.VISIBLE, visibility(main, R.id.btnLock));
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        // Once unlocked, the key acts again: 3 becomes 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backClosesSupportPopupThenExitsOnSecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = main();
        click(main, R.id.btnSupportInfo);
        // The first back only closes the popup, with no exit toast.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, visibility(main, R.id.relativeSupport));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Worked timing: the second back shows the exit toast, and 2100 ms later that window has
        // passed. The third press then only starts a new window, and the fourth, within two
        // seconds, finishes.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(main.getString(R.string.closeapp), ShadowToast.getTextOfLatestToast());
        idle(main, 2100);
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        key(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapShowsMenusAndTheyHideAfterFiveSeconds() throws Exception {
        MainActivity main = main();
        tapChannel(main, 3); // no ad, no schedule reload: only the taps move the menus
        idle(main, 1000);
        assertEquals(View.GONE, visibility(main, R.id.bottomBtnLayout));
        tap(main);
        // Worked timing: the menus shown by the tap are still up at 4900 ms and gone by 5100 ms.
        idle(main, 4900);
        assertEquals(View.VISIBLE, visibility(main, R.id.bottomBtnLayout));
        idle(main, 200);
        assertEquals(View.GONE, visibility(main, R.id.bottomBtnLayout));

        // A tap while the menus show hides them at once: taps toggle them.
        tap(main);
        assertEquals(View.VISIBLE, visibility(main, R.id.bottomBtnLayout));
        tap(main);
        assertEquals(View.GONE, visibility(main, R.id.bottomBtnLayout));
    }

    /** A tap on the video, above the menu area. */
    private static void tap(MainActivity main) {
        // ACTION_UP at (10, 10) near the top-left corner, with zero down time, event time and meta
        // state.
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}

/*
 * Runs IntroActivity against the local BroadcastServer and checks several outcomes: what it loads
 * into SelreRenApplication, the ad popup's close, not-today, tap and centre-key paths, the delayed
 * start of MainActivity when there is no ad, the old-app delete dialog, and launch from an alarm
 * notification. Each test resets the alarm store and points ApiConfig at a new server. Each then
 * waits through AppHost.runUntil, since the data arrives from the server while the looper is
 * idled. noAds serves data.xml without ad images, and loaded waits on app.version, which the test
 * clears and the load fills in.
 */
package net.selreren.android.cgntvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import app.data.AlarmDatabase;
import broadcast.BroadcastServer;
import net.selreren.android.cgntvlive.entity.ChannelObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private BroadcastServer server;
    private SelreRenApplication app;

    @Before
    public void setUp() throws Exception {
        // Clears the static alarm store so each test gets its own.
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        server = AppHost.startServer();
        app = (SelreRenApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        // Name and mode of the app's own preferences file; another name would read a separate,
        // empty file.
        return app.getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);
    }

    /** Launches the intro and waits until it shows its ad or starts the next screen. */
    private IntroActivity intro(Intent intent) throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        AppHost.runUntil(() -> adShown(intro) || shadowOf(intro).peekNextStartedActivity() != null);
        return intro;
    }

    /** The server's data without ad images. */
    private void noAds() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/data.xml")), StandardCharsets.UTF_8);
        // (?s) lets the dot match newlines so the whole multi-line block is replaced by an empty
        // element; the greedy .* reaches the last closing tag.
        server.setAnswer("/xml/data.xml", 200, xml.replaceAll("(?s)<adImageItems>.*</adImageItems>", "<adImageItems/>"));
    }

    /** Launches the intro and waits until its data is loaded. */
    private ActivityController<IntroActivity> loaded() throws Exception {
        // Cleared so the wait below ends only on this load, not on a version left by an earlier
        // load in the same test.
        app.version = null;
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        AppHost.runUntil(() -> app.version != null);
        return intro;
    }

    private static boolean adShown(IntroActivity intro) {
        return intro.findViewById(R.id.layoutPopup).getVisibility() == View.VISIBLE;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so a later check sees only what
     * started after it.
     */
    private static void assertStartsMain(IntroActivity intro) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void appStartSetsUpTrackerAndImageLoader() {
        // The statics and the image loader are cleared so the checks below prove that onCreate
        // sets them up again.
        ReflectionHelpers.setStaticField(SelreRenApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(SelreRenApplication.class, "tracker", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        app.onCreate();
        assertSame(app, SelreRenApplication.getInstance());
        assertNotNull(app.getTracker());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void introLoadsServerDataIntoAppAndCachesIt() throws Exception {
        intro(null);
        assertEquals("en", app.getLanguage());
        assertEquals("1.0", app.version);
        // The counts are those of the served data.xml; the last channel's URL shows it came from
        // this server.
        assertEquals(4, app.notices.size());
        assertEquals(3, app.supports.size());
        assertEquals(3, app.adImages.size());
        assertEquals(4, app.links.size());
        assertEquals(4, app.channels.size());
        assertEquals(server.url() + "/stream/3/video.m3u8", app.channels.get(3).getVodUrl());
        // The raw XML is kept under xmlString; finding this server's schedule URL in it shows the
        // served copy was cached.
        assertTrue(prefs().getString("xmlString", "").contains(server.url() + "/schedule/0/"));
    }

    @Test
    public void adShowsAndCloseOpensMain() throws Exception {
        IntroActivity intro = intro(null);
        assertTrue(adShown(intro));
        intro.findViewById(R.id.layoutClose).performClick();
        assertStartsMain(intro);
    }

    @Test
    public void notSeeTodaySkipsTheAdOnTheNextIntro() throws Exception {
        IntroActivity first = intro(null);
        first.findViewById(R.id.layoutNotSee).performClick();
        // Not-today stores the current date as yyyy-MM-dd; a second intro on the same day must
        // then skip the ad.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs().getString("notSeeToday", ""));
        assertStartsMain(first);

        IntroActivity second = intro(null);
        assertNotEquals(View.VISIBLE, second.findViewById(R.id.layoutPopup).getVisibility());
        assertStartsMain(second);
    }

    @Test
    public void adTapOpensDetailAndDpadCentreCloses() throws Exception {
        IntroActivity intro = intro(null);
        assertTrue(adShown(intro));
        intro.findViewById(R.id.imgAd).performClick();
        Intent detail = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertEquals(server.url() + "/ad/popup/ko.html", detail.getDataString());

        // The centre key still leads to main after the ad's detail page was opened.
        intro.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertStartsMain(intro);
    }

    @Test
    public void withoutAdsMainStartsOneAndAHalfSecondsAfterTheData() throws Exception {
        noAds();
        IntroActivity intro = loaded().get();
        assertTrue(app.adImages.isEmpty());
        // Worked timing: nothing has started 1300 ms after the load, and main has started by 1600
        // ms, which brackets a delay of about 1.5 s.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertNull(shadowOf(intro).peekNextStartedActivity());
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(View.VISIBLE, intro.findViewById(R.id.layoutPopup).getVisibility());
        assertStartsMain(intro);
    }

    @Test
    public void centreOrLeavingBeforeTheDelayStartsMainAtMostOnce() throws Exception {
        noAds();
        IntroActivity intro = loaded().get();
        intro.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertStartsMain(intro);
        // Idling past the delay shows that the pending start does not fire a second time.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(intro).peekNextStartedActivity());

        ActivityController<IntroActivity> left = loaded();
        // Destroying the intro before the delay ends must drop its pending start.
        left.pause().stop().destroy();
        // Both intros share the main looper, so the first one's looper serves here.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
    }

    @Test
    public void installedOldAppBringsDeleteDialogThatMainWaitsFor() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "net.selreren.android.cgntvlive2";
        // Only the package name is set; installing it makes the old app visible to the
        // PackageManager.
        shadowOf(app.getPackageManager()).installPackage(old);
        noAds();
        IntroActivity intro = loaded().get();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A second later the dialog is still up and main is still not started: the start waits on
        // the dialog.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(dialog.isShowing());
        assertFalse(intro.isFinishing());
        assertNull(shadowOf(intro).peekNextStartedActivity());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The newest start comes first: the uninstall prompt, over the main screen.
        Intent delete = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:net.selreren.android.cgntvlive2", delete.getDataString());
        assertStartsMain(intro);
    }

    @Test
    public void alarmNotificationLaunchClearsNotificationsAndOpensItsChannel() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted beforehand must be gone once the intro opens from an alarm.
        notifications.notify(5, new Notification());
        Bundle item = new Bundle();
        // The alarm's bundle under item carries channel index 2. It reaches main as pushIndex and
        // selects channel 2, which starts with its ad.
        item.putInt("index", 2);
        IntroActivity intro = intro(new Intent(app, IntroActivity.class).putExtra("item", item));
        assertEquals(0, shadowOf(notifications).size());

        intro.findViewById(R.id.layoutClose).performClick();
        Intent launch = shadowOf(intro).getNextStartedActivity();
        assertEquals(2, launch.getIntExtra("pushIndex", -1));
        MainActivity main = AppHost.startMain(MainActivity.class, launch);
        assertEquals(2, AppHost.player(main).getChannelIndex());
        assertEquals(server.url() + "/ad/2/ad.mp4", AppHost.playing(main));
    }

    @Test
    public void koIsStoredAsKrAndListSettersCopyAndTurnNullIntoEmpty() {
        // The locale must be set before the intro is built; the ko locale is stored as language
        // kr.
        RuntimeEnvironment.setQualifiers("ko");
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertEquals("kr", app.getLanguage());

        ArrayList<ChannelObject> given = new ArrayList<>();
        given.add(new ChannelObject(0));
        app.setChannels(given);
        // Clearing the caller's list afterwards still leaves one channel in the app, so
        // setChannels keeps its own copy.
        given.clear();
        assertEquals(1, app.channels.size());

        // Every list setter turns null into an empty list.
        app.setChannels(null);
        app.setNotices(null);
        app.setLinks(null);
        app.setAdImages(null);
        app.setSupports(null);
        assertTrue(app.channels.isEmpty() && app.notices.isEmpty() && app.links.isEmpty()
                && app.adImages.isEmpty() && app.supports.isEmpty());
    }
}

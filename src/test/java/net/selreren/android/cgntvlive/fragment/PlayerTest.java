/*
 * Checks the player fragment in MainActivity on a phone screen against a local BroadcastServer. It
 * covers switching to audio through MediaPlayerService and back to video, and stopping video on
 * screen-off or audio focus loss. It also checks that the surface keeps each channel's aspect
 * ratio. The ad rules are: an ad plays once per channel, cannot go audio-only, can be skipped
 * after five seconds and can open its detail page. start() resets the alarm store, starts the
 * server and reaches the main screen through the intro. Time only moves when idle() advances the
 * main looper, so each check follows the idle that makes the expected event due.
 */
package net.selreren.android.cgntvlive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import app.data.AlarmDatabase;
import broadcast.BroadcastServer;
import it.sephiroth.android.library.widget.HListView;
import net.selreren.android.cgntvlive.AppHost;
import net.selreren.android.cgntvlive.IntroActivity;
import net.selreren.android.cgntvlive.MainActivity;
import net.selreren.android.cgntvlive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Audio only, the player, and the ad rules of the player fragment on the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private BroadcastServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        server = AppHost.startServer();
        main = AppHost.startMain(MainActivity.class, AppHost.throughIntro(IntroActivity.class, R.id.layoutPopup));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void audioButtonPlaysChannelAudioInForegroundServiceThenBackToVideo() throws Exception {
        // Advances the clock far enough for the first channel's ad to finish and the live stream
        // to start before audio is requested.
        idle(AppHost.MEDIA_MILLIS);
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly and registered for bindService, so the fragment binds to
        // this instance and the test can read its mediaPlayer.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        View audio = main.findViewById(R.id.btnAudio);

        audio.performClick();
        assertTrue(audio.isSelected());
        // Going audio-only stops the fragment's own player, so nothing plays in the activity
        // itself.
        assertNull(AppHost.playing(main));
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Binding and playback run as queued looper tasks, so no audio start is counted until the
        // looper is idled.
        assertEquals(0, audioStarts());
        idle(100);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(url("/stream/0/audio.m3u8"), source(service.mediaPlayer));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("서울 채널", shadowOf(service).getLastForegroundNotification().extras
                .getString(Notification.EXTRA_TITLE));
        assertEquals(1, audioStarts());

        // the service gives up its player on focus loss and plays again when focus comes back
        AudioManager.OnAudioFocusChangeListener focus = lastFocusListener();
        // On a permanent focus loss the service drops its player and leaves the foreground; on a
        // regain it plays again, which counts as a second audio start.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isForegroundStopped());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(100);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(2, audioStarts());

        audio.performClick();
        assertFalse(audio.isSelected());
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Turning audio off stops and unbinds the service, and the activity goes back to the
        // channel's video stream.
        assertEquals(url("/stream/0/video.m3u8"), AppHost.playing(main));
    }

    @Test
    public void videoStopsOnScreenOffAndFocusLossAndFitsChannelAspect() throws Exception {
        idle(AppHost.MEDIA_MILLIS);
        assertEquals(url("/stream/0/video.m3u8"), AppHost.playing(main));
        // Channel 0 is sized to 16:9 and channel 2 to 4:3, each within 0.02, which shows the
        // surface follows the chosen channel.
        assertEquals(16 / 9.0, surfaceAspect(), 0.02);

        // The screen-off broadcast stops video, and a new surface starts it again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(AppHost.playing(main));

        AppHost.createSurface(main);
        idle(100);
        assertEquals(url("/stream/0/video.m3u8"), AppHost.playing(main));
        lastFocusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(AppHost.playing(main));

        pickChannel(2);
        idle(AppHost.MEDIA_MILLIS);
        assertEquals(url("/stream/2/video.m3u8"), AppHost.playing(main));
        assertEquals(4 / 3.0, surfaceAspect(), 0.02);
    }

    @Test
    public void adPlaysOncePerChannelThenLiveAndRefusesAudioOnly() throws Exception {
        AbstractPlayerFragment player = AppHost.player(main);
        View skip = main.findViewById(R.id.btnSkip);
        assertEquals(url("/ad/0/ad.mp4"), AppHost.playing(main));
        // While an ad shows, toggleAudioOnly returns false and leaves audio-only off.
        assertFalse(player.toggleAudioOnly());
        assertFalse(player.isAudioOnly());
        assertEquals(View.GONE, skip.getVisibility());
        // The skip button stays hidden at 4900 ms and shows after 100 ms more, so it appears at
        // 5000 ms of ad play.
        idle(4900);
        assertEquals(View.GONE, skip.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        assertFalse(player.isShowingAd());
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(url("/stream/0/video.m3u8"), AppHost.playing(main));
        // Picking the channel already seen does not replay its ad; the live stream keeps playing.
        pickChannel(0);
        idle(100);
        assertEquals(url("/stream/0/video.m3u8"), AppHost.playing(main));

        // an ad that runs to its end hands over to the live stream too
        pickChannel(1);
        // Channel 1 has not shown its ad yet, so switching to it starts that ad first.
        assertEquals(url("/ad/1/ad.mp4"), AppHost.playing(main));
        idle(AppHost.MEDIA_MILLIS);
        assertFalse(player.isShowingAd());
        assertEquals(url("/stream/1/video.m3u8"), AppHost.playing(main));
    }

    @Test
    public void adDetailAsksThenOpensDetailUrl() {
        View detail = main.findViewById(R.id.btnSeeDetail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        // The detail link opens only after the dialog's positive action, not on the click alone.
        assertNull(shadowOf(main).getNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url("/ad/0/detail.html"), view.getDataString());
        // Opening the detail ends the ad and hides the detail button.
        assertFalse(AppHost.player(main).isShowingAd());
        assertEquals(View.GONE, detail.getVisibility());
    }

    private String url(String path) {
        return server.url() + path;
    }

    /**
     * idleFor moves the looper clock forward by the given time and runs every task that falls due
     * on the way.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void pickChannel(int position) {
        HListView list = main.findViewById(R.id.lvChannel);
        // The child index is used as the adapter position, which holds only while the channel list
        // is scrolled to its start.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private double surfaceAspect() {
        ViewGroup.LayoutParams lp = main.findViewById(R.id.viewSurface).getLayoutParams();
        // A height of 0 or 1 would mean the surface was never sized, and would also make the ratio
        // useless.
        assertTrue(lp.height > 1);
        return lp.width / (double) lp.height;
    }

    private static AudioManager.OnAudioFocusChangeListener lastFocusListener() {
        AudioManager manager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Returns the listener of the most recent focus request, which is the service's after
        // audio starts and the fragment's while video plays.
        return shadowOf(manager).getLastAudioFocusRequest().listener;
    }

    private static String source(MediaPlayer player) {
        // The data source set on the shadowed player is wrapped in an object, and its URL string
        // is read from that object's dataSource field.
        return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }

    /** Timing hits that MediaPlayerFragment.onAudioPlaybackStarted sends through the tracker. */
    private static long audioStarts() {
        // Each audio start logs one timing hit with this variable under the Analytics tag, so the
        // count rises from 0 to 1 to 2 across the audio test.
        return ShadowLog.getLogsForTag("Analytics").stream()
                .filter(log -> log.msg.contains("hitType=timing") && log.msg.contains("variable=오디오"))
                .count();
    }
}

/*
 * Drives the phone or TV app end to end under Robolectric. Each test gets a broadcast server that
 * is started before it and stopped after it. The test goes through the intro activity with a given
 * view id to obtain the main activity's intent, then starts the main activity. show then waits
 * until the schedule list has rows and the date heading has text, and prints the notice, the
 * channels, the schedule rows and the player's state before and after advancing the clock.
 */
package net.selreren.android.cgntvlive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import broadcast.BroadcastServer;
import net.selreren.android.cgntvlive.entity.ChannelObject;
import net.selreren.android.cgntvlive.tvos.TvIntroActivity;
import net.selreren.android.cgntvlive.tvos.TvMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the phone app (phone) or the TV app (tv) as Android would, on the stand-in broadcast
 * server, runs the intro into the main screen and prints what the main screen shows.
 * mvn -B -q test -Pstart -Dtest=AppStart#phone (or #tv)
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private BroadcastServer server;

    @Before
    public void startServer() throws Exception {
        // Kept in a field so stopServer stops the same instance, even when the test fails.
        server = AppHost.startServer();
        System.out.println("broadcast server: " + server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void phone() throws Exception {
        // The phone run passes R.id.layoutPopup and the TV run R.id.layoutAd to
        // AppHost.throughIntro. The Intent it returns is what starts the main activity.
        Intent intent = AppHost.throughIntro(IntroActivity.class, R.id.layoutPopup);
        show(AppHost.startMain(MainActivity.class, intent), R.id.tvNoticeTitle, R.id.lvSchedule);
    }

    @Test
    public void tv() throws Exception {
        Intent intent = AppHost.throughIntro(TvIntroActivity.class, R.id.layoutAd);
        show(AppHost.startMain(TvMainActivity.class, intent), R.id.tvNotice, R.id.scheduleList);
    }

    /**
     * The notice and list views are passed by id because the phone and TV layouts use different
     * ids for them, while tvScheduleDate, tvTime and tvTitle are shared by both.
     */
    private void show(final FragmentActivity main, int notice, int scheduleList) throws Exception {
        final ViewGroup rows = main.findViewById(scheduleList);
        final TextView heading = main.findViewById(R.id.tvScheduleDate);
        // Blocks until the list has at least one row and the heading has text, so the printout
        // reads loaded data.
        AppHost.runUntil(() -> rows.getChildCount() > 0 && heading.length() > 0);
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("notice: " + ((TextView) main.findViewById(notice)).getText());
        for (ChannelObject channel : SelreRenApplication.getInstance().getChannels()) {
            System.out.println("channel " + channel.getIndex() + ": " + channel.getTitle());
        }
        System.out.println("schedule: " + heading.getText());
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView time = rows.getChildAt(i).findViewById(R.id.tvTime);
            TextView title = rows.getChildAt(i).findViewById(R.id.tvTitle);
            System.out.println("  " + time.getText() + "  " + title.getText());
        }
        // The player's channel index is used as a position in getChannels, so it must lie within
        // that list.
        ChannelObject channel = SelreRenApplication.getInstance().getChannels()
                .get(AppHost.player(main).getChannelIndex());
        System.out.println("playing channel " + channel.getIndex() + " (" + channel.getTitle() + "): "
                + (AppHost.player(main).isShowingAd() ? "ad " : "") + AppHost.playing(main));
        // Advances the main looper by AppHost.MEDIA_MILLIS of virtual time so queued playback
        // steps run, then prints the playing state again.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_MILLIS));
        System.out.println("after the ad: " + AppHost.playing(main));
    }
}

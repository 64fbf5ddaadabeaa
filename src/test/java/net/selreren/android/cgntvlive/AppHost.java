/*
 * Helpers that the screen tests share to reach a shown main screen and inspect it. startServer
 * repoints ApiConfig.dataUrl, which is static, so every later fetch goes to that server.
 * throughIntro returns the Intent the intro started, which startMain launches after setting Wi-Fi
 * and media info, and then gives the activity a surface. runUntil is the one wait for work
 * finished off the main looper, and playing reads the player fragment's private mediaPlayer to
 * tell which URL is open.
 */
package net.selreren.android.cgntvlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.ApiConfig;
import broadcast.BroadcastServer;
import net.selreren.android.cgntvlive.fragment.AbstractPlayerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, which Android does on a device: the broadcast server on this machine, the
 * network, the clock, the video surface and the media behind the stream URLs. The app's own
 * classes do the rest.
 */
public final class AppHost {

    /** Running time that the host gives every stream, ads included. */
    public static final int MEDIA_MILLIS = 15000;

    private AppHost() {
    }

    /** Starts the stand-in server and points ApiConfig.dataUrl at it. */
    public static BroadcastServer startServer() throws Exception {
        BroadcastServer server = new BroadcastServer();
        server.start();
        ApiConfig.dataUrl = server.url() + "/xml/data.xml";
        return server;
    }

    /** Serves data.xml with each channel's and link's index raised by 10, so they differ from positions. */
    public static void indexesFromTen(BroadcastServer server) throws IOException {
        // Reads the asset the app bundles and points its bundled host at this server, so streams,
        // links and schedules are all served from here.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/data.xml")), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8080", server.url());
        // Only the text from <channels> on is rewritten; any index tags before it keep their
        // values.
        int channels = xml.indexOf("<channels>");
        // The pattern matches one-digit indexes and puts a 1 before the digit: <index>3</index>
        // becomes <index>13</index>, so 0 to 3 become 10 to 13.
        server.setAnswer("/xml/data.xml", 200, xml.substring(0, channels)
                + xml.substring(channels).replaceAll("<index>(\\d)</index>", "<index>1$1</index>"));
    }

    /** The device's network: Wi-Fi, mobile (their type and name), or none (null). */
    public static void network(Integer type, String name) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Left null when no type is given, which the app sees as having no active network.
        NetworkInfo info = null;
        if (type != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                    true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", name);
        }
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Lets time pass on the main looper, 100 ms a step, until done (10 s of real time at most). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Deadline in real time, apart from the looper's clock that idleFor moves.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets other threads, such as the server's, make progress. At
            // about 10 ms a pass, 10 s allows some 1000 passes, or up to about 100 s of looper
            // time.
            Thread.sleep(10);
        }
    }

    /** Media info for every stream URL, as the device's decoder would find it. */
    public static void streams() {
        // The second MediaInfo argument is the preparation delay, 0 here, so every stream is
        // prepared at once with a 15000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
    }

    /** Creates the player's video surface, as the window does once it is shown. */
    public static void createSurface(Activity activity) {
        SurfaceView view = activity.findViewById(R.id.viewSurface);
        // The shadow's fake holder keeps the callbacks the app registered; calling surfaceCreated
        // on each tells the player that a surface exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Launches the intro screen, lets it load the data and show its ad, and closes the ad. */
    public static <T extends Activity> Intent throughIntro(Class<T> intro, int adLayout)
            throws InterruptedException {
        final T activity = Robolectric.buildActivity(intro).setup().get();
        runUntil(() -> activity.findViewById(adLayout).getVisibility() == View.VISIBLE
                || shadowOf(activity).peekNextStartedActivity() != null);
        // The ad is closed only if it showed; without ad images the intro has already started the
        // next screen.
        if (activity.findViewById(adLayout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.layoutClose).performClick();
        }
        // getNextStartedActivity also takes the intent off the queue, so it is returned only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the main screen that the intro asked for, on Wi-Fi, with its video surface. */
    public static <T extends FragmentActivity> T startMain(Class<T> main, Intent intent) {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        streams();
        T activity = Robolectric.buildActivity(main, intent).setup().get();
        createSurface(activity);
        return activity;
    }

    /** The player fragment of a main screen. */
    public static AbstractPlayerFragment player(FragmentActivity activity) {
        return (AbstractPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** The stream that the player fragment's video player has open, or null. */
    public static String playing(FragmentActivity activity) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the concrete fragment class
        // must declare mediaPlayer; an inherited field would throw NoSuchFieldException.
        Field field = player(activity).getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(player(activity));
        // The result is the string the app passed to setDataSource, read from the private field
        // dataSource of the shadow's DataSource.
        return player == null ? null
                : ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }
}

/*
 * Drives DataLoader.fetchRemoteXml against the local BroadcastServer and checks which data.xml
 * ends up in the application. It expects the bundled asset when the server errs, sends unparsable
 * XML or is gone, and the last served copy when the body is empty.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import broadcast.BroadcastServer;
import net.selreren.android.cgntvlive.AppHost;
import net.selreren.android.cgntvlive.SelreRenApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataLoader.fetchRemoteXml's fallbacks: the bundled copy on failures, the cached copy on an empty body. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    /**
     * Prefix of the stream URLs in the bundled copy; a served copy starts with server.url()
     * instead.
     */
    private static final String BUNDLED = "http://127.0.0.1:8080";

    private BroadcastServer server;
    private SelreRenApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = SelreRenApplication.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fetches data.xml, waits for onDataLoaded (once) and gives the first channel's video URL. */
    private String load() throws InterruptedException {
        // Channels are cleared first so the size check proves this fetch filled them.
        app.setChannels(null);
        AtomicInteger calls = new AtomicInteger();
        DataLoader.fetchRemoteXml(app, ApiConfig.dataUrl, calls::incrementAndGet);
        AppHost.runUntil(() -> calls.get() > 0);
        // Exactly one callback: no fallback path may report twice.
        assertEquals(1, calls.get());
        assertEquals(4, app.getChannels().size());
        return app.getChannels().get(0).getVodUrl();
    }

    @Test
    public void httpFailureUnparsableBodyAndNoServerFallBackToBundledCopy() throws Exception {
        server.setAnswer("/xml/data.xml", 500, "");
        assertTrue(load().startsWith(BUNDLED));

        server.setAnswer("/xml/data.xml", 200, "<dataObject><notices>");
        assertTrue(load().startsWith(BUNDLED));

        server.stop();
        assertTrue(load().startsWith(BUNDLED));
    }

    @Test
    public void servedCopyIsCachedAndEmptyBodyReusesIt() throws Exception {
        assertTrue(load().startsWith(server.url()));

        // Relies on the first load having cached the served copy; an empty 200 body must reuse it,
        // not fall back to the bundled one.
        server.setAnswer("/xml/data.xml", 200, "");
        assertTrue(load().startsWith(server.url()));
    }
}

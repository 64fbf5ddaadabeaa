/*
 * Loads the app's XML data document from a remote URL or from the copy in the app assets, and
 * publishes the parsed notices, supports, ad images, channels, version and links to the
 * application instance. Fetched text is cached in shared preferences, and an empty input is
 * replaced by that cached copy. A failed request or a failed parse falls back to the bundled
 * asset, and the listener is told the data is loaded in each case.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;

import net.selreren.android.cgntvlive.SelreRenApplication;
import net.selreren.android.cgntvlive.entity.DataObject;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DataLoader {

    public static void loadBundledXml(Context context) {
        try {
            InputStream in = context.getAssets().open("data.xml");
            // Reads the whole asset in one call, sizing the buffer by available(); the bytes are
            // decoded with the platform default charset.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            String xml = new String(buffer);
            storeAndParse(context, xml);
        } catch (Exception x) {
            FirebaseCrashlytics.getInstance().recordException(x);
        }
    }

    public static void fetchRemoteXml(final Context context, String url, final IntroTimerListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(1, 1000);
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadBundledXml(context);
                listener.onDataLoaded();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String xml) {
                try {
                    storeAndParse(context, xml);
                } catch (Exception ex) {
                    // storeAndParse has already recorded the parse failure; the bundled asset
                    // replaces the data before the listener is notified.
                    loadBundledXml(context);
                }
                listener.onDataLoaded();
            }
        });
    }

    private static void storeAndParse(Context context, String input) throws Exception {
        try {
            String xml = input;
            SharedPreferences pref = context.getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);
            // Non-empty input is saved before it is parsed; empty input, such as a blank response
            // body, reuses the last saved document, or an empty string if none was saved.
            if (xml.length() > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("xmlString", xml);
                editor.commit();
            } else {
                xml = pref.getString("xmlString", "");
            }
            Serializer serializer = new Persister();
            DataObject data = serializer.read(DataObject.class, xml);
            SelreRenApplication.getInstance().setNotices(data.getNotices());
            SelreRenApplication.getInstance().setSupports(data.getSupports());
            SelreRenApplication.getInstance().setAdImages(data.getAdImageItemObjects());
            SelreRenApplication.getInstance().setChannels(data.getChannels());
            SelreRenApplication.getInstance().setVersion(data.getVersion());
            SelreRenApplication.getInstance().setLinks(data.getLinks());

        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            // Rethrown after recording so fetchRemoteXml can fall back to the bundled file.
            throw exception;
        }
    }
}

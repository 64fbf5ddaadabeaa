/*
 * Runs the TV intro screen, which may show a full-screen ad before opening TvMainActivity.
 * onCreate sets up the view, analytics and preferences, then starts the remote data fetch with
 * this activity as its listener. When onDataLoaded fires, message 0 is posted with a delay. The
 * handler then either skips straight to the main screen or loads a language-specific ad image.
 * Close, "not today" and the remote's centre key all end in openMainActivity. "Not today" first
 * saves today's date so later launches that day skip the ad.
 */
package net.selreren.android.cgntvlive.tvos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.data.ApiConfig;
import app.data.DataLoader;
import app.data.IntroTimerListener;

import app.databinding.ActivityTvIntroBinding;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.selreren.android.cgntvlive.SelreRenApplication;
import net.selreren.android.cgntvlive.R;
import net.selreren.android.cgntvlive.entity.AdImageItemObject;
import net.selreren.android.cgntvlive.entity.AdImageObject;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class TvIntroActivity extends Activity implements View.OnClickListener, IntroTimerListener {
	private SharedPreferences preferences = null;
    /**
     * Day-only pattern, so the saved "notSeeToday" value matches only for the rest of the same
     * calendar day in the device time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd");

    // 광고 딜레이
    @Override
    public void onDataLoaded() {
        // Waits 1.5 seconds after the data arrives before the ad check in case 0 runs.
        messageHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Every path that leaves the intro ends here. The activity finishes, so back does not return
     * to the intro.
     */
    public void openMainActivity() {
        // A pending ad check would open the main screen a second time.
        messageHandler.removeMessages(0);
        Intent i = new Intent(TvIntroActivity.this, TvMainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * What 0 is the ad check posted by onDataLoaded. What 1 shows a network error dialog. It reads
     * preferences, so it must not run before onCreate has set them.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                // 오늘 그만 안보기 했는지 체크

                String notSeeToday = preferences.getString("notSeeToday", "");
                Date today = new Date();
                String strToday;
                dateFormat.setTimeZone(TimeZone.getDefault());
                strToday = dateFormat.format(today);
                // Skips the ad only when the saved date string equals today's. A date saved on an
                // earlier day no longer matches, so the ad shows again.
                if ((notSeeToday != null && !notSeeToday.equals("")) && notSeeToday.equals(strToday)) {
                	openMainActivity();
                } else {
                    // 언어별로 뿌려 주자
                    String language = Locale.getDefault().getLanguage();
                    ArrayList<AdImageItemObject> imageList = SelreRenApplication.getInstance().adImages;
                    // An empty list means no ads were loaded, so the main screen opens at once.
                    if (imageList.size() == 0) {
                    	openMainActivity();
                    } else {
                        AdImageItemObject adItem;
                        // Index 1 holds Japanese ads, index 2 Chinese ads and index 0 everything
                        // else. The list must therefore have three entries for Japanese or Chinese
                        // devices.
                        if (language.equals(Locale.JAPANESE.toString())) {
                            adItem = imageList.get(1);
                        } else if (language.equals(Locale.CHINESE.toString())
                                || language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                                || language.equals(Locale.TRADITIONAL_CHINESE.toString())) {
                            adItem = imageList.get(2);
                        } else {
                            adItem = imageList.get(0);
                        }

                        List<AdImageObject> adImages = adItem.adImages;
                        // An entry with no images also goes straight to the main screen.
                        if (adImages != null && adImages.size() != 0) {
                            SelreRenApplication application = (SelreRenApplication) getApplicationContext();
                            Tracker tracker = application.getTracker();
                            tracker.setScreenName("팝업광고");
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());

                            // The URL template's "[resolution]" placeholder is filled with the TV
                            // size 1920x1080. Failure, cancellation and success all hide the
                            // progress view and show the ad layout, so the close buttons appear
                            // even when the image does not load.
                            ImageLoader.getInstance().displayImage(adItem.getAdItem().adImgUrl.replace("[resolution]", "1920x1080"), binding.imageAd, null, new ImageLoadingListener() {

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                	binding.progress.setVisibility(View.GONE);
                                	binding.layoutAd.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                	binding.progress.setVisibility(View.GONE);
                                	binding.layoutAd.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
                                	binding.progress.setVisibility(View.GONE);
                                	binding.layoutAd.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                            });
                        } else {
                        	openMainActivity();
                        }
                    }
                }
                break;
            // When the user taps OK, only this activity finishes; the main screen is not opened.
            case 1:
                new MaterialDialog.Builder(TvIntroActivity.this)
                    .content(R.string.alert_network_connection_error)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    }).show();

                break;
            default:
                break;
            }
        }
    };

    /**
     * 오늘 그만 보기 , 닫기 버튼
     */
    @Override
    public void onClick(View v) {
        SelreRenApplication application = (SelreRenApplication) getApplicationContext();
        Tracker tracker = application.getTracker();
        switch (v.getId()) {
        case R.id.layoutClose:
            tracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("닫기").build());
            // 광고 끄고 메인으로 이동
            openMainActivity();
            break;
        case R.id.layoutNotSee:
            tracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("다시보지않음").build());
            // 오늘 그만 보기 이동
            Date today = new Date();
            String strToday;
            dateFormat.setTimeZone(TimeZone.getDefault());
            strToday = dateFormat.format(today);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("notSeeToday", strToday);
            // apply() writes in the background; the value is still visible to this process's next
            // read.
            editor.apply();

            openMainActivity();
            break;
        default:
            break;
        }
    }

    private ActivityTvIntroBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTvIntroBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        SelreRenApplication application = (SelreRenApplication) getApplicationContext();
        Tracker tracker = application.getTracker();
        tracker.setScreenName("인트로_tvos");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must be set before the fetch below, since the handler that reads it runs after the data
        // loads.
        preferences = getSharedPreferences("net.selreren.android.cgntvlive.pref",MODE_PRIVATE);

        binding.layoutClose.setOnClickListener(this);
        binding.layoutNotSee.setOnClickListener(this);

        SelreRenApplication.getInstance().setLanguage(getResources().getConfiguration().locale.getLanguage());

        // This activity is passed as the listener; onDataLoaded is its entry point for the ad
        // check.
        DataLoader.fetchRemoteXml(this, ApiConfig.dataUrl, this);
    }

    /**
     * Returns true for every key, so all keys are consumed, including back. Only the centre key
     * acts: it logs a close tap and opens the main screen.
     */
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            SelreRenApplication application = (SelreRenApplication) getApplicationContext();
            Tracker tracker = application.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("닫기").build());
    		openMainActivity();
    	}

    	return true;
    }

}

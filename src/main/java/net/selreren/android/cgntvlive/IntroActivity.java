/*
 * Runs the splash screen: it waits for the remote data, then opens the main screen directly or
 * first shows a popup ad. onCreate keeps any push index from the launch extras and starts the
 * fetch, and onDataLoaded posts message 0 to the handler 1.5 seconds later. Message 0 first offers
 * to uninstall an older package. It then skips the popup when it was hidden for today, when there
 * are no ad items, or when the chosen item has no images; otherwise it loads a random ad image and
 * reveals the popup. The popup's close, hide-today and image taps and the D-pad center key drive
 * the next step, and every path to the main screen goes through launchMainActivity.
 */
package net.selreren.android.cgntvlive;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.data.ApiConfig;
import app.data.DataLoader;
import app.data.IntroTimerListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.selreren.android.cgntvlive.entity.AdImageItemObject;
import net.selreren.android.cgntvlive.entity.AdImageObject;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class IntroActivity extends Activity implements View.OnClickListener, IntroTimerListener {

    private static final String TAG = IntroActivity.class.getSimpleName();

    /**
     * Opened in onCreate and used for the notSeeToday key, so the handler and onClick rely on
     * onCreate having run.
     */
    private SharedPreferences preferences = null;

    private RelativeLayout popupLayout;
    private ImageView adImageView;
    /**
     * Assigned only when message 0 shows an ad, from that ad's optional detail link; while it is
     * null, taps on the image are ignored.
     */
    private String adDetailUrl;
    /**
     * Hidden once the ad image load completes, fails or is cancelled.
     */
    private ProgressBar progressBar;

    /**
     * Stays null unless the launch extras carry an item bundle; when set, it is passed to
     * MainActivity as the pushIndex extra.
     */
    private Integer pushIndex = null;

    /**
     * The old-app dialog while it waits for its answer, and whether the main screen waits for it.
     */
    private MaterialDialog oldAppDialog;
    private boolean mainPending = false;

    /**
     * Day-precision format shared by the handler and the hide-today tap; both set the default zone
     * before formatting, so the saved and compared strings describe the same calendar day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     * Message 0 runs the popup decision, and message 1 the network error dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    // 이전 패키지의 앱이 설치되어 있으면 삭제를 유도함
                    PackageManager pm = getPackageManager();
                    try {
                        // Throws NameNotFoundException when the old package is absent, which skips
                        // the dialog. The flow below runs either way, but a main screen it opens
                        // waits for the dialog's answer.
                        pm.getPackageInfo("net.selreren.android.cgntvlive2", PackageManager.GET_ACTIVITIES);
                        // Not cancelable by back or an outside tap, so the OK button is what
                        // clears oldAppDialog; until then launchMainActivity only sets
                        // mainPending.
                        oldAppDialog = new MaterialDialog.Builder(IntroActivity.this)
                                .content(R.string.alert_delete_old_app)
                                .cancelable(false)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        // A waiting main screen opens first, so the uninstall
                                        // prompt shows over it.
                                        oldAppDialog = null;
                                        if (mainPending) {
                                            launchMainActivity(0);
                                        }
                                        // ACTION_DELETE with a package: URI asks the system to
                                        // show its uninstall screen for the older package.
                                        Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
                                        deleteIntent.setData(Uri.parse("package:net.selreren.android.cgntvlive2"));
                                        startActivity(deleteIntent);
                                    }
                                }).show();
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // The empty default means nothing was saved yet, which never matches today.
                    String notSeeToday = preferences.getString("notSeeToday", "");
                    Date date = new Date();
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String today = dateFormat.format(date);
                    // The popup is skipped only when the saved day equals today exactly, so hiding
                    // lasts until the date changes in the device's zone.
                    if (notSeeToday != null && !notSeeToday.equals("") && notSeeToday.equals(today)) {
                        launchMainActivity(0);
                    } else {
                        // setAdImages turns null into an empty list, so size 0 is the no-ad case
                        // here.
                        ArrayList<AdImageItemObject> adItems = SelreRenApplication.getInstance().adImages;
                        if (adItems.size() == 0) {
                            launchMainActivity(0);
                        } else {
                            // Item positions are fixed by language: ko and any unlisted language
                            // use item 0, ja item 1, zh item 2. For ja or zh the list must hold at
                            // least two or three items, or get throws IndexOutOfBoundsException.
                            String language = Locale.getDefault().getLanguage();
                            AdImageItemObject adItem;
                            if (language.equals(Locale.KOREAN.toString())) {
                                adItem = adItems.get(0);
                            } else {
                                if (language.equals(Locale.JAPANESE.toString())) {
                                    adItem = adItems.get(1);
                                } else if (language.equals(Locale.CHINESE.toString()) || language.equals(Locale.SIMPLIFIED_CHINESE.toString()) || language.equals(Locale.TRADITIONAL_CHINESE.toString())) {
                                    adItem = adItems.get(2);
                                } else {
                                    adItem = adItems.get(0);
                                }
                            }

                            // adImages is optional in the XML, so it may be null as well as empty;
                            // either way the main screen opens.
                            if (adItem.adImages == null || adItem.adImages.size() == 0) {
                                launchMainActivity(0);
                                return;
                            }

                            /*
                             * 여기서 팝업 광고 이미지 할당
                             * */
                            Tracker gaTracker = ((SelreRenApplication) IntroActivity.this.getApplicationContext()).getTracker();
                            // The popup screen view is logged only when an ad will actually be
                            // shown.
                            gaTracker.setScreenName("팝업광고");
                            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

                            // One image is picked at random on each run; its detail link is kept
                            // for the image tap.
                            AdImageObject adImage = adItem.getAdItem();
                            adDetailUrl = adImage.adDetailUrl;
                            // The [resolution] token in the image URL becomes 1920x1080 before
                            // loading. The popup is revealed on completion, failure and
                            // cancellation alike, so its buttons appear even when the image did
                            // not load.
                            ImageLoader.getInstance().displayImage(adImage.adImgUrl.replace("[resolution]", "1920x1080"), adImageView, null, new ImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    progressBar.setVisibility(View.GONE);
                                    popupLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    progressBar.setVisibility(View.GONE);
                                    popupLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    progressBar.setVisibility(View.GONE);
                                    popupLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        }
                    }
                    break;
                // Message 1 shows a network error; OK finishes the intro without opening the main
                // screen.
                case 1:
                    new MaterialDialog.Builder(IntroActivity.this)
                            .content(R.string.alert_network_connection_error)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    finish();
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDataLoaded() {
        // Posting with a 1500 ms delay keeps the intro on screen at least that long after the data
        // arrives.
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Only nextAction 0 has a target. The push index is forwarded, and finish removes the intro
     * from the back stack. While the old-app dialog is open, the launch waits for its OK. A
     * pending message 0 is dropped, since it would run the flow again and open a second main
     * screen.
     */
    public void launchMainActivity(int nextAction) {
        handler.removeMessages(0);
        if (oldAppDialog != null) {
            mainPending = true;
            return;
        }

        Intent launchIntent = null;

        switch (nextAction) {
            case 0:
                launchIntent = new Intent(IntroActivity.this, MainActivity.class);
                break;
            default:
                break;
        }

        if (pushIndex != null) {
            launchIntent.putExtra("pushIndex", pushIndex);
        }
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The tracker is the static one created in SelreRenApplication.onCreate.
        Tracker gaTracker = ((SelreRenApplication) getApplicationContext()).getTracker();
        switch (v.getId()) {
            // Close logs the tap and moves on without saving anything, so the popup returns on the
            // next launch.
            case R.id.layoutClose:
                gaTracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("닫기").build());
                launchMainActivity(0);
                break;
            case R.id.layoutNotSee:
                gaTracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("다시보지않음").build());

                Date date = new Date();
                dateFormat.setTimeZone(TimeZone.getDefault());
                String today = dateFormat.format(date);

                // commit writes synchronously, so today's string is stored before
                // launchMainActivity finishes the intro.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("notSeeToday", today);
                edit.commit();

                launchMainActivity(0);
                break;
            case R.id.imgAd:
                // Taps before an ad is shown, or on an ad without a detail link, return early and
                // log no event.
                if (adDetailUrl == null) {
                    return;
                }

                gaTracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("상세보기").build());
                // If starting the viewer throws, for instance when no app handles the link, a
                // toast is shown and the intro stays open.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adDetailUrl));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, "문제가 발생하여 상세보기로 이동하는데 실패하였습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker gaTracker = ((SelreRenApplication) getApplicationContext()).getTracker();
        gaTracker.setScreenName("인트로");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.act_intro);

        preferences = getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);

        // The close and hide-today areas and the ad image all route to onClick, which tells them
        // apart by view id.
        popupLayout = findViewById(R.id.layoutPopup);
        findViewById(R.id.layoutClose).setOnClickListener(this);
        findViewById(R.id.layoutNotSee).setOnClickListener(this);
        adImageView = findViewById(R.id.imgAd);
        adImageView.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar1);

        // 푸시 자료 전달
        Bundle params = getIntent().getExtras();
        // A push launch carries an item bundle; getInt yields 0 when index is missing, and all of
        // this app's notifications are cleared.
        if (params != null) {
            Bundle item = params.getBundle("item");
            if (item != null) {
                pushIndex = item.getInt("index");
                NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notMgr.cancelAll();
            }
        }
        // The language comes from the resource configuration and is stored through setLanguage,
        // which turns ko into kr.
        String userLang = getResources().getConfiguration().locale.getLanguage();
        SelreRenApplication.getInstance().setLanguage(userLang);
        // This activity is passed in as the listener, so onDataLoaded schedules the popup flow.
        DataLoader.fetchRemoteXml(this, ApiConfig.dataUrl, this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the intro before the delay ends drops the pending flow.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only D-pad center acts, logged like a close tap. Every key down returns true without
        // calling super, so the default Activity key-down handling does not run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Tracker gaTracker = ((SelreRenApplication) getApplicationContext()).getTracker();
                gaTracker.send(new HitBuilders.EventBuilder().setCategory("팝업광고").setAction("tap").setLabel("닫기").build());

                launchMainActivity(0);
                break;

            default:
                break;
        }

        return true;
    }
}

/*
 * Base fragment for a live-channel player that first plays a channel's ad stream, if it has one
 * not yet played, and then its live video or audio-only stream, leaving the media engine to
 * subclasses through playMedia, stopMedia and isMediaPlaying. startPlayback picks ad or live from
 * the channel's played-ad flag, setAdPlaying drives the ad overlay and sets that flag when the ad
 * ends, and startLivePlayback requests audio focus and hands the ad or channel URL to playMedia.
 * Lifecycle callbacks, a screen-off receiver and an audio-focus listener stop or restart playback
 * depending on audioOnly and keepPlaying. resizeVideo fits the surface to the window at 16:9 or
 * 4:3, and progress and system-bar changes are forwarded to the hosting MainActivity.
 */
package net.selreren.android.cgntvlive.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.selreren.android.cgntvlive.SelreRenApplication;
import net.selreren.android.cgntvlive.MainActivity;
import net.selreren.android.cgntvlive.R;
import net.selreren.android.cgntvlive.entity.AdObject;
import net.selreren.android.cgntvlive.entity.ChannelObject;

public abstract class AbstractPlayerFragment extends Fragment implements
        View.OnClickListener, SurfaceHolder.Callback {

    private static final String TAG = AbstractPlayerFragment.class
            .getSimpleName();
    /**
     * Set in onAttach from getActivity(); the helpers that cast it to MainActivity record any
     * failure to Crashlytics instead of throwing.
     */
    protected Context activityContext;

    protected ChannelObject channel;
    protected AdObject ad;
    /**
     * True while the ad stream rather than the channel is playing; it decides which URL
     * startLivePlayback passes to playMedia and which aspect ratio resizeVideo uses.
     */
    protected boolean showingAd;
    /**
     * Cleared by every startLivePlayback; while true, onPause and onResume stop and restart
     * playback even in audio-only mode.
     */
    public boolean keepPlaying;
    private ImageView audioImage;
    protected FrameLayout rootView;
    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    private RelativeLayout detailButton;
    private RelativeLayout skipLaterLayout;
    private TextView skipButton;
    /**
     * When true, startLivePlayback plays the channel's audio URL, resizeVideo shrinks the surface,
     * and screen-off and pause do not stop playback unless keepPlaying is set.
     */
    protected boolean audioOnly;
    protected Tracker tracker;
    /**
     * Pending task that reveals the skip button; kept so setAdPlaying can cancel it before posting
     * a new one or ending the ad.
     */
    private Runnable skipDelayTask;

    /**
     * Registered in onCreate and unregistered in onDestroy; turning the screen off stops video
     * playback but lets audio-only playback continue.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "VideoAd : BroadcastReceiver : " + intent.toString());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (!audioOnly) {
                    stopMedia();
                }
            }
        }
    };

    abstract void playMedia(String path);

    abstract void stopMedia();

    abstract boolean isMediaPlaying();

    /**
     * Unregistering can throw, for example when the receiver is not registered; the error is only
     * recorded so onDestroy can finish.
     */
    private void unregisterScreenReceiver() {
        try {
            getActivity().unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((SelreRenApplication) getActivity().getApplicationContext()).getTracker();
        tracker.setScreenName("메인화면 영상뷰");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

        getActivity().registerReceiver(screenOffReceiver, screenStateFilter);
        // audioManager must be set here before onDestroy, startLivePlayback or toggleAudioOnly
        // run, since all three call it directly.
        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(R.layout.frag_player, null);
        audioImage = rootView.findViewById(R.id.imgAudio);
        surfaceView = rootView.findViewById(R.id.viewSurface);
        surfaceHolder = surfaceView.getHolder();
        // Lets the subclass react to surface creation and destruction through the
        // SurfaceHolder.Callback methods at the end of this class.
        surfaceHolder.addCallback(this);
        detailButton = rootView.findViewById(R.id.btnSeeDetail);
        skipLaterLayout = rootView.findViewById(R.id.btnSkipLater);
        skipButton = rootView.findViewById(R.id.btnSkip);
        detailButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        audioManager.abandonAudioFocus(audioFocusListener);
        unregisterScreenReceiver();
    }

    @Override
    public void onPause() {
        // Video always stops on pause; audio-only playback keeps running unless keepPlaying is
        // set.
        if (!audioOnly || keepPlaying) {
            stopMedia();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts only what onPause would have stopped; nothing happens without a channel or
        // while media is still playing.
        if (channel != null && (!audioOnly || keepPlaying) && !isMediaPlaying()) {
            startPlayback();
        }
        super.onResume();
    }

    /**
     * Plays the channel's ad first if it has one and the ad has not played yet, otherwise goes
     * straight to live; every branch ends in startLivePlayback, which reads showingAd to choose
     * the URL.
     */
    protected void startPlayback() {
        if(channel == null) return;
        if (channel.isHasAdPlayed()) {
            setAdPlaying(false);
            Log.d(TAG, "VideoAd : adPlay() - no ad");
            startLivePlayback();
        } else {
            ad = channel.getAdItem();
            if (ad != null) {
                // Stops any running stream before the ad replaces it.
                stopMedia();
                setAdPlaying(true);
                Log.d(TAG, "VideoAd : adPlay()");
                startLivePlayback();
            } else {
                setAdPlaying(false);
                Log.d(TAG, "VideoAd : adPlay() - no ad");
                startLivePlayback();
            }
        }
    }

    /**
     * Sizes the surface to the largest box of the content's aspect ratio that fits the window,
     * e.g. a 4:3 channel in a 1920x1080 landscape window gives dar 1.78, above 1.33, so dw = 1080
     * * 4/3 = 1440 and the surface becomes 1440x1080.
     */
    protected void resizeVideo() {
        try {
            Log.i("VLC_android", "changeVideoSize()");
            // Audio-only playback keeps the surface but shrinks it to one pixel; an ad always gets
            // full sizing, even in audio-only mode.
            if (!showingAd && audioOnly) {
                surfaceHolder.setFixedSize(0, 0);
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                surfaceView.setLayoutParams(lp);
                return;
            }

            int sw = getActivity().getWindow().getDecorView().getWidth();
            int sh = getActivity().getWindow().getDecorView().getHeight();

            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // If the decor view's measured sides disagree with the current orientation, they are
            // swapped so width and height match it.
            if (sw > sh && isPortrait || sw < sh && !isPortrait) {
                int tmp = sw;
                sw = sh;
                sh = tmp;
            }

            double dw = sw, dh = sh;
            double ar;

            // Ads use their own wide flag; otherwise the channel's flag picks 16:9 or 4:3.
            if (showingAd && this.ad != null) {
                if (this.ad.isWide()) {
                    ar = (double) 16 / 9;
                } else {
                    ar = (double) 4 / 3;
                }
            } else if (!channel.isWide()) {
                ar = (double) 4 / 3;
            } else {
                ar = (double) 16 / 9;
            }
            double dar = dw / dh;

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            // A window narrower than the target ratio keeps its width and lowers the height; a
            // wider one keeps its height and narrows the width.
            if (dar < ar)
                dh = dw / ar;
            else
                dw = dh * ar;

            // Trace: portrait 1080x1920 with a wide channel gives dh = 1080 / 1.78 = 607.5 and dw
            // = 1080, equal to the window width, so both drop by one and the surface becomes
            // 1079x606.
            if (getActivity().getWindow().getDecorView().getWidth() == (int) dw && channel.isWide()) {
                dw--;
                dh--;
            }

            lp.width = (int) dw;
            lp.height = (int) dh;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Obtained in onCreate; used to request audio focus in startLivePlayback and to abandon it in
     * toggleAudioOnly and onDestroy.
     */
    private AudioManager audioManager;

    /**
     * Any loss of focus stops playback; regaining it resumes only audio-only playback that is not
     * already running.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Focus lost for an unknown duration; handled like a transient loss.
                    Log.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Focus lost temporarily.
                    Log.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                    stopMedia();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Focus regained.
                    Log.v(TAG, "AudioFocus: received AUDIOFOCUS_GAIN");
                    if (!isMediaPlaying() && audioOnly) {
                        startLivePlayback();
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown audio focus change code");
            }
        }
    };

    /**
     * Hides the host's progress indicator; if the context is not a MainActivity or is null, the
     * failure is only recorded.
     */
    public void onLoadingFinished() {
        try {
            ((MainActivity) activityContext).hideProgress();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns 0 when no channel is set.
     */
    public int getChannelIndex() {
        if (channel != null) {
            return channel.getIndex();
        }
        return 0;
    }

    /**
     * Shows the progress indicator while a stream loads or buffers.
     */
    public void onLoadingStarted() {
        try {
            ((MainActivity) activityContext).showProgress();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public boolean isShowingAd() {
        return showingAd;
    }

    /**
     * Asks the host to hide the system bars once the ad is over; called from setAdPlaying(false).
     */
    protected void notifyAdEnded() {
        try {
            ((MainActivity) activityContext).hideSystemBars();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    /**
     * Clears keepPlaying, keeps the screen on for video only, requests audio focus, then plays the
     * ad URL while showingAd is set, or else the channel's audio or video URL for the current
     * mode.
     */
    protected void startLivePlayback() {
        Log.d(TAG, "VideoAd : livePlay()");
        keepPlaying = false;
        setScreenKeepOn(!audioOnly);
        audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (showingAd) {
            Log.d(TAG, "VideoAd : VideoPlay()");
            playMedia(ad.getVodUrl());
            notifyVideoStarted();
        } else {
            if (channel != null) {
                String path = audioOnly ? channel.getAodUrl()
                        : channel.getVodUrl();
                playMedia(path);
            }
        }
    }

    /**
     * Flips between video and audio-only and restarts the stream in the new mode; returns false
     * and changes nothing while an ad plays or no channel is set.
     */
    public boolean toggleAudioOnly() {
        if (showingAd || channel == null)
            return false;
        audioOnly = !audioOnly;
        // Switching to audio shows the audio image; switching back hides it and cancels the
        // notification whose id is the channel index.
        if (audioOnly) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioImage.setVisibility(View.VISIBLE);
        } else {
            audioImage.setVisibility(View.GONE);
            NotificationManager notificationManager = (NotificationManager) activityContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(channel.getIndex());
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("실시간 채널").setAction("tap")
                .setLabel(channel.getTitle() + "-" + (audioOnly ? "오디오" : "비디오")).build());
        Log.d(TAG, "VideoAd : setAudioMode");
        startLivePlayback();
        return true;
    }

    /**
     * Cancels the notification keyed by the previous channel's index, then stores the new channel
     * and resets to video mode; it does not start playback itself.
     */
    public void setChannel(ChannelObject channel) {
        if (audioImage != null) {
            audioImage.setVisibility(View.GONE);
        }

        if (this.channel != null) {
            NotificationManager notificationManager = (NotificationManager) activityContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(this.channel.getIndex());
        }

        this.channel = channel;
        audioOnly = false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Skipping stops the ad, marks it as played and switches straight to the live stream.
            case R.id.btnSkip:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("동영상광고").setAction("tap")
                        .setLabel("광고영상 SKIP").build());
                stopMedia();
                setAdPlaying(false);
                startLivePlayback();
                break;
            // After confirmation, opens the ad's detail URL in another activity and ends the ad
            // state; since the ad is then marked played, a later onResume starts the live stream.
            case R.id.btnSeeDetail:
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.alert_move)
                        .positiveText(R.string.yes)
                        .onPositive(
                                new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                      DialogAction which) {
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("동영상광고").setAction("tap")
                                                .setLabel("자세히보기").build());
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(ad.getDetailUrl()));
                                        startActivity(intent);
                                        setAdPlaying(false);
                                    }

                                }).negativeText(R.string.no).show();
                break;
        }
    }

    /**
     * Switches the ad overlay on or off; turning it off also marks the channel's ad as played, so
     * later startPlayback calls go straight to live.
     */
    public void setAdPlaying(boolean isPlaying) {

        // Cancels a skip reveal left from an earlier ad so it cannot show the button early.
        if (skipDelayTask != null) {
            skipButton.removeCallbacks(skipDelayTask);
        }

        showingAd = isPlaying;
        if (isPlaying) {
            // The detail button is shown only when the ad has a non-empty detail URL.
            if (ad.getDetailUrl() != null && !ad.getDetailUrl().equals("")) {
                detailButton.setVisibility(View.VISIBLE);
            } else {
                detailButton.setVisibility(View.GONE);
            }

            skipDelayTask = new Runnable() {

                @Override
                public void run() {
                    if (showingAd) {
                        skipLaterLayout.setVisibility(View.GONE);
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The skip button stays hidden behind the skip-later layout for 5000 ms; the delayed
            // task then shows it only if the ad is still playing.
            skipLaterLayout.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            skipButton.postDelayed(skipDelayTask, 5000);
        } else {
            setScreenKeepOn(false);
            channel.setHasAdPlayed(true);
            detailButton.setVisibility(View.GONE);
            skipLaterLayout.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            notifyAdEnded();
        }
    }

    /**
     * Keeps the screen awake through the window's decor view; without an attached activity the
     * error is only recorded.
     */
    protected void setScreenKeepOn(boolean flag) {
        try {
            getActivity().getWindow().getDecorView()
                    .setKeepScreenOn(flag);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Calls the host's cancelHideTimer when startLivePlayback begins an ad video.
     */
    protected void notifyVideoStarted() {
        try {
            ((MainActivity) activityContext).cancelHideTimer();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Surface events are ignored here; the subclass overrides them to track readiness.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activityContext is captured here, so it is already set when onCreate and later callbacks
        // run.
        activityContext = getActivity();
    }
}

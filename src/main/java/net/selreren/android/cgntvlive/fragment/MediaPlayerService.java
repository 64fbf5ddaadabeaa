/*
 * Plays a channel's audio stream in a foreground service that a client in the same process binds
 * to. The client gets the instance through LocalBinder, sets a StatusListener, then calls play,
 * which stores the channel index, audio url and title and runs startPlayback. startPlayback
 * replaces the foreground notification, takes wake and Wi-Fi locks once, creates the MediaPlayer
 * with its listeners on first use, and prepares the stream asynchronously; the prepared callback
 * starts audio and requests audio focus. Losing focus tears everything down through
 * releaseResources, and regaining it restarts playback from the stored url.
 */
package net.selreren.android.cgntvlive.fragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.selreren.android.cgntvlive.MainActivity;
import net.selreren.android.cgntvlive.R;
import net.selreren.android.cgntvlive.entity.ChannelObject;

import app.data.StatusListener;

public class MediaPlayerService extends Service {
    /**
     * Returns the service itself, so a client bound in the same process calls play and setCallback
     * directly on this object.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
    private static final String TAG = MediaPlayerService.class.getSimpleName();

    /**
     * Created lazily by startPlayback and set back to null by releaseResources, so the next
     * playback builds a fresh player with all listeners attached again.
     */
    public MediaPlayer mediaPlayer;
    private final IBinder binder = new LocalBinder();
    private String audioUrl;
    private AudioManager audioManager;
    private int channelIndex;
    private String channelTitle;
    /**
     * The player listeners call this without a null check; startPlayback returns early while it is
     * null, so it must be set before play.
     */
    private StatusListener callback;
    /**
     * Both locks are null when not held; startPlayback acquires each only while null so repeated
     * playback does not stack acquisitions, and releaseResources releases and clears them.
     */
    PowerManager.WakeLock wakeLock = null;
    WifiManager.WifiLock wifiLock = null;

    /**
     * Returns without effect until both a callback and a URL are set.
     */
    private void startPlayback(){
        if(callback == null || audioUrl == null) return;

        callback.onLoadingStarted();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // From Android 12 a PendingIntent must declare mutability, so there FLAG_IMMUTABLE
        // replaces FLAG_UPDATE_CURRENT rather than being combined with it.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

        int resId = 0;
        // Chooses the large notification icon from channelIndex, for example index 2 selects the
        // China thumbnail.
        switch (channelIndex){
            case 0:
                resId = R.drawable.thumb_korea_selected;
                break;
            case 1:
                resId = R.drawable.thumb_japan_selected;
                break;
            case 2:
                resId = R.drawable.thumb_china_selected;
                break;
            case 3:
                resId = R.drawable.thumb_usa_selected;
                break;
        }
        Drawable drawable = getResources().getDrawable(resId);
        // The cast assumes the chosen resource is a bitmap drawable; the bitmap becomes the
        // notification's large icon.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // Notification channels exist only from Android 8; the id matches the one used in
        // showForegroundNotification and by the builder below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel("selreren_live_audio_mode", "channel_name",
                    NotificationManager.IMPORTANCE_LOW);
            chan.setDescription("selreren_live");
            chan.enableLights(true);
            chan.setLightColor(Color.GREEN);
            chan.enableVibration(true);
            chan.setVibrationPattern(new long[]{100, 200, 100, 200});
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chan);
        }
        // Uses the same notification id as showForegroundNotification, so this replaces that
        // generic notification with one showing the channel title and thumbnail.
        startForeground(1, new NotificationCompat.Builder(this, "selreren_live_audio_mode")
                .setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(bitmap)
                .setContentTitle(channelTitle)
                .setContentText(getString(R.string.audio_info))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());

        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if(wakeLock == null)
        {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "selreren:wakelock");
            wakeLock.acquire();
        }

        if(wifiLock == null)
        {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.acquire();

        }

        Log.d(TAG, "VideoPlay() mPlayer.reset();");
        // Listeners are attached only when the player is created; later calls reuse the player and
        // reach the reset below directly.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // Clears the loading state, reports the codes and resets the player; returning false
            // makes MediaPlayer also call the completion listener, which starts playback again.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    callback.onLoadingFinished();
                    Log.e(TAG, "MediaPlayer setOnErrorListener (" + what + ", " + extra + ")");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("MediaPlayer OnErrorListener (" + what + ", " + extra + ")"));

                    mediaPlayer.reset();
                    return false;
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.d(TAG, "MediaPlayer onBufferingUpdate : " + percent);
                }
            });

            // Maps buffering start and end to the callback's loading start and finish, so stalls
            // during playback show as loading.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "MediaPlayer onInfo : " + what);
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        callback.onLoadingStarted();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        callback.onLoadingFinished();
                    }
                    return false;
                }
            });

            // Runs when prepareAsync finishes; audio focus is requested only after playback has
            // started.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    callback.onLoadingFinished();
                    Log.d(TAG, "MediaPlayer setOnPreparedListener");
                    mediaPlayer.start();
                    callback.onAudioPlaybackStarted();

                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            });
            // When the stream ends, notifies the callback and calls startPlayback again with the
            // stored url, reconnecting to the same stream.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "MediaPlayer setOnCompletionListener");
                    callback.onStart();
                    startPlayback();
                }
            });
        }

        try {
            // Resetting returns the player to its idle state, which setDataSource requires
            // whatever state the previous stream left it in.
            mediaPlayer.reset();
            Log.d(TAG, "VideoPlay() mPlayer.setDataSource();");
            mediaPlayer.setDataSource(audioUrl);
            synchronized (this) {
                Log.d(TAG, "VideoPlay() mPlayer.prepare();");
                // prepareAsync returns at once; the outcome arrives later through the prepared or
                // error listener.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            callback.onLoadingFinished();
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Drops foreground status and its notification, releases both locks and stops and frees the
     * player. All steps share one try block, so an exception is reported to Crashlytics and ends
     * the method.
     */
    private void releaseResources() {
        try {
            stopForeground(true);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reports false both when no player exists and when the player throws, such as from an invalid
     * state.
     */
    private boolean isPlaying(){
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Puts the service in the foreground with a minimal notification, without title or large icon,
     * before any channel is chosen.
     */
    private void showForegroundNotification(){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("selreren_live_audio_mode", "channel_name", NotificationManager.IMPORTANCE_DEFAULT));
        }

        startForeground(1, new NotificationCompat.Builder(this, "selreren_live_audio_mode")
                .setSmallIcon(R.drawable.icon_small)
                .setContentText(getString(R.string.audio_info))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
    }

    public MediaPlayerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "service in onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service created");

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it; fields start at
        // defaults then, so audio resumes only once a client calls play again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases player and locks first, then gives up audio focus.
        releaseResources();
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Removes foreground status and its notification when the app's task is removed; the
        // player and locks stay as they are.
        stopForeground(true);
    }

    /**
     * Each call overwrites the stored channel, and startPlayback resets an existing player rather
     * than creating a second one.
     */
    public void play(ChannelObject channelObject){
        channelIndex = channelObject.getIndex();
        audioUrl = channelObject.getAodUrl();
        channelTitle = channelObject.getTitle();

        startPlayback();
    }

    public void setCallback(StatusListener callback){
        this.callback = callback;
    }

    /**
     * Focus gain restarts playback from the stored url when nothing is playing, which after a loss
     * means building a new player, since releaseResources freed the old one.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.v(TAG, "AudioFocus: received AUDIOFOCUS_GAIN");
                    if (!isPlaying()) {
                        startPlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
                    // falls through: a permanent loss is handled like a transient one
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                    releaseResources();
                    break;
                // Other codes, such as a transient loss that allows ducking, are only logged and
                // leave playback unchanged.
                default:
                    Log.e(TAG, "Unknown audio focus change code");
            }
        }
    };
}

/*
 * Plays the channel with the platform MediaPlayer on the fragment's surface in video mode, and
 * hands audio-only playback to a bound MediaPlayerService. playMedia chooses between the two:
 * audio mode starts and binds the service, whose connection callback registers this fragment as
 * listener and plays the channel, while video mode unbinds the service, waits for a ready surface
 * and prepares the player asynchronously. The surfaceReady flag, set and cleared by the surface
 * callbacks, gates starting the player, and surfaceCreated retries playback skipped for lack of a
 * surface. Completion and buffering events feed back into the base class's ad handling, progress
 * display and analytics.
 */
package net.selreren.android.cgntvlive.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.data.StatusListener;
import net.selreren.android.cgntvlive.entity.ChannelObject;

public class MediaPlayerFragment extends AbstractPlayerFragment implements StatusListener {

	private static final String TAG = MediaPlayerFragment.class.getSimpleName();
	private MediaPlayer mediaPlayer;
	/**
	 * True between surfaceCreated and surfaceDestroyed unless the player could not attach to the
	 * surface; video playback neither prepares nor starts without it.
	 */
	private boolean surfaceReady = false;
	private MediaPlayerService playerService;
	/**
	 * True from onServiceConnected until the service is unbound or disconnects; decides whether
	 * playMedia and onDestroy must stop and unbind it.
	 */
	private boolean serviceBound;
	/** When playMedia last started a stream; the timing hits measure from here. */
	private long playStartTime;


	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Resizes the video when the root view grows, such as after rotation.
		view.addOnLayoutChangeListener(new LayoutListenerHolder().layoutListener);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		return view;
	}

    @Override
    public void onDestroy() {
        // The base class abandons audio focus and unregisters the screen receiver first; then the
        // local player is released and, in audio mode, the service is stopped and unbound.
        super.onDestroy();
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if(audioOnly && serviceBound) {
            getActivity().stopService(new Intent(getActivity(), MediaPlayerService.class));

            getActivity().unbindService(serviceConnection);
            playerService = null;
            serviceBound = false;

        }
    }

    @Override
	void playMedia(String path) {
		playStartTime = System.currentTimeMillis();
		if(audioOnly) {
			// Releases the local video player before the service takes over audio.
			stopMedia();
            Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
            // Android O and later start the service as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(playerIntent);
            } else {
                getActivity().startService(playerIntent);
            }
            // Binding delivers the service to serviceConnection, which starts playback by passing
            // the channel rather than this path.
            getActivity().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Leaving audio mode stops and unbinds the service so only the local player plays.
			if(serviceBound) {
				getActivity().stopService(new Intent(getActivity(), MediaPlayerService.class));

				getActivity().unbindService(serviceConnection);
				playerService = null;
				serviceBound = false;
			}
			// Without a surface nothing plays now; surfaceCreated calls startPlayback once the
			// surface exists.
			if (!surfaceReady) {
				return;
			}
			onLoadingStarted();

			Log.d(TAG, "VideoPlay() mPlayer.reset();");
			// The player is built lazily with its listeners, and stopMedia releases it to null, so
			// each stop leads to a fresh player here.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer player, int what, int extra) {
						switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							onLoadingStarted();
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							onLoadingFinished();
							break;
						default:
							break;
						}
						return false;
					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mplayer) {
						Log.d(TAG, "VideoPlay() mPlayer.start();");
						// If the surface went away during preparation, the prepared player is not
						// started.
						if(!surfaceReady) return;
						mediaPlayer.start();
						onLoadingFinished();
						resizeVideo();
					}
				});

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mplayer) {
						// A finished ad is recorded and ended, which makes startLivePlayback below
						// play the live stream; a finished live stream records its play time and
						// is restarted.
						if (showingAd) {
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("동영상광고").setAction("completed")
									.setLabel("광고영상 재생 완료").build());
							setAdPlaying(false);
						} else {
							long timeElapsed = System.currentTimeMillis() - playStartTime;
							tracker.send(new HitBuilders.TimingBuilder()
									.setCategory("실시간 채널")
									.setValue(timeElapsed)
									.setVariable(audioOnly ? "오디오"
											: "비디오").setLabel(channel.getTitle()).build());
						}
						startLivePlayback();
					}
				});
				try {
	                Log.d(TAG, "VideoPlay() mPlayer.setDisplay();");
					mediaPlayer.setDisplay(surfaceHolder);
				} catch (IllegalArgumentException e) {
					surfaceReady = false;
				}
			}
			try {
				// reset returns a reused player to the idle state so a new data source can be set.
				mediaPlayer.reset();
				Log.d(TAG, "VideoPlay() mPlayer.setDataSource();");
				mediaPlayer.setDataSource(path);
				synchronized (this) {
					Log.d(TAG, "VideoPlay() mPlayer.prepare();");
					mediaPlayer.prepareAsync();
				}
			} catch (Exception e) {
				// Hides progress that onLoadingStarted showed, since no prepare callback will follow.
				onLoadingFinished();
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	void stopMedia() {
		Log.d(TAG, "VideoReset() mPlayer.stop();");

		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		setScreenKeepOn(false);

	}

	@Override
	public void onAudioPlaybackStarted() {
		long timeElapsed = System.currentTimeMillis() - playStartTime;
		tracker.send(new HitBuilders.TimingBuilder()
				.setCategory("실시간 채널")
				.setValue(timeElapsed)
				.setVariable("오디오").setLabel(channel.getTitle()).build());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class LayoutListenerHolder {
		public final ResizeOnLayoutListener layoutListener = new ResizeOnLayoutListener();

		private class ResizeOnLayoutListener implements View.OnLayoutChangeListener {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Only growth with a non-zero area triggers a resize; e.g. rotating from 1080x1920
				// to 1920x1080 raises right and resizes, while shrinking does not.
				if (v.equals(rootView) && right * bottom > 0
						&& (right > oldRight || bottom > oldBottom)
						&& mediaPlayer != null && channel != null && surfaceReady) {
					resizeVideo();
				}
			}
		}
	}

	@Override
	boolean isMediaPlaying() {
		try {
			// isPlaying can throw in an invalid player state; that counts as not playing.
			return mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		}
	}

	@Override
	public void setChannel(ChannelObject channel) {
		super.setChannel(channel);
		// Playback starts only once the fragment is attached and a non-null channel is given.
		if (activityContext != null && channel != null) {
			Log.d(TAG, "VideoAd : setChannel");
			startPlayback();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated()");
		synchronized (this) {
			surfaceReady = true;
		}
		// Covers playMedia having returned early for lack of a surface; audio mode is left to the
		// service.
		if (!isMediaPlaying() && !audioOnly) {
			startPlayback();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed()");
		synchronized (this) {
			surfaceReady = false;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to MediaPlayerService; obtain the service instance from the binder
			MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
			playerService = binder.getService();
			serviceBound = true;

			Log.d(TAG, "Service connected");
            // Registers this fragment for status callbacks, then plays the current channel in the
            // service.
            playerService.setCallback(MediaPlayerFragment.this);
			playerService.play(channel);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only clears the references; playback is not restarted here.
			Log.e(TAG, "Service has unexpectedly disconnected");
			serviceBound = false;
			playerService = null;
		}
	};
}

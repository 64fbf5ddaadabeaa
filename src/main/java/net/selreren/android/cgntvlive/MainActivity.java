/*
 * Runs the landscape live-TV screen. It takes the channel list from the application object and
 * picks a start channel from a push extra or the saved preference. It hands that channel to a
 * media player fragment and fetches the channel's schedule for one day over HTTP. Each HTTP result
 * is posted as message 1 to messageHandler, which refills the scheduleItems list shared with
 * ScheduleAdapter and clears the progress overlay. One onClick switch handles the tabs, the
 * schedule day arrows, external links, the support popup, mute, audio-only and lock.
 * resetHideTimer, hideSystemBars and the touch and system-bar callbacks share hideHandler to hide
 * the bottom controls after five seconds, and locked overrides most of that.
 */
package net.selreren.android.cgntvlive;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.data.AlarmDatabase;
import app.databinding.ActMainBinding;

import net.selreren.android.cgntvlive.entity.AlarmItemObject;
import net.selreren.android.cgntvlive.entity.ChannelObject;
import net.selreren.android.cgntvlive.entity.LinkObject;
import net.selreren.android.cgntvlive.entity.NoticeObject;
import net.selreren.android.cgntvlive.entity.ScheduleObject;
import net.selreren.android.cgntvlive.fragment.AbstractPlayerFragment;
import net.selreren.android.cgntvlive.fragment.MediaPlayerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Set as the click listener for every button wired in onCreate, so onClick dispatches on the view
 * id.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Inflated in onCreate. Every view access goes through it, so no UI method can run before
	 * setContentView there.
	 */
	private ActMainBinding binding;
	/**
	 * Obtained in onCreate before ScheduleAdapter is built, because the adapter's constructor
	 * calls open on it.
	 */
	private AlarmDatabase alarmStore;

	private ChannelAdapter channelAdapter;
	private ScheduleAdapter scheduleAdapter;
	/**
	 * Created and committed in onCreate. switchChannel hands it each chosen channel, and it
	 * reports the audio-only and ad state that the touch, key and bar-hiding code checks.
	 */
	private AbstractPlayerFragment playerFragment;

	AudioManager audioManager = null;
	/**
	 * Set by the first back press. Message 2, sent 2000 ms later, clears it, so only a second
	 * press inside that window exits.
	 */
	boolean exitArmed = false;
	/**
	 * minVolume and maxVolume bound setVolumeLevel. maxVolume is read from the music stream in
	 * onCreate.
	 */
	private int minVolume = 0;
	private int maxVolume;
	private int currentVolume;
	/**
	 * Level captured just before muting, so that unmuting restores it.
	 */
	private int savedVolume;
	/**
	 * While true, the volume keys only show the volume panel and leave the level unchanged.
	 */
	private boolean muted;
	/**
	 * While true, onKeyDown swallows every key, touches only re-hide the system bars, and the
	 * bottom menu stays hidden.
	 */
	private boolean locked;
	/**
	 * Replaced by a new Handler in resetHideTimer and in the locked branch of the system UI
	 * listener, so each removeMessages call reaches only the latest instance.
	 */
	private Handler hideHandler;
	/**
	 * Holds a channel id (ChannelObject.getIndex), not a list position. onCreate overwrites it
	 * from the push extra or the lastChannel preference.
	 */
	private int channelIndex = 0;
	/**
	 * Copied from the current channel in switchChannel. Besides setting the date formats' zone, it
	 * chooses the region views, the support buttons, the pledge link and whether a schedule list
	 * is shown at all.
	 */
	private String timeZoneId = "Asia/Seoul";
	/**
	 * Built in onCreate from localized year, month and day strings, and given the channel's zone
	 * in switchChannel.
	 */
	private SimpleDateFormat headerFormat;
	private ArrayList<ChannelObject> channels = new ArrayList<>();
	private ArrayList<ScheduleObject> scheduleItems = new ArrayList<>();
	/**
	 * The day whose schedule is shown. The arrows and the empty-day step in messageHandler change
	 * this object in place, so every later loadSchedule call sees the adjusted time.
	 */
	private Date selectedDate;
	
	/**
	 * Formats days as fixed-width digits in the channel's zone. Because the width is fixed,
	 * comparing two formatted strings orders the days by date. The same string is appended to the
	 * schedule URL.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reset to false when a new list arrives. The next getView posts one scroll to the item on air
	 * and sets it back to true, so rebinding rows does not scroll the list again.
	 */
	private boolean scheduleScrolled = false;
	/**
	 * Set by the day arrows and cleared only by message 1. Until then it blocks further arrow
	 * presses and schedule row taps.
	 */
	private boolean scheduleLoading = false;
	private SharedPreferences prefs = null;
    /**
     * Memory and disk caching for the support images loaded in onClick.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * A full-window FrameLayout holding a spinner, added to the decor view in onCreate.
	 * showProgress and hideProgress only toggle its visibility.
	 */
	private FrameLayout progressOverlay;
	private Tracker tracker;

	/**
	 * The phone-support button opens a dialer, so it is shown only on devices that report
	 * telephony.
	 */
	private void updateCallButtonVisibility() {
		PackageManager manager = getPackageManager();
		if (manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
			binding.btnSupportARS.setVisibility(View.VISIBLE);
		else
			binding.btnSupportARS.setVisibility(View.GONE);
	}

	/**
	 * A missing handler for the intent is swallowed, so the tap simply does nothing. After leaving
	 * in audio-only mode, btnAudio is clicked programmatically, which toggles the player through
	 * the same toggleAudioOnly path as a tap.
	 */
	private void startExternalIntent(Intent intent) {
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
		}
		if (playerFragment != null && playerFragment.isAudioOnly())
			binding.btnAudio.performClick();
	}

	/**
	 * Built on the main thread while the activity is constructed, so HTTP callbacks post their UI
	 * work here. Message 1 carries a schedule list in obj, or null when there is nothing to show.
	 * Message 2 re-arms the back button.
	 */
	Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Los Angeles channels show no schedule list. The request result is dropped and
				// only the loading state is cleared; switchChannel has already set the no-schedule
				// text for that region.
				if ("America/Los_Angeles".equals(timeZoneId)) {
					binding.tvNoSchedule.setVisibility(View.VISIBLE);
					scheduleLoading = false;
					hideProgress();
					return;
				}
				// obj is null whenever the message came from sendEmptyMessage, that is from
				// failures, parse errors, an empty channel list or the network check. Those cases
				// take the null branch below.
				ArrayList<ScheduleObject> list = (ArrayList<ScheduleObject>)msg.obj;
				if (list != null) {
					if (list.size() > 0) {
						binding.tvNoSchedule.setVisibility(View.GONE);
						scheduleItems.clear();
						scheduleItems.addAll(list);
						// The header shows the formatted date followed by getDayOfWeekSuffix,
						// which is a space plus the localized weekday.
						binding.tvScheduleDate.setText(headerFormat.format(selectedDate) + getDayOfWeekSuffix(selectedDate));
						scheduleScrolled = false;
					}
					else {
						binding.tvNoSchedule.setVisibility(View.VISIBLE);
						scheduleItems.clear();
						// An empty past or future day shows only a toast. An empty today writes
						// the no_schedule text into the header instead.
						if (!dayFormat.format(new Date()).equals(dayFormat.format(selectedDate)))
							Toast.makeText(MainActivity.this, R.string.alert_no_schedule, Toast.LENGTH_SHORT).show();
						else
							binding.tvScheduleDate.setText(R.string.no_schedule);
						// An empty day steps selectedDate one day (86,400,000 ms) without
						// reloading. A day before today moves forward, a later one moves back and
						// an empty today stays, so the next arrow press starts from the adjusted date.
						int dayOrder = dayFormat.format(new Date()).compareTo(dayFormat.format(selectedDate));
						if (dayOrder > 0)	// move to next day
							selectedDate.setTime(selectedDate.getTime() + (1000 * 60 * 60 * 24));
						else if (dayOrder < 0)	// move to previous day
							selectedDate.setTime(selectedDate.getTime() - (1000 * 60 * 60 * 24));
					}
				}
				else {
					// With no list at all, the header is replaced by the no_schedule text whatever
					// day was requested.
					binding.tvNoSchedule.setVisibility(View.VISIBLE);
					scheduleItems.clear();
					binding.tvScheduleDate.setText(R.string.no_schedule);
				}
				// The adapter holds the same scheduleItems object, so clearing and refilling it in
				// place is enough before this notify.
				scheduleAdapter.notifyDataSetChanged();
				scheduleLoading = false;
				hideProgress();
				// The hide timer is restarted only when the menu is already showing, because
				// resetHideTimer makes the bottom menu visible and a schedule reply should not
				// bring it up.
				if (binding.bottomBtnLayout.getVisibility() == View.VISIBLE)
					resetHideTimer();
				break;
			case 2:	// 뒤로가기 버튼을 다시 누르기 위해 활성화
				// Arrives 2000 ms after the first back press.
				exitArmed = false;
				break;
			}
		}
	};

	/**
	 * position is a list index. It is logged as a tapped or default analytics event, then
	 * converted to the channel id that playChannel expects.
	 */
	private void selectChannel(int position, boolean tapped) {
		ChannelObject channel = channels.get(position);
		tracker.send(new HitBuilders.EventBuilder()
			.setCategory("실시간 채널")
			.setAction(tapped ? "tap" : "default")
			.setLabel(channel.getTitle())
			.build());
		playChannel(channel.getIndex());
	}
	
	private void playChannel(final int index) {
		// With the cellular preference off, only a Wi-Fi connection plays at once. Another network
		// type asks for confirmation first, and no network shows an error. The toggle button and
		// its label are also synced with the preference here.
		if (!prefs.getBoolean("3G", false)) {
			binding.btn3GOn.setSelected(false);
			binding.tvOnOff.setText("OFF");
			ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connMgr.getActiveNetworkInfo();
			if (nInfo != null) {
				// Type names are compared in upper case, so any type other than WIFI (mobile data,
				// for example) goes to the confirmation dialog.
				if (nInfo.getTypeName().toUpperCase().equals("WIFI"))
					switchChannel(index);
				else {
					new MaterialDialog.Builder(this)
					.content(R.string.wifiinfo)
					.positiveText(R.string.tvshow)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							switchChannel(index);
						}
					})
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Cancelling keeps the previous channel and reloads the schedule for
							// the day already selected, and that reload clears the spinner.
							hideProgress();
							loadSchedule(selectedDate);
						}
					})
					.show();
				}
			}
			else {
				hideProgress();
				new MaterialDialog.Builder(this)
				.content(R.string.alert_network_connection_error)
				.positiveText(R.string.ok)
				.show();
				// A null list sends case 1 down its no-schedule branch, which also clears
				// scheduleLoading.
				messageHandler.sendEmptyMessage(1);	// for hiding progress bar
			}
		}
		else {
			binding.btn3GOn.setSelected(true);
			binding.tvOnOff.setText("ON");
			switchChannel(index);
		}
	}

	/**
	 * from and to are list positions, found by id. An id that is not in the list aborts the switch
	 * and leaves channelIndex and the player untouched.
	 */
	private void switchChannel(int index) {
		showProgress();
		// Channels are looked up by id through ChannelObject equality; channelIndex holds that id.
		int from = channels.indexOf(new ChannelObject(channelIndex));
		int to = channels.indexOf(new ChannelObject(index));

		if (to < 0) {
			hideProgress();
			return;
		}

		channelIndex = index;
		
		// Rebinds only the old and new rows that are on screen, so the highlight moves without
		// redrawing the whole list. Example: the first visible position is 2 and from is 1, so the
		// child index is -1, getChildAt returns null and that row is skipped. It is bound normally
		// when it scrolls into view.
		int preVisibleFrom = from - binding.lvChannel.getFirstVisiblePosition();
		View convertViewFrom = binding.lvChannel.getChildAt(preVisibleFrom);

		if (convertViewFrom != null)
			channelAdapter.getView(from, convertViewFrom, binding.lvChannel);
		
		int preVisibleTo = to - binding.lvChannel.getFirstVisiblePosition();
		View convertViewTo = binding.lvChannel.getChildAt(preVisibleTo);

		if (convertViewTo != null)
			channelAdapter.getView(to, convertViewTo, binding.lvChannel);

		// Saves the id as lastChannel, which onCreate restores on the next launch. commit writes
		// synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("lastChannel", channelIndex);
		editor.commit();
		ChannelObject item = channels.get(to);
		playerFragment.setChannel(item);
		// The audio button is cleared because the player has just been given a new channel.
		binding.btnAudio.setSelected(false);
		// Both formats take the channel's zone, so the day boundaries, the URL date and the header
		// all follow the channel's region.
		timeZoneId = item.getTimezone();
		dayFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		headerFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));	// 년월일만
		// Each channel switch starts from the current moment, so the schedule shows today in the
		// new zone.
		selectedDate = new Date();
		loadSchedule(selectedDate);
		// Runs after timeZoneId is updated, because both view updates branch on it.
		updateSupportButtons();
		updateRegionViews();

		if ("America/Los_Angeles".equals(timeZoneId)) {
			binding.tvScheduleDate.setText(R.string.usa_schedule_title);
			binding.tvNoSchedule.setText(R.string.usa_schedule);
		}
		else {
			binding.tvNoSchedule.setText(R.string.no_schedule);
		}

		// Makes the bottom menu visible and restarts the five-second hide.
		resetHideTimer();
	}

	/**
	 * A non-null alarm is a stored record that is no longer valid and is registered again. A null
	 * alarm means a new record is built from the schedule item and saved through alarmStore. In
	 * both cases the visible row is then rebound so its alarm icon reflects the change.
	 */
	private void showAlarmRegisterDialog(final ScheduleObject schedule, final AlarmItemObject alarm, final int position) {
		new MaterialDialog.Builder(this)
		.content(R.string.alert_alarm_reg)
		.positiveText(R.string.ok)
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("편성표")
					.setAction("tap")
					.setLabel("알람설정")
					.build());
				if (alarm != null)
					alarm.registerAlarm();
				else {
					// The start is stored as date and time joined by a space, the same yyyy-MM-dd
					// HH:mm shape that ScheduleAdapter parses.
					AlarmItemObject alarmNew = new AlarmItemObject(
						null,
						schedule.getIdx(),
						schedule.getStartDate() + " " + schedule.getStartTime(),
						schedule.getStartTime(),
						schedule.getTitle(),
						schedule.getIndex(),
						timeZoneId);
					alarmStore.saveAlarm(alarmNew);
				}
				// Rebinds the tapped row only if it is still on screen, using the same child-index
				// arithmetic as switchChannel.
				int preVisiblePlay = position - binding.lvSchedule.getFirstVisiblePosition();
				View convertViewPlay = binding.lvSchedule.getChildAt(preVisiblePlay);

				if (convertViewPlay != null)
					scheduleAdapter.getView(position, convertViewPlay, binding.lvSchedule);
			}
		})
		.negativeText(R.string.cancel)
		.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				hideProgress();
			}
		})
		.show();
	}

	/**
	 * The alarm is removed by its own alarm id. Rebinding the row then asks alarmStore again, and
	 * the icon is selected only if the stored alarm is still valid.
	 */
	private void confirmAlarmCancel(final AlarmItemObject alarm, final int position) {
		new MaterialDialog.Builder(this)
		.content(R.string.alert_alarm_cancel)
		.positiveText(R.string.ok)
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("편성표")
					.setAction("tap")
					.setLabel("알람취소")
					.build());
				alarm.deleteAlarmFromAlarmManager(alarm.getAlarmIdx());
				int preVisibleStop = position - binding.lvSchedule.getFirstVisiblePosition();
				View convertViewStop = binding.lvSchedule.getChildAt(preVisibleStop);

				if (convertViewStop != null)
					scheduleAdapter.getView(position, convertViewStop, binding.lvSchedule);
			}
		})
		.negativeText(R.string.cancel)
		.show();
	}

	/**
	 * Seoul and Los Angeles channels show the companion-app block and the KR info text. Every
	 * other zone shows the generic info text.
	 */
	private void updateRegionViews() {
		if ("Asia/Seoul".equals(timeZoneId) || "America/Los_Angeles".equals(timeZoneId)) {
			binding.layoutFondant.setVisibility(View.VISIBLE);
			binding.tvOutInfoKR.setVisibility(View.VISIBLE);
			binding.tvOutInfo.setVisibility(View.GONE);
		}
		else {
			binding.layoutFondant.setVisibility(View.GONE);
			binding.tvOutInfoKR.setVisibility(View.GONE);
			binding.tvOutInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns without changes when there are no channels. Seoul shows the info button, and the
	 * call button depending on telephony. Los Angeles shows only the info button. Any other zone,
	 * or any exception, hides both.
	 */
	private void updateSupportButtons() {
		if (channels.size() == 0)
			return;

		try {
			if ("Asia/Seoul".equals(timeZoneId)) {
				binding.btnSupportInfo.setVisibility(View.VISIBLE);
	
				updateCallButtonVisibility();
			}
			else if("America/Los_Angeles".equals(timeZoneId)) {
				binding.btnSupportInfo.setVisibility(View.VISIBLE);
	
				binding.btnSupportARS.setVisibility(View.GONE);
			}
			else {
				binding.btnSupportInfo.setVisibility(View.GONE);
				binding.btnSupportARS.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			binding.btnSupportInfo.setVisibility(View.GONE);
			binding.btnSupportARS.setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner is shown first and is cleared when message 1 is handled, whichever way the
	 * request ends. The URL is the channel's schedule URL followed by the date formatted in the
	 * channel's zone.
	 */
	private void loadSchedule(final Date date) {
		showProgress();
		if (channels.size() == 0) {
			messageHandler.sendEmptyMessage(1);
			return;
		}
		// Finds the current channel by the id in channelIndex, the same lookup switchChannel uses.
		final ChannelObject channel = channels.get(channels.indexOf(new ChannelObject(channelIndex)));
		String scheduleUrl = channel.getScheduleUrlJson() + dayFormat.format(date);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(scheduleUrl, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				messageHandler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ArrayList<ScheduleObject> items = new ArrayList<>();
				try {
					// The body must be a JSON array of objects with key, broadcastDate, rt, title
					// and url. Each object becomes a ScheduleObject tagged with the channel id. A
					// null body yields an empty list. Any missing field or malformed JSON is
					// recorded and a null result is sent instead.
					if (responseString != null) {
						JSONArray array = new JSONArray(responseString);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ScheduleObject item = new ScheduleObject(
								obj.getInt("key"),
								obj.getString("broadcastDate"),
								obj.getString("rt"),
								obj.getString("title"),
								obj.getString("url"),
								channel.getIndex());
							items.add(item);
						}
					}
					messageHandler.sendMessage(Message.obtain(messageHandler, 1, items));
				}
				catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					messageHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Highlights the current channel by giving each row a selected or dim thumbnail. Thumbnails
	 * are tied to positions 0 to 3. A row at a higher position gets no background here, so a
	 * recycled view keeps its previous one.
	 */
	private class ChannelAdapter extends ArrayAdapter<ChannelObject> {
		private ArrayList<ChannelObject> channelList;
		private int layoutResId;

		public ChannelAdapter(Context context, int layoutResourceId, ArrayList<ChannelObject> objects) {
			super(context, layoutResourceId, objects);
			channelList = objects;
			layoutResId = layoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row only when the list offers no view to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutResId, null);
			}

			if (channelList != null) {
				ChannelObject item = channelList.get(position);
				if (item != null) {
					ImageView channelImg = convertView.findViewById(R.id.imgSelected);
					// channelIndex holds an id, so it is compared with the row's channel id.
					if (channelIndex == item.getIndex()) {
						switch (position) {
						case 0:
							channelImg.setBackgroundResource(R.drawable.thumb_korea_selected);
							break;
						case 1:
							channelImg.setBackgroundResource(R.drawable.thumb_japan_selected);
							break;
						case 2:
							channelImg.setBackgroundResource(R.drawable.thumb_china_selected);
							break;
						case 3:
							channelImg.setBackgroundResource(R.drawable.thumb_usa_selected);
							break;
						}
					}
					else {
						switch(position) {
						case 0:
							channelImg.setBackgroundResource(R.drawable.thumb_korea_dim);
							break;
						case 1:
							channelImg.setBackgroundResource(R.drawable.thumb_japan_dim);
							break;
						case 2:
							channelImg.setBackgroundResource(R.drawable.thumb_china_dim);
							break;
						case 3:
							channelImg.setBackgroundResource(R.drawable.thumb_usa_dim);
							break;
						}
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Renders each schedule item's time and title, its on-air styling and the action a tap on it
	 * takes. Its constructor opens alarmStore, so it must be built after onCreate has assigned
	 * alarmStore.
	 */
	private class ScheduleAdapter extends ArrayAdapter<ScheduleObject> {
		private ArrayList<ScheduleObject> scheduleList;
		private int layoutResId;

		public ScheduleAdapter(Context context, int layoutResourceId, ArrayList<ScheduleObject> objects) {
			super(context, layoutResourceId, objects);
			scheduleList = objects;
			layoutResId = layoutResourceId;
			// open database
			alarmStore.open();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutResId, null);
			}

			// The first bind after new data posts a one-time scroll. The item whose window start
			// <= now < start plus running minutes is centred using half the list width. Example:
			// start 20:00, running time 30, so the end is 20:30, and at 20:10 that item is chosen.
			// With no match the list scrolls to item 0.
			if (!scheduleScrolled) {
				binding.lvSchedule.clearFocus();
				binding.lvSchedule.post(new Runnable() {
					@Override
					public void run() {
						String onAirDatetime = "";
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
						int selectIndex = 0;
						for (int i = 0; i < scheduleList.size(); i++) {
							ScheduleObject item = scheduleList.get(i);
							onAirDatetime = item.getStartDate() + " " + item.getStartTime();
							Date oDate = null;
							try
							{
								oDate = df.parse(onAirDatetime);
							}
							catch (ParseException e)
							{
								FirebaseCrashlytics.getInstance().recordException(e);
							}

							if (oDate != null) {
						        Date currentDate = new Date();
								// The running time is read as minutes. Multiplying by 60L makes
								// the product a long before it is added to the start time.
								Date eDate = new Date(oDate.getTime() + Integer.parseInt(item.getRunningTime()) * 60L * 1000L);
								if (currentDate.equals(oDate) || (currentDate.after(oDate) && currentDate.before(eDate))) {
									selectIndex = i;
									break;
								}
							}
						}
						binding.lvSchedule.setSelectionFromLeft(selectIndex, binding.lvSchedule.getWidth() / 2);
					}
				});
				scheduleScrolled = true;
			}

			if (scheduleList != null) {
				RelativeLayout relativeLayout = convertView.findViewById(R.id.relativeLay);

				TextView time = convertView.findViewById(R.id.tvTime);
				TextView title = convertView.findViewById(R.id.tvTitle);
				ScheduleObject item = scheduleList.get(position);
				if (item != null) {
					// Each row is styled by its airing window, and its tag records what a tap
					// does: alarm for a show that has not started, replay for an ended show on
					// channel id 0 with a URL, none otherwise. onItemClick reads that tag.
					try {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
						Date oDate = df.parse(item.getStartDate() + " " + item.getStartTime());
				        Date currentDate = new Date();
						Date eDate = new Date(oDate.getTime() + Integer.parseInt(item.getRunningTime()) * 60L * 1000L);
						ImageView imgReplay = convertView.findViewById(R.id.btnReplay);
						imgReplay.setFocusable(false);
						imgReplay.setVisibility(View.GONE);
						if (currentDate.equals(oDate) || (currentDate.after(oDate) && currentDate.before(eDate))) {
							// 이미지배경과 string color 바꿔주기
							relativeLayout.setBackgroundResource(R.drawable.bg_timetable_play);
							time.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.stringSelected));
							title.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.stringSelected));
						}
						else {
							relativeLayout.setBackgroundResource(R.drawable.bg_timetable_normal);
							time.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.stringNormal));
							title.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.stringNormal));
						}
						ImageView imgAlarm = convertView.findViewById(R.id.btnAlarm);
						imgAlarm.setFocusable(false);
						convertView.setTag("none");
						// Once a show has started, the alarm icon becomes INVISIBLE rather than
						// GONE, so the row keeps its spacing.
						if (currentDate.getTime() > oDate.getTime()) {
							imgAlarm.setVisibility(View.INVISIBLE);
							if (currentDate.getTime() >= eDate.getTime()) {
								// Replay is offered only for channel id 0 and only when the item
								// has a non-empty URL.
								if (channelIndex == 0) {
									if (item.getUrl() != null && !item.getUrl().equals("")) {
										imgReplay.setVisibility(View.VISIBLE);
										convertView.setTag("replay");
									}
								}
							}
						}
						else {
							imgAlarm.setVisibility(View.VISIBLE);
							convertView.setTag("alarm");
							// The icon is selected only when a stored alarm for this item exists
							// and is valid.
							AlarmItemObject alarm = alarmStore.getAlarm(item.getIdx());
							if (alarm != null) {
								imgAlarm.setSelected(alarm.isValid());
							}
							else
								imgAlarm.setSelected(false);
						}
					}
					catch (ParseException e) {
						// If the start cannot be parsed, the styling, icons and tag keep whatever
						// the reused view held, but the time and title are still set below.
						FirebaseCrashlytics.getInstance().recordException(e);
					}
					time.setText(item.getStartTime());
					title.setText(item.getTitle());
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Shows the volume panel. Unless muted, it moves the music stream by amount from its current
	 * level. setVolumeLevel rejects values out of range. Example: max 15, level 15, +1 gives 16,
	 * which is rejected, and the label still reads 15/15.
	 */
	private void changeVolumeByKey(int amount) {
		binding.linearVolume.setVisibility(View.VISIBLE);
		
		if (!muted) {
			setVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + amount);
			binding.tvVolume.setText(currentVolume + "/" + maxVolume);
		}
		resetHideTimer();
	}

	/**
	 * Unlike playChannel, this accepts any active network when the cellular preference is off, not
	 * only Wi-Fi. It returns the player's result, or false when there is no network, and btnAudio
	 * updates its state only on true.
	 */
	private boolean toggleAudioOnly() {
		if (!prefs.getBoolean("3G", false)) {
			binding.btn3GOn.setSelected(false);
			binding.tvOnOff.setText("OFF");
		
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
			if (connMgr.getActiveNetworkInfo() != null)
				return playerFragment.toggleAudioOnly();
			else {
				hideProgress();
				new MaterialDialog.Builder(this)
				.content(R.string.alert_network_connection_error)
				.positiveText(R.string.ok)
				.show();
				return false;
			}
		}
		else	// allow Cellular
			return playerFragment.toggleAudioOnly();
	}

	/**
	 * Returns a space plus the localized weekday, computed in the channel's zone so that the
	 * weekday matches the formatted header date.
	 */
	public String getDayOfWeekSuffix(Date date) {
        StringBuilder sb = new StringBuilder(" ");

        Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(date.getTime());

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
        	sb.append(getResources().getString(R.string.monday));
            break;
        case Calendar.TUESDAY:
        	sb.append(getResources().getString(R.string.tuesday));
            break;
        case Calendar.WEDNESDAY:
        	sb.append(getResources().getString(R.string.wednesday));
            break;
        case Calendar.THURSDAY:
        	sb.append(getResources().getString(R.string.thursday));
            break;
        case Calendar.FRIDAY:
        	sb.append(getResources().getString(R.string.friday));
            break;
        case Calendar.SATURDAY:
        	sb.append(getResources().getString(R.string.saturday));
            break;
        case Calendar.SUNDAY:
        	sb.append(getResources().getString(R.string.sunday));
        }
        return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// The four tab buttons each select themselves, show their own panel and hide the other
		// three.
		switch(v.getId()) {
		case R.id.btnChannel:
			binding.btnChannel.setSelected(true);
			binding.btnReplay.setSelected(false);
			binding.btnSchedule.setSelected(false);
			binding.btnSetup.setSelected(false);
			
			binding.linearChannel.setVisibility(View.VISIBLE);
			binding.linearReplay.setVisibility(View.GONE);
			binding.linearSchedule.setVisibility(View.GONE);
			binding.linearSetup.setVisibility(View.GONE);
			
			resetHideTimer();
			break;
		case R.id.btnReplay:
			binding.btnChannel.setSelected(false);
			binding.btnReplay.setSelected(true);
			binding.btnSchedule.setSelected(false);
			binding.btnSetup.setSelected(false);
			
			binding.linearChannel.setVisibility(View.GONE);
			binding.linearReplay.setVisibility(View.VISIBLE);
			binding.linearSchedule.setVisibility(View.GONE);
			binding.linearSetup.setVisibility(View.GONE);
			
			resetHideTimer();
			break;
		case R.id.btnSchedule:
			binding.btnChannel.setSelected(false);
			binding.btnReplay.setSelected(false);
			binding.btnSchedule.setSelected(true);
			binding.btnSetup.setSelected(false);
			
			binding.linearChannel.setVisibility(View.GONE);
			binding.linearReplay.setVisibility(View.GONE);
			binding.linearSchedule.setVisibility(View.VISIBLE);
			binding.linearSetup.setVisibility(View.GONE);

			// The schedule list is redrawn when its panel appears.
			binding.lvSchedule.invalidate();
			
			resetHideTimer();
			break;
		case R.id.btnSetup:
			binding.btnChannel.setSelected(false);
			binding.btnReplay.setSelected(false);
			binding.btnSchedule.setSelected(false);
			binding.btnSetup.setSelected(true);
			
			binding.linearChannel.setVisibility(View.GONE);
			binding.linearReplay.setVisibility(View.GONE);
			binding.linearSchedule.setVisibility(View.GONE);
			binding.linearSetup.setVisibility(View.VISIBLE);
			
			resetHideTimer();
			break;
		case R.id.btnScheduleNext:	// 더블클릭 방지
			// The first press moves one day and loads it. scheduleLoading then blocks further
			// presses until message 1 is handled, so requests do not stack up.
			if (!scheduleLoading) {
				selectedDate.setTime(selectedDate.getTime() + (1000 * 60 * 60 * 24));	// 24시간 앞으로
				loadSchedule(selectedDate);
				scheduleLoading = true;
			}
			break;
		case R.id.btnSchedulePre:	// 더블클릭 방지
			if (!scheduleLoading) {
				// Same guard as btnScheduleNext, stepping one day back.
				selectedDate.setTime(selectedDate.getTime() - (1000 * 60 * 60 * 24));	// 24시간 뒤로
				loadSchedule(selectedDate);
				scheduleLoading = true;
			}
			break;
		case R.id.btnYouTube:
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("다시보기")
				.setAction("tap")
				.setLabel("유튜브")
				.build());
			// Links come from the application object and are keyed by channel id.
			ArrayList<LinkObject> links = SelreRenApplication.getInstance().links;
			// Links are found by channelIndex through LinkObject equality. Channels without an entry
			// are skipped.
			int link = links.indexOf(new LinkObject(channelIndex));
			if (link >= 0) {
				Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(link).getYoutubeUrl()));
				startExternalIntent(webintent);
				resetHideTimer();
			}
			break;
		case R.id.btnMWeb:
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("다시보기")
				.setAction("tap")
				.setLabel("모바일웹")
				.build());
			links = SelreRenApplication.getInstance().links;
			// Same lookup as btnYouTube, but opening the mobile web URL.
			link = links.indexOf(new LinkObject(channelIndex));
			if (link >= 0) {
				Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(link).getMobileUrl()));
				startExternalIntent(webintent);
				resetHideTimer();
			}
			break;
		case R.id.btnFaceBook:
			Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/examplepage"));
			startExternalIntent(webintent);
			resetHideTimer();
			break;
		case R.id.btn3GOn:
			// Flips the cellular preference that playChannel and toggleAudioOnly read, and syncs
			// the toggle button and its label.
			SharedPreferences.Editor editor = prefs.edit();
			if (!prefs.getBoolean("3G", false)) {
				editor.putBoolean("3G", true);
				binding.btn3GOn.setSelected(true);
				binding.tvOnOff.setText("ON");
			}
			else {
				editor.putBoolean("3G", false);
				binding.btn3GOn.setSelected(false);
				binding.tvOnOff.setText("OFF");
			}
			editor.commit();
			resetHideTimer();
			break;
		case R.id.btnFondant:
			Intent fondantIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.companion"));
			startExternalIntent(fondantIntent);
			resetHideTimer();
			break;
		case R.id.btnSupportInfo:
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("후원하기")
				.setAction("tap")
				.setLabel("정기후원")
				.build());
			// The spinner is shown before the image starts loading. A random support URL is
			// picked, since Math.random() * size floors to a value from 0 to size - 1. Its
			// resolution placeholder is replaced with 1920x1080.
			progressOverlay.setVisibility(View.VISIBLE);
			ArrayList<String> supports = SelreRenApplication.getInstance().supports;
			if (supports.size() > 0) {
			    String url = supports.get((int) (Math.random() * supports.size()));
				ImageLoader.getInstance().displayImage(url.replace("[resolution]", "1920x1080"), binding.imgSupport, imageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Every image-load callback except onLoadingStarted hides the progress overlay. With no
						// support URLs, the overlay stays until btnSupportClose hides it.
						hideProgress();
					}
	
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
	
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						hideProgress();
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						hideProgress();
					}
			    });
			}
			// The popup is shown even when there are no support URLs.
			binding.relativeSupport.setVisibility(View.VISIBLE);
			resetHideTimer();
			break;
		case R.id.btnSupportARS:
			new MaterialDialog.Builder(this)
			.content(R.string.ars_text)
			.positiveText(R.string.ok)
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("후원하기")
						.setAction("tap")
						.setLabel("ARS후원")
						.build());
					// ACTION_DIAL only opens the dialer with the number filled in. It does not
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:060-555-0100"));
					startExternalIntent(intent);
				}
			})
			.negativeText(R.string.cancel)
			.show();
			resetHideTimer();
			break;
		case R.id.btnSupportOk:
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("후원하기")
				.setAction("tap")
				.setLabel("후원약정하기")
				.build());
			// The pledge link depends on the channel's region. Other zones open nothing and only
			// restart the hide timer.
			if ("Asia/Seoul".equals(timeZoneId)) {
				webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://donate.example/pledge/?utm_source=LiveApp"));
				startExternalIntent(webintent);
			}
			else if ("America/Los_Angeles".equals(timeZoneId)) {
				webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://foundation.example/"));
				startExternalIntent(webintent);
			}
			resetHideTimer();
			break;
		case R.id.btnSupportClose:
			if (binding.relativeSupport.getVisibility() == View.VISIBLE) {
				binding.relativeSupport.setVisibility(View.GONE);
				// Clearing the image drops the loaded bitmap when the popup closes.
				binding.imgSupport.setImageDrawable(null);
			}
			hideProgress();
			resetHideTimer();
			break;
		case R.id.linearLayCall:
			new MaterialDialog.Builder(this)
			.content("02-555-0199")
			.positiveText(R.string.ok)
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02-555-0199"));
					startExternalIntent(intent);
				}
			})
			.negativeText(R.string.cancel)
			.show();
			resetHideTimer();
			break;
		case R.id.linearLayMail:
            // The mail app is chosen through the system chooser, with the recipient preset.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"webteam@mail.example"});
            emailIntent.setType("plain/text");

            try {
				startExternalIntent(Intent.createChooser(emailIntent, "Choose Email Client"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
            resetHideTimer();
			break;
		case R.id.btnAudio:
			// The button's selected state follows the player only when the toggle was accepted.
			if (toggleAudioOnly())
				binding.btnAudio.setSelected(playerFragment.isAudioOnly());
			break;
		case R.id.btnMute:
			// Muting stores currentVolume before setting the level to 0. Unmuting restores that
			// stored level.
			muted = !muted;
			if (muted) {
				binding.btnMute.setSelected(true);
				savedVolume = currentVolume;
				setVolumeLevel(0);
			}
			else {
				binding.btnMute.setSelected(false);
				setVolumeLevel(savedVolume);
			}
			resetHideTimer();
			break;
		case R.id.btnLock:
		case R.id.btnUnLock:
			// Lock and unlock share one toggle. Locking hides the bottom menu and the system bars
			// and swaps the buttons. Unlocking swaps them back and shows the menu through
			// resetHideTimer.
			locked = !locked;

			if (locked) { // 고정될 때 하단메뉴를 감춘다
				binding.bottomBtnLayout.setVisibility(View.GONE);
				binding.btnLock.setVisibility(View.GONE);
				binding.btnUnLock.setVisibility(View.VISIBLE);
				hideSystemBars();
			} else {
				binding.btnLock.setVisibility(View.VISIBLE);
				binding.btnUnLock.setVisibility(View.GONE);
				resetHideTimer();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActMainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Full screen을 위해 Landscape로 고정
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		SelreRenApplication application = (SelreRenApplication) getApplicationContext();
	    tracker = application.getTracker();
	    tracker.setScreenName("메인화면");
    	tracker.send(new HitBuilders.ScreenViewBuilder().build());

		prefs = getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);

	    headerFormat = new SimpleDateFormat("yyyy" + getString(R.string.year) + " MM" + getString(R.string.month) + " dd" + getString(R.string.day));
	    alarmStore = AlarmDatabase.getInstance(this);

		// notices for the current nation
		String notices = "";
		// Only notices whose nation matches the app language are joined, each followed by a run of
		// spaces, into one scrolling line.
		for (NoticeObject notice : SelreRenApplication.getInstance().getNotices())
			if (notice.getNation().equals(SelreRenApplication.getInstance().getLanguage()))
				notices = notices + notice.getNotice() + "         ";
		binding.tvNoticeTitle.setText(notices);

		// react to system bar visibility changes
        binding.tvNoticeTitle.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // navigation bar is visible
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                	if (!locked) {
						if (binding.relativeSupport.getVisibility() == View.VISIBLE || playerFragment.isShowingAd()) {
							if (binding.bottomBtnLayout.getVisibility() == View.VISIBLE || binding.linearVolume.getVisibility() == View.VISIBLE) {
								binding.bottomBtnLayout.setVisibility(View.GONE);
								binding.linearVolume.setVisibility(View.GONE);
							}
						}
						else
							resetHideTimer();
                    } else {
						if (visibility == 0) {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
							hideHandler = new Handler();
							hideHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									hideSystemBars();
								}
							}, 1500);
						}
					}
                } else if (!locked) {
					if (binding.bottomBtnLayout.getVisibility() == View.VISIBLE || binding.linearVolume.getVisibility() == View.VISIBLE) {
						binding.bottomBtnLayout.setVisibility(View.GONE);
						binding.linearVolume.setVisibility(View.GONE);
					}
                } else
                    if (visibility == 0)
                        hideSystemBars();
            }
        });

		binding.btnChannel.setSelected(true);

        // click listeners
		binding.btnChannel.setOnClickListener(this);
		binding.btnReplay.setOnClickListener(this);
		binding.btnSchedule.setOnClickListener(this);
		binding.btnSetup.setOnClickListener(this);
		binding.btnAudio.setOnClickListener(this);
		binding.btnMute.setOnClickListener(this);
		binding.btnLock.setOnClickListener(this);
		binding.btnUnLock.setOnClickListener(this);
		binding.linearLayCall.setOnClickListener(this);
		binding.linearLayMail.setOnClickListener(this);

        // allocate audiomanager
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Volume is read from and written to the music stream only.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// The application's own list object is shared with ChannelAdapter and every lookup in this
		// class.
		channels = SelreRenApplication.getInstance().getChannels();
		channelAdapter = new ChannelAdapter(this, R.layout.cell_video, channels);
		binding.lvChannel.setAdapter(channelAdapter);
		binding.lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectChannel(position, true);
			}
		});
		
		// Any touch on the list restarts the hide timer. Returning false lets the list still
		// scroll and take clicks.
		binding.lvChannel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetHideTimer();
				return false;
			}
		});

		binding.btnSchedulePre.setOnClickListener(this);
		binding.btnScheduleNext.setOnClickListener(this);

		scheduleAdapter = new ScheduleAdapter(this, R.layout.cell_schedule, scheduleItems);
		binding.lvSchedule.setAdapter(scheduleAdapter);
		binding.lvSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taps are ignored while a schedule request is pending, because scheduleItems may
				// be replaced at any moment.
				if (scheduleLoading) return;
				if (view.getTag().equals("alarm")) {
					final ScheduleObject schedule = scheduleItems.get(position);
					final AlarmItemObject alarm = alarmStore.getAlarm(schedule.getIdx());
					if (alarm == null)
						showAlarmRegisterDialog(schedule, alarm, position);
					else {
						if (alarm.isValid())
							confirmAlarmCancel(alarm, position);
						else
							showAlarmRegisterDialog(schedule, alarm, position);
					}
					resetHideTimer();
				}
				else if (view.getTag().equals("replay")) {
					new MaterialDialog.Builder(MainActivity.this)
					.content(R.string.alert_replay)
					.positiveText(R.string.ok)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							tracker.send(new HitBuilders.EventBuilder()
								.setCategory("편성표")
								.setAction("tap")
								.setLabel("다시재생")
								.build());
							// The URL is read from scheduleItems when OK is pressed, not when the
							// row was tapped.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduleItems.get(position).getUrl()));
							startExternalIntent(intent);
						}
					})
					.negativeText(R.string.cancel)
					.show();
				}
			}
		});
		binding.lvSchedule.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetHideTimer();
				return false;
			}
		});

		binding.btn3GOn.setOnClickListener(this);

		binding.btnMWeb.setOnClickListener(this);
		binding.btnFaceBook.setOnClickListener(this);
		binding.btnYouTube.setOnClickListener(this);
		binding.btnFondant.setOnClickListener(this);

		binding.btnSupportInfo.setOnClickListener(this);
		binding.btnSupportARS.setOnClickListener(this);
		binding.btnSupportClose.setOnClickListener(this);
		binding.btnSupportOk.setOnClickListener(this);

		// The overlay fills the window, and its spinner is centred.
		FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);

		progressOverlay = new FrameLayout(this);
		progressOverlay.setLayoutParams(frame);
		ProgressBar progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT,
			Gravity.CENTER);
		progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.custom_spinner));
		progressBar.setLayoutParams(layoutParams);
		progressOverlay.addView(progressBar);
		ViewGroup root = (ViewGroup)getWindow().getDecorView();
		// Added to the decor view, so the overlay covers the whole window, including the player
		// fragment.
		root.addView(progressOverlay);

		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		playerFragment = new MediaPlayerFragment();
		tx.replace(R.id.fragment_container, playerFragment);
		tx.commit();

		Bundle pushBundle = getIntent().getExtras();
		// A push extra selects the channel id. Without extras, the last saved id is used,
		// defaulting to 0.
		if (pushBundle != null)
			channelIndex = pushBundle.getInt("pushIndex");
		else
			channelIndex = prefs.getInt("lastChannel", 0);

		if (channels.size() > 0) {
			int index = channels.indexOf(new ChannelObject(channelIndex));		// linear search
			// An id that is not in the list falls back to the first entry when the channel is
			// selected.
			binding.lvChannel.setSelection(index);
			selectChannel(index == -1 ? 0 : index, false);
		}

		// Covers the case of an empty channel list, where switchChannel never set the date.
		selectedDate = new Date();

		updateSupportButtons();
		updateRegionViews();
	}

	@Override
	protected void onDestroy() {
		// In audio-only mode, the notification whose id is the player's channel index is
		// cancelled.
		if (playerFragment != null && playerFragment.isAudioOnly()) // hide custom notification
			((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(playerFragment.getChannelIndex());
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!locked) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				changeVolumeByKey(-1);
			else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				changeVolumeByKey(1);
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (binding.relativeSupport.getVisibility() == View.VISIBLE) {	// support popup visible
					binding.relativeSupport.setVisibility(View.GONE);
					return false;
				}
				if (!exitArmed) {
					Toast.makeText(this, R.string.closeapp, Toast.LENGTH_SHORT).show();
					exitArmed = true;
					messageHandler.sendEmptyMessageDelayed(2, 2000);
					return false;
				}
				onBackPressed();
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final View decorView = getWindow().getDecorView();
			int decorViewWidth = decorView.getWidth();
			int decorViewHeight = decorView.getHeight();
			Rect middle = new Rect(0, binding.linearChannel.getTop(), decorViewWidth, decorViewHeight);

			if (!locked) {
				if (binding.relativeSupport.getVisibility() == View.VISIBLE) {
					binding.bottomBtnLayout.setVisibility(View.GONE);
					binding.linearVolume.setVisibility(View.GONE);
					return super.onTouchEvent(event);
				}
				else if (playerFragment.isShowingAd()) {
					boolean result = super.onTouchEvent(event);
					if (result) {
						binding.bottomBtnLayout.setVisibility(View.GONE);
						binding.linearVolume.setVisibility(View.GONE);
						return result;
					}
				}
				if (binding.bottomBtnLayout.getVisibility() == View.VISIBLE || binding.linearVolume.getVisibility() == View.VISIBLE) {
					if (!middle.contains((int)event.getX(), (int)event.getY())) {
						binding.bottomBtnLayout.setVisibility(View.GONE);
						binding.linearVolume.setVisibility(View.GONE);
						hideSystemBars();
					}
				}
				else
					resetHideTimer();	// Video View & Nothing View
			}
			else
				hideSystemBars();
		}
		return true;
	}
	
	/**
	 * Levels outside minVolume to maxVolume are ignored and leave currentVolume unchanged. Flag 0
	 * changes the level without showing the system volume UI.
	 */
	public void setVolumeLevel(int level) {
		if (level > maxVolume || level < minVolume)
			return;
		currentVolume = level;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	}
	
	public void showProgress() {
		progressOverlay.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		progressOverlay.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the bottom menu unless the volume panel is up, then posts a new 5000 ms runnable on a
	 * fresh Handler. When it runs, it hides whichever controls are visible, along with the system
	 * bars.
	 */
	public void resetHideTimer() {
		if (hideHandler != null)
			hideHandler.removeMessages(0);
		if (binding.linearVolume.getVisibility() != View.VISIBLE) {
			binding.bottomBtnLayout.setVisibility(View.VISIBLE);
        	cancelHideTimer();
		}
		hideHandler = new Handler();
		hideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (binding.bottomBtnLayout.getVisibility() == View.VISIBLE || binding.linearVolume.getVisibility() == View.VISIBLE) {
					binding.bottomBtnLayout.setVisibility(View.GONE);
					binding.linearVolume.setVisibility(View.GONE);
					hideSystemBars();
				}
			}
		}, 5000);
	}
	
	public void cancelHideTimer() {
		if (hideHandler != null)
			hideHandler.removeMessages(0);
    }

	/**
	 * Does nothing while the support popup or an ad is showing. Otherwise it hides the navigation
	 * bar in sticky immersive mode, so a swipe shows it only briefly.
	 */
	public void hideSystemBars() {
    	if (binding.relativeSupport.getVisibility() == View.VISIBLE)
			return;
        if (playerFragment.isShowingAd())
			return;

		if (hideHandler != null)
			hideHandler.removeMessages(0);

        View curView = getWindow().getDecorView();
        curView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

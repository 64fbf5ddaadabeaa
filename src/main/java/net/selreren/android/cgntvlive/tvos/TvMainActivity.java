/*
 * Runs the TV home screen: a player fragment plays the selected live channel while an overlay
 * shows that channel's schedule for one day, and remote keys switch channels, step days and toggle
 * the overlay. onCreate loads notices and channels from the application, restores the last channel
 * from preferences and calls selectChannel, which goes through changeChannel to set the player,
 * the channel timezone and today's date, then calls loadSchedule. loadSchedule fetches the day
 * over HTTP and hands the parsed list to scheduleHandler on the main thread, which fills the
 * shared schedules list that ScheduleAdapter renders and scrolls to the airing programme. The
 * scheduleRequesting flag blocks further day steps until the handler finishes, and showControls
 * hides the overlay again after 5 seconds.
 */
package net.selreren.android.cgntvlive.tvos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import databinding.ActivityTvMainBinding;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import net.selreren.android.cgntvlive.SelreRenApplication;
import net.selreren.android.cgntvlive.R;
import net.selreren.android.cgntvlive.entity.ChannelObject;
import net.selreren.android.cgntvlive.entity.NoticeObject;
import net.selreren.android.cgntvlive.entity.ScheduleObject;
import net.selreren.android.cgntvlive.fragment.AbstractPlayerFragment;
import net.selreren.android.cgntvlive.fragment.MediaPlayerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvMainActivity extends FragmentActivity implements View.OnClickListener {

    private ActivityTvMainBinding binding;
    /**
     * Full-window spinner layer, built in onCreate and added to the decor view so it covers the
     * whole screen.
     */
    private FrameLayout loadingLayout;
    /**
     * Replaced by a new Handler on every showControls call; the other methods only remove its
     * pending messages.
     */
    private Handler hideHandler;

    // 데이터
    private int channelIndex = 0; // 선택된 채널
    /**
     * Used by the date formats, the weekday label and the adapter's airing check; changeChannel
     * replaces it.
     */
    private String timezone = "Asia/Seoul"; // 선택된 채널의 시간대
    private ArrayList<ChannelObject> channels = new ArrayList<>(); // 표시되는 채널 리스트
    private Date selectedDate; // 편성표가 표시된 날짜
    /**
     * The adapter holds this same list object, so the handler changes it in place with clear and
     * addAll rather than assigning a new list.
     */
    private ArrayList<ScheduleObject> schedules = new ArrayList<>(); // 편성표
    private SimpleDateFormat headerFormat;
    /**
     * changeChannel gives it the channel's timezone, so the requested day and the date comparisons
     * in the handler use the channel's local day.
     */
    private SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ScheduleAdapter adapter;
    private AbstractPlayerFragment playerFragment;
    private boolean initialScrollDone = false; // 편성표 최초 로딩 후 한번만 스크롤을 해당하는 시간으로 이동
    private boolean scheduleRequesting = false; // 편성표 이전, 다음날 버튼 연속 클릭 방지

    private Tracker tracker;

    /**
     * 선호설정
     */
    private SharedPreferences preferences = null;

    private void launchIntent(Intent intent) {
        // The flag is set before the launch and cleared again when no activity handles the
        // intent.
        playerFragment.keepPlaying = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            playerFragment.keepPlaying = false;
        }
    }

    private void selectChannel(int index, boolean tapped) {
        // index is a position in channels, not the channel's own index value; changeChannel is
        // given the latter.
        ChannelObject channel = channels.get(index);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("실시간 채널")
                .setAction(tapped ? "tap" : "default")
                .setLabel(channel.getTitle())
                .build());

        changeChannel(channel.getIndex());
    }

    /**
     * 선택된 채널&날짜의 스케줄을 로딩.
     */
    private void loadSchedule(Date date) {
        // The spinner is hidden by scheduleHandler once the request ends, whether it succeeded or
        // failed.
        showLoading();

        // With no channels, the handler gets what 1 with a null obj and shows the no-schedule
        // state.
        if (channels.size() == 0) {
            scheduleHandler.sendEmptyMessage(1);
            return;
        }

        // Finds the current channel by building a ChannelObject from channelIndex and looking it
        // up with indexOf; the URL is that channel's base schedule URL with the yyyy-MM-dd date
        // appended.
        final ChannelObject channel = channels.get(channels.indexOf(new ChannelObject(channelIndex)));
        String scheduleUrl = channel.getScheduleUrlJson() + requestDateFormat.format(date);

        AsyncHttpClient client = new AsyncHttpClient();
        // Every outcome reaches scheduleHandler as message 1: the parsed list on success, a null
        // obj on HTTP failure or a parse error.
        client.get(scheduleUrl, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 프로그램 편성표 업데이트 실패
                scheduleHandler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null body leaves this list empty, which the handler treats as a day with no
                // schedule.
                ArrayList<ScheduleObject> scheduleList = new ArrayList<>();
                try {
                    if (responseString != null) {
                        JSONArray scheduleArray = new JSONArray(responseString);
                        for (int index = 0; index < scheduleArray.length(); index++) {
                            JSONObject jsonObject = scheduleArray.getJSONObject(index);
                            // Each entry must have all five keys; a missing key or wrong type
                            // throws, and the catch sends a null obj instead of a partial list.
                            scheduleList.add(new ScheduleObject(
                                    jsonObject.getInt("key"),
                                    jsonObject.getString("broadcastDate"),
                                    jsonObject.getString("rt"),
                                    jsonObject.getString("title"),
                                    jsonObject.getString("url"),
                                    channel.getIndex()
                            ));
                        }
                    }

                    Message msg = Message.obtain(scheduleHandler, 1, scheduleList);
                    scheduleHandler.sendMessage(msg);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    scheduleHandler.sendEmptyMessage(1);
                }
            }

        });
    }

    /**
     * Created while the activity is being built on the main thread, so messages are handled there
     * and can touch views. The result has three cases: a non-empty list replaces the schedule, an
     * empty list shows the no-schedule text and moves the date back, and null means failure.
     */
    Handler scheduleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                ArrayList<ScheduleObject> scheduleList = (ArrayList<ScheduleObject>) msg.obj;
                if (scheduleList != null) {
                    if (scheduleList.size() > 0) {
                        binding.scheduleList.setVisibility(View.VISIBLE);
                        binding.tvNoSchedule.setVisibility(View.GONE);

                        schedules.clear();
                        schedules.addAll(scheduleList);

                        // The header date and the weekday label are both computed in the channel's
                        // timezone.
                        binding.tvScheduleDate.setText(headerFormat.format(selectedDate) + getDayOfWeekLabel(selectedDate));

                        initialScrollDone = false; // 다음 스케줄을 보여줄때 한번 스크롤.
                    } else {
                        //프로그램 편성표 없음
                        binding.tvNoSchedule.setVisibility(View.VISIBLE);

                        schedules.clear();

                        // Both strings use the fixed-width, zero-padded yyyy-MM-dd format, so
                        // comparing them as strings gives calendar order.
                        String currentDate = requestDateFormat.format(new Date());
                        String userSelectedDate = requestDateFormat.format(selectedDate);
                        if (!currentDate.equals(userSelectedDate)) {
                            Toast.makeText(TvMainActivity.this, R.string.alert_no_schedule, Toast.LENGTH_SHORT).show();
                        } else {
                            binding.tvScheduleDate.setText(R.string.no_schedule);
                        }

                        // 편성표가 없으므로 선택 날짜를 하루 되돌림
                        // Moves selectedDate one day toward today: forward from a past day, back
                        // from a future one, and an empty today stays. This reverses the prev/next
                        // step that led to an empty day.
                        if (currentDate.compareTo(userSelectedDate) > 0) {
                            selectedDate.setTime(selectedDate.getTime() + (24 * 60 * 60 * 1000));
                        } else if (currentDate.compareTo(userSelectedDate) < 0) {
                            selectedDate.setTime(selectedDate.getTime() - (24 * 60 * 60 * 1000));
                        }
                    }
                } else {
                    // Failure path: the list is cleared but selectedDate is left as it was.
                    binding.tvNoSchedule.setVisibility(View.VISIBLE);
                    schedules.clear();
                    binding.tvScheduleDate.setText(R.string.no_schedule);
                }

                // The adapter is refreshed before scheduleRequesting is cleared; the next/previous
                // buttons and the list's item clicks only act again after this point.
                adapter.notifyDataSetChanged();
                scheduleRequesting = false;
                hideLoading();

                // 오버레이가 보여지는상태면 5초 추가.
                if (binding.overlayLayout.getVisibility() == View.VISIBLE) {
                    // Calling showControls again restarts the 5 second hide timer, so the overlay
                    // does not vanish right after new data appears.
                    showControls();
                }
            }
        }

    };

    /**
     * 타임존에 맞춰서 요일을 표시
     */
    public String getDayOfWeekLabel(Date date) {
        // The weekday comes from a Calendar set to the channel timezone, so near midnight it can
        // differ from the device's local weekday.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timezone));
        cal.setTimeInMillis(date.getTime());
        String dayOfWeek = " ";
        // The result starts with a space so it can follow the formatted header date directly.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY: dayOfWeek += getResources().getString(R.string.sunday); break;
            case Calendar.MONDAY: dayOfWeek += getResources().getString(R.string.monday); break;
            case Calendar.TUESDAY: dayOfWeek += getResources().getString(R.string.tuesday); break;
            case Calendar.WEDNESDAY: dayOfWeek += getResources().getString(R.string.wednesday); break;
            case Calendar.THURSDAY: dayOfWeek += getResources().getString(R.string.thursday); break;
            case Calendar.FRIDAY: dayOfWeek += getResources().getString(R.string.friday); break;
            case Calendar.SATURDAY: dayOfWeek += getResources().getString(R.string.saturday); break;
        }
        return dayOfWeek;
    }

    /**
     * 광고 재생중이 아니면 숨김 타이머 해제
     */
    public void clearHideTimerIfIdle() {
        // While an ad is showing, pending hide messages are kept.
        if (playerFragment.isShowingAd()) {
            return;
        }
        if (hideHandler != null) {
            hideHandler.removeMessages(0);
        }
    }

    /**
     * 오버레이 표시 후 5초 뒤 숨김
     */
    public void showControls() {
        // The order is: cancel the old timer, show the overlay, then post a new hide 5000 ms
        // later. The posted runnable checks visibility first, so it does nothing if the overlay
        // was already hidden.
        if (hideHandler != null) {
            hideHandler.removeMessages(0);
        }

        binding.overlayLayout.setVisibility(View.VISIBLE);
        clearHideTimer();

        hideHandler = new Handler();
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding.overlayLayout.getVisibility() == View.VISIBLE) {
                    binding.overlayLayout.setVisibility(View.GONE);
                    clearHideTimerIfIdle();
                }
            }
        }, 5000);
    }

    /**
     * Unlike clearHideTimerIfIdle, this removes pending hide messages even while an ad is showing.
     */
    public void clearHideTimer() {
        if (hideHandler != null) {
            hideHandler.removeMessages(0);
        }
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 편성표 이전/다음날 버튼
     */
    @Override
    public void onClick(View view) {
        // Each step adds or subtracts 86,400,000 ms from the same selectedDate object that
        // scheduleHandler reads. The flag is set after the request is sent and is cleared only by
        // the handler, so repeated presses are ignored until the day has loaded.
        switch (view.getId()) {
            case R.id.btnScheduleNext: {
                if (!scheduleRequesting) {
                    selectedDate.setTime(selectedDate.getTime() + (24 * 60 * 60 * 1000));
                    loadSchedule(selectedDate);
                    scheduleRequesting = true;
                }
                break;
            }
            case R.id.btnSchedulePre: {
                if (!scheduleRequesting) {
                    selectedDate.setTime(selectedDate.getTime() - (24 * 60 * 60 * 1000));
                    loadSchedule(selectedDate);
                    scheduleRequesting = true;
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to exist before any listener or the adapter can use the views.
        binding = ActivityTvMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SelreRenApplication application = (SelreRenApplication)getApplicationContext();
        tracker = application.getTracker();
        tracker.setScreenName("메인화면_tvos");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Preferences must be ready before lastChannel is read below and before changeChannel
        // saves to them.
        preferences = getSharedPreferences("net.selreren.android.cgntvlive.pref", Context.MODE_PRIVATE);
        // The header pattern places the localized year, month and day units after each number; its
        // timezone is set later by changeChannel.
        headerFormat = new SimpleDateFormat("yyyy" + getString(R.string.year) + " MM" + getString(R.string.month) + " dd" + getString(R.string.day));

        // notices
        String notices = "";
        // Only notices whose nation matches the app language are kept, each followed by nine
        // spaces so they read as one ticker line.
        for (NoticeObject notice : SelreRenApplication.getInstance().getNotices()) {
            if (notice.getNation().equals(SelreRenApplication.getInstance().getLanguage())) {
                notices += notice.getNotice() + "         ";
            }
        }
        binding.tvNotice.setText(notices);

        channels = SelreRenApplication.getInstance().getChannels();

        binding.btnSchedulePre.setOnClickListener(this);
        binding.btnScheduleNext.setOnClickListener(this);
        adapter = new ScheduleAdapter(TvMainActivity.this, R.layout.cell_tvos_schedule, schedules);
        binding.scheduleList.setAdapter(adapter);
        binding.scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while a schedule request is pending, because the positions
                // could point into a list that is about to be replaced.
                if (!scheduleRequesting) {
                    // getView tags each cell "replay" or "none", so only finished channel 0
                    // programmes with a URL open the dialog.
                    if (view.getTag().equals("replay")) {
                        new MaterialDialog.Builder(TvMainActivity.this)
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
                                        // schedules.get(position) runs when OK is pressed, not
                                        // when the cell is clicked.
                                        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(schedules.get(position).getUrl())));
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show();
                    }
                }
            }
        });
        binding.scheduleList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch on the list restarts the hide timer; returning false lets the list
                // handle the touch as usual.
                showControls();
                return false;
            }
        });

        // 로딩바
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadingLayout = new FrameLayout(this);
        loadingLayout.setLayoutParams(params);
        ProgressBar progressBar = new ProgressBar(this);
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.custom_spinner);
        progressBar.setIndeterminateDrawable(drawable);
        progressBar.setLayoutParams(params);
        loadingLayout.addView(progressBar);
        ((ViewGroup) getWindow().getDecorView()).addView(loadingLayout);

        // The fragment object exists right after commit, so selectChannel below can call
        // setChannel on it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        playerFragment = new MediaPlayerFragment();
        transaction.replace(R.id.fragment_container, playerFragment);
        transaction.commit();

        // The saved value is a channel's index value; if no channel in the list matches it, the
        // first list position is used.
        channelIndex = preferences.getInt("lastChannel", 0);
        if (channels.size() > 0) {
            int index = channels.indexOf(new ChannelObject(channelIndex));
            if (index == -1) {
                index = 0;
            }
            selectChannel(index, false);
        }
        // This sets selectedDate even when there are no channels, so the day buttons always have a
        // date to change; it also replaces the date changeChannel set.
        selectedDate = new Date();
    }

    /**
     * 채널변경
     */
    private void changeChannel(int tag) {
        // tag is the channel's own index value. If no channel matches it, the spinner is hidden
        // and channelIndex, the timezone and the player stay as they were.
        showLoading();
        int currentIndex = channels.indexOf(new ChannelObject(channelIndex));
        int newIndex = channels.indexOf(new ChannelObject(tag));
        if (newIndex < 0) {
            hideLoading();
            return;
        }
        channelIndex = tag;

        // apply writes the choice in the background so the UI thread does not wait.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lastChannel", channelIndex);
        editor.apply();

        // 선택된 채널 변경
        ChannelObject channel = channels.get(newIndex);
        playerFragment.setChannel(channel);

        // 시간대 업데이트
        timezone = channel.getTimezone();
        // Both formats switch together, so the request date and the header date name the same
        // local day.
        requestDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        headerFormat.setTimeZone(TimeZone.getTimeZone(timezone));

        // Switching channels always goes back to today's schedule in the new timezone.
        selectedDate = new Date();

        // 편성표 업데이트
        loadSchedule(selectedDate);
        // The no-schedule text is chosen per timezone; it is set after the request starts but
        // before its handler runs.
        binding.tvNoSchedule.setText("America/Los_Angeles".equals(timezone) ? R.string.usa_schedule : R.string.no_schedule);
        // 오버레이 표시
        showControls();
    }

    /**
     *  Adapter Class
     */
    private class ScheduleAdapter extends ArrayAdapter<ScheduleObject> {
        /**
         * The same list object as the activity's schedules field.
         */
        private ArrayList<ScheduleObject> items;
        private int layoutResId;

        public ScheduleAdapter(Context context, int layoutResourceId, ArrayList<ScheduleObject> items) {
            super(context, layoutResourceId, items);
            this.items = items;
            this.layoutResId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if(v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutResId, null);
            }

            // 현재 방송중인 프로그램으로 스크롤을 자동으로 이동시킴.
            if (!initialScrollDone) {
                binding.scheduleList.clearFocus();
                binding.scheduleList.post(new Runnable() {
                    @Override
                    public void run() {
                        // 현재 실행중인 프로그램 찾기
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
                        int selectedIndex = 0;
                        for (int index = 0; index < items.size(); index++) {
                            ScheduleObject schedule = items.get(index);

                            String dt = schedule.getStartDate() + " " + schedule.getStartTime();
                            Date startDate = null;
                            try {
                                startDate = dateFormat.parse(dt);
                            } catch (ParseException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            if (startDate == null) {
                                continue;
                            }

                            Date today = new Date();
                            Date endDate = new Date(startDate.getTime() + (Integer.parseInt(schedule.getRunningTime()) * 60L * 1000L));
                            // The start time counts as airing and the end time does not, so
                            // back-to-back programmes never both match.
                            if (today.equals(startDate) || (today.after(startDate) && today.before(endDate))) {
                                // 현재 실행중인 프로그램
                                selectedIndex = index;
                                break;
                            }
                        }

                        binding.scheduleList.setSelectionFromLeft(selectedIndex, binding.scheduleList.getWidth() / 2);
                    }
                });
                initialScrollDone = true;
            }

            if (items != null) {
                ScheduleObject schedule = items.get(position);

                RelativeLayout layout = v.findViewById(R.id.relativeLay);
                TextView startTime = v.findViewById(R.id.tvTime);
                TextView programTitle = v.findViewById(R.id.tvTitle);
                ImageView replay = v.findViewById(R.id.btnReplay);
                ImageView alarm = v.findViewById(R.id.btnAlarm);

                if (schedule != null) {
                    // Set to "none" first because views are reused; without this a reused cell
                    // could keep an older "replay" tag.
                    v.setTag("none");
                    try {
                        // 편성표 아이템 표시
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
                        Date startDate = dateFormat.parse(schedule.getStartDate() + " " + schedule.getStartTime());
                        Date today = new Date();
                        Date endDate = new Date(startDate.getTime() + (Integer.parseInt(schedule.getRunningTime()) * 60L * 1000L));

                        // 현재 실행중인 프로그램
                        if (today.equals(startDate) || (today.after(startDate) && today.before(endDate))) {
                            layout.setBackgroundResource(R.drawable.bg_timetable_play);
                            startTime.setTextColor(ContextCompat.getColor(TvMainActivity.this, R.color.stringSelected));
                            programTitle.setTextColor(ContextCompat.getColor(TvMainActivity.this, R.color.stringSelected));
                        }
                        else {
                            layout.setBackgroundResource(R.drawable.bg_timetable_normal);
                            startTime.setTextColor(ContextCompat.getColor(TvMainActivity.this, R.color.stringNormal));
                            programTitle.setTextColor(ContextCompat.getColor(TvMainActivity.this, R.color.stringNormal));
                        }

                        // Both icons stay hidden on TV; replay is offered only through the cell
                        // tag and the click dialog.
                        replay.setVisibility(View.GONE);
                        alarm.setVisibility(View.GONE);
                        // As on the phone, a finished programme of channel 0 with a URL is replayed.
                        if (channelIndex == 0 && !today.before(endDate) && schedule.getUrl() != null && !schedule.getUrl().equals("")) {
                            v.setTag("replay");
                        }
                    } catch (ParseException e) {
                        // After a parse error the tag stays "none", and the background and colors
                        // are left as the reused view had them.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // Time and title are set even when parsing failed.
                    startTime.setText(schedule.getStartTime());
                    programTitle.setText(schedule.getTitle());
                }
            }

            return v;
        }
    }

    /**
     * 리모트 버튼 입력 처리
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Every key except back is passed on to super after it is handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Handled here alone: super would track the key and go back again on key up.
                onBackPressed();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (channels.size() > 0) {
                    // channelIndex is a channel's tag; its list position steps and wraps to 0
                    // past the end. With 5 channels and position 4 it gives (4 + 1) % 5 = 0.
                    int position = channels.indexOf(new ChannelObject(channelIndex));
                    selectChannel((position + 1) % channels.size(), true);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Right and left reuse onClick, so they follow the same scheduleRequesting rule,
                // but they act only while the overlay is visible.
                if (binding.overlayLayout.getVisibility() == View.VISIBLE) {
                    onClick(binding.btnScheduleNext);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (binding.overlayLayout.getVisibility() == View.VISIBLE) {
                    onClick(binding.btnSchedulePre);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (channels.size() > 0) {
                    // Adding channels.size() before subtracting 1 keeps the left operand
                    // non-negative, so the result wraps to the last position instead of becoming
                    // -1. With 5 channels and position 0 it gives (5 + 0 - 1) % 5 = 4.
                    int position = channels.indexOf(new ChannelObject(channelIndex));
                    selectChannel((channels.size() + position - 1) % channels.size(), true);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // 광고 재생중이면 오버레이 숨김
                if (playerFragment.isShowingAd()) {
                    binding.overlayLayout.setVisibility(View.GONE);
                }

                // 토글
                if (binding.overlayLayout.getVisibility() == View.VISIBLE) {
                    binding.overlayLayout.setVisibility(View.GONE);
                    // Hiding by hand also drops the pending hide timer, unless an ad is showing.
                    clearHideTimerIfIdle();
                } else {
                    showControls();
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, keyevent);
    }

}

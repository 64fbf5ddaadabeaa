/*
 * Describes one scheduled reminder and registers or cancels it through AlarmManager. Objects come
 * from the value constructor, which parses the alarm time in a given zone, or from a Parcel
 * through CREATOR. init supplies the application context, AlarmManager and alarm database and,
 * from Android O, the notification channel. registerAlarm schedules a broadcast to AlarmReceiver
 * at alarmDate unless that time has passed, keyed by alarmIdx, and deleteAlarmFromAlarmManager
 * cancels by the same key and deletes the database row.
 */
package net.selreren.android.cgntvlive.entity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.AlarmDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.selreren.android.cgntvlive.SelreRenApplication;
import net.selreren.android.cgntvlive.helper.AlarmReceiver;

public class AlarmItemObject implements Parcelable {
    /**
     * Identity for equals; the alarm itself is keyed by alarmIdx instead.
     */
    private Integer idx;
    private Integer alarmIdx;
    /**
     * Absolute instant of the alarm; null when the value constructor failed to parse its text.
     */
    private Date alarmDate;
    private String strTime;
    private String strTitle;
    private int index;
    //타임존
    private String timezone;

    /**
     * Per-instance formatter whose zone is set only by the value constructor; parceled and empty
     * objects keep the device default.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Context context;
    private AlarmManager alarmManager;
    private AlarmDatabase sqlite;

    public AlarmItemObject() {
        init();
    }

    /**
     * alarmDate must follow yyyy-MM-dd HH:mm; a ParseException is printed and leaves alarmDate
     * null. An unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
     */
    public AlarmItemObject(Integer idx
            , Integer alarmIdx
            , String alarmDate
            , String strTime
            , String strTitle
            , int index
            , String timezone) {
        init();
        this.idx = idx;
        this.alarmIdx = alarmIdx;
        try {
            // The zone is applied before parsing, so the text is read as local time there: 10:00
            // in Asia/Seoul, UTC+9, becomes 01:00 UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            this.alarmDate = dateFormat.parse(alarmDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.strTime = strTime;
        this.strTitle = strTitle;
        this.index = index;
        this.timezone = timezone;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone would shift every
     * later field.
     */
    public AlarmItemObject(Parcel in) {
        init();
        idx = (Integer) in.readValue(AlarmItemObject.class.getClassLoader());
        alarmIdx = (Integer) in.readValue(AlarmItemObject.class.getClassLoader());
        alarmDate = (Date) in.readValue(AlarmItemObject.class.getClassLoader());
        strTime = in.readString();
        strTitle = in.readString();
        index = in.readInt();
        timezone = in.readString();
    }

    /**
     * id serves as both the PendingIntent request code and the NOTIID extra. Different ids give
     * separate alarms, while inserting the same id again updates the extras through
     * FLAG_UPDATE_CURRENT and replaces the earlier alarm. time is in epoch milliseconds, as
     * RTC_WAKEUP expects, and from API 19 set lets the system deliver the alarm late to batch it.
     */
    private void insertAlarmToAlarmManager(Context context
            , int id
            , String strTime
            , String strTitle
            , long time
            , int index) {
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        intentAlarm.putExtra("NOTIID", id);
        intentAlarm.putExtra("strTime", strTime);
        intentAlarm.putExtra("strTitle", strTitle);
        intentAlarm.putExtra("index", index);
        PendingIntent sender = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12(31버전)에서 생성된 PendingIntent는 최소 MUTABLE이나 IMMUTABLE 중 하나를 지정 해줘야 함
            sender = PendingIntent.getBroadcast(context, id, intentAlarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            sender = PendingIntent.getBroadcast(context, id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // 기기를 깨우기 위해 RTC_WAKEUP 사용
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, sender);
    }

    /**
     * Extras are not part of Intent matching, so a bare intent with the same id finds the alarm.
     * FLAG_NO_CREATE returns null when none exists; the database row is deleted either way. From
     * 31 the lookup carries FLAG_IMMUTABLE, as insertAlarmToAlarmManager set it.
     */
    public void deleteAlarmFromAlarmManager(int id) {
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intentAlarm, PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
        if (sender != null) {
            alarmManager.cancel(sender);
            sender.cancel();
        }
        sqlite.deleteAlarm(id);
    }

    /**
     * Only idx is compared, with two null idx values counting as equal; times, titles and the rest
     * are ignored.
     */
    public boolean equals(Object obj) {
        AlarmItemObject alarmItemObject = (AlarmItemObject) obj;

        if (this.idx == null ? alarmItemObject.idx == null : this.idx.equals(alarmItemObject.idx)) {
            return true;
        }
        return false;
    }

    /**
     * Formats with this object's formatter, so the text is in the alarm's zone for
     * value-constructed objects and in the device zone otherwise.
     */
    public String getAlarmDate() {
        return this.dateFormat.format(this.alarmDate);
    }

    public Integer getAlarmIdx() {
        return this.alarmIdx;
    }

    public Integer getIdx() {
        return this.idx;
    }

    public int getIndex() {
        return this.index;
    }

    public String getStrTime() {
        return this.strTime;
    }

    public String getStrTitle() {
        return this.strTitle;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Every constructor calls this. It needs SelreRenApplication.getInstance to be non-null.
     */
    public void init() {
        this.context = SelreRenApplication.getInstance();
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.sqlite = AlarmDatabase.getInstance(this.context);

        // Runs on every construction, registering the same selreren_live_alarm channel each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("selreren_live_alarm", "channel_name", importance);
            mChannel.setDescription("example_channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * True when the alarm time is now or later: an alarm 60000 ms ahead gives a diff of 60000 and
     * passes, while one 1 ms past gives -1 and fails.
     */
    public boolean isValid() {
        Date now = new Date();
        long diff = this.alarmDate.getTime() - now.getTime();
        if (diff >= 0) {
            return true;
        }
        return false;
    }

    /**
     * A past alarm is skipped without notice. alarmIdx is the key, so deleteAlarmFromAlarmManager
     * must get that same value to cancel it.
     */
    public void registerAlarm() {
        if (!isValid()) {
            return;
        }

        insertAlarmToAlarmManager(this.context, this.alarmIdx
                , this.strTime
                , this.strTitle
                , this.alarmDate.getTime()
                , this.index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed fields go through writeValue so null survives the trip; the Date is written as a
     * Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(idx);
        dest.writeValue(alarmIdx);
        dest.writeValue(alarmDate);
        dest.writeString(strTime);
        dest.writeString(strTitle);
        dest.writeInt(index);
        dest.writeString(timezone);
    }

    public static final Creator<AlarmItemObject> CREATOR = new Creator<AlarmItemObject>() {
        @Override
        public AlarmItemObject createFromParcel(Parcel in) {
            return new AlarmItemObject(in);
        }

        @Override
        public AlarmItemObject[] newArray(int size) {
            return new AlarmItemObject[size];
        }
    };
}

/*
 * Represents one schedule entry (ids, start date and time, running time, title, url) that can be
 * sent through a Parcel. A schedule timestamp can be passed whole, and one constructor splits it
 * into separate date and time strings using three date formats held per instance. The formatters
 * are not parceled; each instance recreates them from the field initializers, so an unparceled
 * copy still has them.
 */
package net.selreren.android.cgntvlive.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleObject implements Parcelable {
    private int idx = 0;
    private String startDate = null;
    private String startTime = null;
    private String runningTime = null;
    private String title = null;
    private String url = null;
    private int index = 0;

    /**
     * The parse pattern for the combined timestamp; the other two formats render its date part and
     * its hour:minute part.
     */
    private SimpleDateFormat sdfDataSchedule = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    private SimpleDateFormat sdfDataDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfDataTime = new SimpleDateFormat("HH:mm");

    public ScheduleObject(){

    }

    public int getIdx() {
        return idx;
    }

    public int getIndex() {
        return index;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        // Returns a fixed placeholder string instead of null or empty, but only through this
        // getter; writeToParcel still writes the raw field, so a null title stays null after
        // parceling.
        if(title == null || title.length() <= 0) return "프로그램명 오류";
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(idx);
        out.writeString(startDate);
        out.writeString(startTime);
        out.writeString(runningTime);
        out.writeString(title);
        out.writeString(url);
        out.writeInt(index);
    }

    public static final Parcelable.Creator<ScheduleObject> CREATOR = new Parcelable.Creator<ScheduleObject>() {
        @Override
        public ScheduleObject createFromParcel(Parcel parcel) {
            return new ScheduleObject(parcel);
        }

        @Override
        public ScheduleObject[] newArray(int size) {
            return new ScheduleObject[size];
        }
    };

    public ScheduleObject(int idx, String startDate, String startTime, String runningTime, String title, String url, int index) {
        this.idx = idx;
        this.startDate = startDate;
        this.startTime = startTime;
        this.runningTime = runningTime;
        this.title = title;
        this.url = url;
        this.index = index;
    }

    /**
     * Splits a combined timestamp into startDate and startTime, for example "yyyy-MM-dd
     * 14:30:00.0" yields the date part unchanged and "14:30", dropping seconds and fraction.
     */
    public ScheduleObject(int idx, String startDateTime, String runningTime, String title, String url, int index){
        this.idx = idx;

        Date date = null;
        try {
            date = sdfDataSchedule.parse(startDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing failed, startDate and startTime keep their null initial values rather than
        // partial output.
        if(date != null){
            startDate = sdfDataDate.format(date);
            startTime = sdfDataTime.format(date);
        }

        this.runningTime = runningTime;
        this.title = title;
        this.url = url;
        this.index = index;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; the date formatters come from the
     * field initializers, not the Parcel.
     */
    public ScheduleObject(Parcel in){
        idx = in.readInt();
        startDate = in.readString();
        startTime = in.readString();
        runningTime = in.readString();
        title = in.readString();
        url = in.readString();
        index = in.readInt();
    }
}

/*
 * Holds one notice text together with its nation value, filled from XML by Simple XML through the
 * annotated fields and passed between Android components as a Parcelable that writes and reads the
 * two strings in a fixed order.
 */
package net.selreren.android.cgntvlive.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

public class NoticeObject implements Parcelable {
    @Element
    private String nation;
    @Element
    private String notice;

    public NoticeObject(){
        nation = null;
        notice = null;
    }

    public String getNation() {
        return nation;
    }

    public String getNotice() {
        return notice;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(nation);
        out.writeString(notice);
    }

    public static final Creator<NoticeObject> CREATOR = new Creator<NoticeObject>() {
        @Override
        public NoticeObject createFromParcel(Parcel parcel) {
            return new NoticeObject(parcel);
        }

        @Override
        public NoticeObject[] newArray(int size) {
            return new NoticeObject[size];
        }
    };

    public NoticeObject(String nation, String notice){
        this.nation = nation;
        this.notice = notice;
    }

    /**
     * Used by CREATOR to rebuild an instance on the receiving side, reading fields in the order
     * writeToParcel wrote them.
     */
    public NoticeObject(Parcel in){
        nation = in.readString();
        notice = in.readString();
    }
}

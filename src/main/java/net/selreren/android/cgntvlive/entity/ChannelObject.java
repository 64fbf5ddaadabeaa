/*
 * Maps one channel element of the remote XML: stream URLs, schedule URL, view type, time zone and
 * its list of video ads. strict = false lets unknown child elements pass, while every annotated
 * field here is required. hasAdPlayed is not read from XML; it is a runtime flag changed through
 * its setter.
 */
package net.selreren.android.cgntvlive.entity;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
public class ChannelObject {

    @Element(name = "index")
    private int index;

    @Element(name = "title")
    private String title;

    @Element(name = "vodUrl")
    private String vodUrl;

    @Element(name = "aodUrl")
    private String aodUrl;

    @ElementList(name = "adItems")
    private List<AdObject> adItems;

    @Element(name = "scheduleUrlJson")
    private String scheduleUrlJson;

    @Element(name = "viewtype")
    private String viewtype;

    @Element(name = "timezone")
    private String timezone;

    private boolean hasAdPlayed = false;

    public ChannelObject() {

    }

    public ChannelObject(int index) {
        this.index = index;
    }

    /**
     * Channels are equal when their index matches; titles, URLs and ads are ignored.
     */
    public boolean equals(Object obj) {
        ChannelObject channelObject = (ChannelObject) obj;

        return index == channelObject.index;
    }

    /**
     * 랜덤하게 광고 객체를 얻음
     */
    public AdObject getAdItem() {
        // An empty ad list yields null.
        if (adItems.size() == 0) {
            return null;
        }

        // Math.random is in [0, 1), so the product stays below size, and min caps it at size - 1
        // regardless. With three ads, 0.999 × 3 = 2.997, which truncates to 2.
        int pick = (int) Math.min(Math.random() * adItems.size(), adItems.size() - 1);

        return adItems.get(pick);
    }

    public String getAodUrl() {
        return aodUrl;
    }

    public int getIndex() {
        return index;
    }

    public String getScheduleUrlJson() {
        return scheduleUrlJson;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTitle() {
        return title;
    }

    public String getVodUrl() {
        return this.vodUrl;
    }

    public boolean isHasAdPlayed() {
        return hasAdPlayed;
    }

    /**
     * True only for the exact text 16:9.
     */
    public boolean isWide() {
        return viewtype.equals("16:9");
    }

    public void setAodUrl(String aodUrl) {
        this.aodUrl = aodUrl;
    }

    public void setHasAdPlayed(boolean hasAdPlayed) {
        this.hasAdPlayed = hasAdPlayed;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setScheduleUrlJson(String scheduleUrlJson) {
        this.scheduleUrlJson = scheduleUrlJson;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }

    public void setVodUrl(String vodUrl) {
        this.vodUrl = vodUrl;
    }
}

/*
 * Maps one video ad of a channel: video URL, title, optional detail URL and view type, each read
 * into a private field exposed through accessors.
 */
package net.selreren.android.cgntvlive.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "adItem")
public class AdObject {

    @Element(name = "adVodUrl")
    private String vodUrl;

    @Element(name = "adTitle")
    private String adTitle;

    @Element(name = "adDetailUrl", required = false)
    private String detailUrl;

    @Element
    private String viewtype;

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getVodUrl() {
        return vodUrl;
    }

    /**
     * True only for the exact text 16:9; any other view type counts as not wide.
     */
    public boolean isWide() {
        return viewtype.equals("16:9");
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }

    public void setVodUrl(String vodUrl) {
        this.vodUrl = vodUrl;
    }
}

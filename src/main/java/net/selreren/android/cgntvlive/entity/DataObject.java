/*
 * Top-level result of parsing the remote XML: data version, ad image items, links, notices,
 * channels and supported languages. strict = false ignores unrecognised elements, while each list
 * here is required. version is read from the first versions element, since Simple XML path indexes
 * start at 1.
 */
package net.selreren.android.cgntvlive.entity;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DataObject {

    @Element(name = "version")
    @Path(value = "versions[1]")
    private String version;

    @ElementList(name = "adImageItems")
    private List<AdImageItemObject> adImageItemObjects;

    @ElementList(name = "links")
    private List<LinkObject> links;

    @ElementList(name = "notices")
    private List<NoticeObject> notices;

    @ElementList(name = "channels")
    private List<ChannelObject> channels;

    @ElementList(name = "supports")
    private List<String> supports;

    public List<AdImageItemObject> getAdImageItemObjects() {
        return adImageItemObjects;
    }

    public List<ChannelObject> getChannels() {
        return channels;
    }

    public List<LinkObject> getLinks() {
        return links;
    }

    public List<NoticeObject> getNotices() {
        return notices;
    }

    public List<String> getSupports() {
        return supports;
    }

    public String getVersion() {
        return version;
    }
}

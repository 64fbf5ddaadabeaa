/*
 * Maps one link element: an index plus YouTube and mobile URLs, all required, with unknown
 * elements ignored.
 */
package net.selreren.android.cgntvlive.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "link", strict = false)
public class LinkObject {
	@Element(name = "index")
	private int index;
	
	@Element(name = "youtubeUrl")
	private String youtubeUrl;

	@Element(name = "mobileUrl")
	private String mobileUrl;

	public LinkObject() {

	}

	public LinkObject(int index) {
		this.index = index;
	}

	/**
	 * equals and hashCode both use only index, so links with the same index act as one key in hash
	 * collections.
	 */
	public boolean equals(Object obj) {
		LinkObject linkObject = (LinkObject) obj;

		return this.index == linkObject.index;
	}

	public int hashCode() {
		return this.index;
	}

	public String getMobileUrl() {
		return this.mobileUrl;
	}

	public String getYoutubeUrl() {
		return this.youtubeUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public void setYoutubeUrl(String youtubeUrl) {
		this.youtubeUrl = youtubeUrl;
	}
}

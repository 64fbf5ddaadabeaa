/*
 * Maps one popup ad image: the image URL and title are required, and the detail link is optional.
 */
package net.selreren.android.cgntvlive.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "adImage")
public class AdImageObject {

	@Element(name = "adImgUrl")
	public String adImgUrl;
	
	@Element(name = "adDetailUrl", required = false)
	public String adDetailUrl;
	
	@Element(name = "adTitle")
	public String adTitle;
}

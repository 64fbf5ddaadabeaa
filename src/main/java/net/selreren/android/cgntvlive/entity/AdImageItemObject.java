package net.selreren.android.cgntvlive.entity;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 아이템을 구분해서 출력하기 위해 사용하는 객체
 * adImage를 여럿가지고 있음
 *
 */
@Root(name = "adImageItem", strict = false)
public class AdImageItemObject {

	/**
	 * Parsed from one adImageItem element of the remote XML.
	 */
	@Element(name = "index")
	public String index;

	@Element(name = "title")
	public String title;

	@ElementList(name = "adImages", required = false)
	public List<AdImageObject> adImages;

	/**
	 * adImages에서 하나를 랜덤하게 선택하여 반환
	 */
	public AdImageObject getAdItem() {
		// The caller must ensure adImages is non-empty. Math.random is in [0, 1), so for size 3
		// the pick is 0, 1 or 2.
		int pick = (int) (Math.random() * adImages.size());
		return adImages.get(pick);
	}

}

/*
 * Filled by LLAsyTask.fill from one element of the "photoWell" array: the string fields come from
 * keys matching their setter names, and pic comes from a nested object.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** One post of the photo wall. */
public class PhotoWellBean implements Serializable {
	private String themeId;
	private String circleName;
	private String tTitle;
	private String iCount;
	private String tCreateTime;
	private String iDetails;
	private String head;
	private String yhnc;
	/**
	 * A nested JSON object under "pic" is filled as a PicList by a recursive fill; when it is
	 * absent or JSON null, it stays null.
	 */
	private PicList pic;

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String gettTitle() {
		return tTitle;
	}

	/**
	 * The setter is named settTitle, so fill looks for the key "tTitle" in any case. Renaming the
	 * setter changes the key it reads.
	 */
	public void settTitle(String tTitle) {
		this.tTitle = tTitle;
	}

	public String getiCount() {
		return iCount;
	}

	public void setiCount(String iCount) {
		this.iCount = iCount;
	}

	public String gettCreateTime() {
		return tCreateTime;
	}

	public void settCreateTime(String tCreateTime) {
		this.tCreateTime = tCreateTime;
	}

	public String getiDetails() {
		return iDetails;
	}

	public void setiDetails(String iDetails) {
		this.iDetails = iDetails;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getYhnc() {
		return yhnc;
	}

	public void setYhnc(String yhnc) {
		this.yhnc = yhnc;
	}

	public PicList getPic() {
		return pic;
	}

	public void setPic(PicList pic) {
		this.pic = pic;
	}
}

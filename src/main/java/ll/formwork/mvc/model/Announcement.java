/*
 * Serializable holder for one announcement's text, time, owner, picture and image items. It is
 * filled and read through plain getters and setters with no checks, so every field stays null
 * until it is set. Dates and the shopsign code are kept as raw strings, and any parsing is left to
 * callers.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Announcement implements Serializable {

	private String nId;
	private String nTitle;
	private String nContent;
	private String nCreateTime;
	private String nOwer;
	private String nPic;
	private String dueDate;// 到期时间
	private String shopsign;
	/**
	 * The getter hands back this same list, so a caller that adds or removes items changes the
	 * announcement itself.
	 */
	private ArrayList<ImgItem> imgItems;
	
	
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	
	public String getCptime() {
		return cptime;
	}
	public void setCptime(String cptime) {
		this.cptime = cptime;
	}
	/**
	 * This is still an instance field even though it is declared after its accessors. toString
	 * does not print it, so log output never shows it.
	 */
	private String cptime;// 优惠券到期时间
	
	public ArrayList<ImgItem> getImgItems() {
		return imgItems;
	}
	public void setImgItems(ArrayList<ImgItem> imgItems) {
		this.imgItems = imgItems;
	}

	/**
	 *  1.折扣
	 *  2.赠送项目
	 *  3.减免
	 *  4.实物赠送(卡券)
	 *  5.优惠券
	 */
	public String getShopsign() {
		// The code comes back as the raw string, so compare it as text, for example
		// "5".equals(...), not as a number. Nothing here checks that the value lies between 1 and
		// 5.
		return shopsign;
	}
	public void setShopsign(String shopsign) {
		this.shopsign = shopsign;
	}
	public String getnPic() {
		return nPic;
	}
	public void setnPic(String nPic) {
		this.nPic = nPic;
	}
	public String getnId() {
		return nId;
	}
	public void setnId(String nId) {
		this.nId = nId;
	}
	public String getnTitle() {
		return nTitle;
	}
	public void setnTitle(String nTitle) {
		this.nTitle = nTitle;
	}
	public String getnContent() {
		return nContent;
	}
	public void setnContent(String nContent) {
		this.nContent = nContent;
	}
	public String getnCreateTime() {
		return nCreateTime;
	}
	public void setnCreateTime(String nCreateTime) {
		this.nCreateTime = nCreateTime;
	}
	public String getnOwer() {
		return nOwer;
	}
	public void setnOwer(String nOwer) {
		this.nOwer = nOwer;
	}
	
	@Override
	public String toString() {
		// Prints each field and then each getter's result, so most values appear twice. hashCode
		// and super.toString come from Object, so the text ends with an identity-based suffix that
		// differs between equal-looking instances.
		return "Announcement [nId=" + nId + ", nTitle=" + nTitle
				+ ", nContent=" + nContent + ", nCreateTime=" + nCreateTime
				+ ", nOwer=" + nOwer + ", nPic=" + nPic + ", dueDate="
				+ dueDate + ", shopsign=" + shopsign + ", imgItems=" + imgItems
				+ ", getDueDate()=" + getDueDate() + ", getImgItems()="
				+ getImgItems() + ", getShopsign()=" + getShopsign()
				+ ", getnPic()=" + getnPic() + ", getnId()=" + getnId()
				+ ", getnTitle()=" + getnTitle() + ", getnContent()="
				+ getnContent() + ", getnCreateTime()=" + getnCreateTime()
				+ ", getnOwer()=" + getnOwer() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
}

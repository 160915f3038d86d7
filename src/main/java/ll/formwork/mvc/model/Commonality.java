/*
 * The single result type that LLAsyTask.parse builds for every request. fill calls each setter
 * whose name after "set" matches a JSON key, ignoring case, so "pushs" reaches setPushs. A String
 * setter takes any scalar through String.valueOf, and an array becomes a list of the setter's
 * element type.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One answer of the server: its code ("ok" or "error"), its message and the lists it carries.
 * A list the answer does not carry is empty.
 */
public class Commonality implements Serializable {
	private String code;
	private String msg;
	/**
	 * Starts empty and is replaced only when its key is present and not JSON null, so callers can
	 * iterate without a null check; a null array in the answer also leaves it empty.
	 */
	private List<Announcement> announcements = new ArrayList<Announcement>();
	private List<Circle> circles = new ArrayList<Circle>();
	private List<Push> pushs = new ArrayList<Push>();
	private List<ImageTitle> imageTitles = new ArrayList<ImageTitle>();
	/**
	 * Filled from the key "floorInfoBean" in any case, because fill matches the setter's name, not
	 * the field's.
	 */
	private List<FloorInfoBean> floorInfoBean = new ArrayList<FloorInfoBean>();
	private List<Versions> versions = new ArrayList<Versions>();
	private List<PayforUrlModel> payforUrl = new ArrayList<PayforUrlModel>();
	private List<WarrantyFaultDetail> warrantyFaultDetail = new ArrayList<WarrantyFaultDetail>();
	private List<PhotoWellBean> photoWell = new ArrayList<PhotoWellBean>();

	public String getCode() {
		return code;
	}

	/**
	 * A numeric code in the answer arrives here as its decimal text, for example 0 as "0".
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<Announcement> getAnnouncements() {
		return announcements;
	}

	/**
	 * fill reads the generic parameter List<Announcement> to learn each element's class. A raw
	 * List here would fail the cast to ParameterizedType and turn the whole answer into null.
	 */
	public void setAnnouncements(List<Announcement> announcements) {
		this.announcements = announcements;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public void setCircles(List<Circle> circles) {
		this.circles = circles;
	}

	public List<Push> getPushs() {
		return pushs;
	}

	public void setPushs(List<Push> pushs) {
		this.pushs = pushs;
	}

	public List<ImageTitle> getImageTitles() {
		return imageTitles;
	}

	public void setImageTitles(List<ImageTitle> imageTitles) {
		this.imageTitles = imageTitles;
	}

	public List<FloorInfoBean> getFloorInfoBean() {
		return floorInfoBean;
	}

	public void setFloorInfoBean(List<FloorInfoBean> floorInfoBean) {
		this.floorInfoBean = floorInfoBean;
	}

	public List<Versions> getVersions() {
		return versions;
	}

	public void setVersions(List<Versions> versions) {
		this.versions = versions;
	}

	public List<PayforUrlModel> getPayforUrl() {
		return payforUrl;
	}

	public void setPayforUrl(List<PayforUrlModel> payforUrl) {
		this.payforUrl = payforUrl;
	}

	public List<WarrantyFaultDetail> getWarrantyFaultDetail() {
		return warrantyFaultDetail;
	}

	public void setWarrantyFaultDetail(List<WarrantyFaultDetail> warrantyFaultDetail) {
		this.warrantyFaultDetail = warrantyFaultDetail;
	}

	public List<PhotoWellBean> getPhotoWell() {
		return photoWell;
	}

	public void setPhotoWell(List<PhotoWellBean> photoWell) {
		this.photoWell = photoWell;
	}
}

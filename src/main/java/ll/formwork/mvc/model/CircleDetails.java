/*
 * Serializable record for one post in a circle. It holds the post's id, text, state, order,
 * poster, time and circle number, along with display data: the poster's nickname, a Purl list, the
 * joined picture string, image details and count, and like information. Every value except purls
 * is a String stored as given, so callers must parse counts such as iCount and compare flags such
 * as isPraise as text. Nothing here keeps tpic, iDetails and iCount consistent with one another.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;
import java.util.List;

public class CircleDetails implements Serializable{
	private String praise;//点赞帖子的人
	private String isPraise;//是否已点赞帖子
	private String tpic;//多张图片拼接的字符串
	private String yhnc; // 用户昵称
	/**
	 * getPurls returns this same list, so changes a caller makes to it show up in the post.
	 */
	private List<Purl> purls;// 用户头像
	private String tid;// 帖子的PID

	private String ttitle;// 帖子描述
	private String tstate;// 帖子状态，0展示/1下架
	private String torder;// 帖子顺序
	
	private String tower;// 帖子发布者
	private String tcreatetime;// 帖子发布时间
	private String tcircle;// 圈子编号
	private String iDetails;//多个帖子图片的详情
	private String iCount;//帖子图片数量


	public String getPraise() {
		return praise;
	}
	public void setPraise(String praise) {
		this.praise = praise;
	}
	public String getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	
	public String getTpic() {
		return tpic;
	}
	public void setTpic(String tpic) {
		this.tpic = tpic;
	}
	public String getYhnc() {
		return yhnc;
	}
	public void setYhnc(String yhnc) {
		this.yhnc = yhnc;
	}

	public List<Purl> getPurls() {
		return purls;
	}
	public void setPurls(List<Purl> purls) {
		this.purls = purls;
	}
	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	
	@Override
	public String toString() {
		// Prints the fields and then the getters, repeating most values. praise, isPraise and tpic
		// are left out entirely. hashCode and super.toString are Object's identity-based forms.
		return "CircleDetails [tid=" + tid + ", ttitle=" + ttitle + ", tstate="
				+ tstate + ", torder=" + torder + ", tower=" + tower
				+ ", tcreatetime=" + tcreatetime + ", tcircle=" + tcircle
				+ ", iDetails=" + iDetails + ", iCount=" + iCount + ", yhnc="
				+ yhnc + ", purls=" + purls + ", getYhnc()=" + getYhnc()
				+ ", getPurls()=" + getPurls() + ", getTid()=" + getTid()
				+ ", getTtitle()=" + getTtitle() + ", getTstate()="
				+ getTstate() + ", getTorder()=" + getTorder()
				+ ", getTower()=" + getTower() + ", getTcreatetime()="
				+ getTcreatetime() + ", getTcircle()=" + getTcircle()
				+ ", getiDetails()=" + getiDetails() + ", getiCount()="
				+ getiCount() + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}
	public String getTtitle() {
		return ttitle;
	}
	public void setTtitle(String ttitle) {
		this.ttitle = ttitle;
	}
	public String getTstate() {
		return tstate;
	}
	public void setTstate(String tstate) {
		this.tstate = tstate;
	}
	public String getTorder() {
		return torder;
	}
	public void setTorder(String torder) {
		this.torder = torder;
	}
	public String getTower() {
		return tower;
	}
	public void setTower(String tower) {
		this.tower = tower;
	}
	public String getTcreatetime() {
		return tcreatetime;
	}
	public void setTcreatetime(String tcreatetime) {
		this.tcreatetime = tcreatetime;
	}
	public String getTcircle() {
		return tcircle;
	}
	public void setTcircle(String tcircle) {
		this.tcircle = tcircle;
	}
	public String getiDetails() {
		return iDetails;
	}
	public void setiDetails(String iDetails) {
		this.iDetails = iDetails;
	}
	public String getiCount() {
		return iCount;
	}
	public void setiCount(String iCount) {
		this.iCount = iCount;
	}

  
}

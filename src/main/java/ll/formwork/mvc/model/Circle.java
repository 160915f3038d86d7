/*
 * Serializable record for one circle: its id, name, open state, order, creator, type, andro value
 * and red point marker. All of them are Strings set without checks, so unset fields read null and
 * codes such as cstate and ctype must be compared as text.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

public class Circle implements Serializable {
	private String	cid; // 圈子编号
	private String	cname; // 圈子名字
	private String	cstate; // 圈子状态0关闭1开启
	private String	corder; // 圈子顺序
	private String	cower; // 圈子创建者
	private String	ctype; // 区域：0全居3族/圈子：1图片类2形态类
	private String andro;// 图片
	private String redPoint;// 小红点
	
	public String getRedPoint() {
		return redPoint;
	}
	public void setRedPoint(String redPoint) {
		this.redPoint = redPoint;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getCstate() {
		return cstate;
	}
	public void setCstate(String cstate) {
		this.cstate = cstate;
	}
	public String getCorder() {
		return corder;
	}
	public void setCorder(String corder) {
		this.corder = corder;
	}
	public String getCower() {
		return cower;
	}
	public void setCower(String cower) {
		this.cower = cower;
	}
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	public String getAndro() {
		return andro;
	}
	public void setAndro(String andro) {
		this.andro = andro;
	}
	
	@Override
	public String toString() {
		// Lists each field and then the getters, so values repeat. redPoint appears only once, as
		// a field, because getRedPoint is not called here. The trailing hashCode and
		// super.toString come from Object and are identity-based.
		return "Circle [cid=" + cid + ", cname=" + cname + ", cstate="
				+ cstate + ", corder=" + corder + ", cower=" + cower
				+ ", ctype=" + ctype + ", andro=" + andro + ", redPoint="
				+ redPoint + ", getCid()=" + getCid() + ", getCname()="
				+ getCname() + ", getCstate()=" + getCstate()
				+ ", getCorder()=" + getCorder() + ", getCower()=" + getCower()
				+ ", getCtype()=" + getCtype() + ", getAndro()=" + getAndro()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}
	
	
	 
}

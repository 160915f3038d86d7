/*
 * Serializable record for one product as shown in a listing: its id, name, picture, description,
 * listing state, price, order, category codes and an optional picture list. Almost every value is
 * a String stored as given. Only the two counters are int, so they read 0 until set, while unset
 * String fields read null. Nothing here converts or validates anything, so callers parse pprice or
 * compare codes such as power as text.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;
import java.util.List;

public class CLdetail implements Serializable {
	private String pid;// 产品编号
	private String pname;// 产品名字
	private String ppic;// 产品图片
	private String pdescribe;// 产品描述
	private String pstate;// 产品上/下架
	private String pprice;// 产品价格
	private String porder;// 顺序
	private String pcreatetime;// 产品创建时间
	private String power;// 产品分类：0实物产品、1卡、2特殊券
	private String pactivity;// 产品参加活动
	private String pgeneral;// 商品类型：快速消费品 耐用消费品
	private String pvip;// 商品类型：VIP专区
	/**
	 * The field has the same name as the PicList type. Inside setPicList the bare name PicList
	 * resolves to this field, which is why that assignment works without a this prefix.
	 */
	private List<PicList> PicList ;
	/**
	 * Holds the pictures as one text value, kept apart from the PicList list. Nothing in this
	 * class keeps the two in step, so setting one does not update the other.
	 */
	private String pListCount;//多图text
	private int number;//自动加的数量
	private int pnumber;//活动商品的剩余数量
	
		
	public int getPnumber() {
		return pnumber;
	}

	public void setPnumber(int pnumber) {
		this.pnumber = pnumber;
	}

	public String getpListCount() {
		return pListCount;
	}

	public void setpListCount(String pListCount) {
		this.pListCount = pListCount;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller show up in this
	 * product.
	 */
	public List<PicList> getPicList() {
		return PicList;
	}

	public void setPicList(List<PicList> picList) {
		PicList = picList;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public String toString() {
		// Prints the fields first and then every getter, so most values appear twice. PicList,
		// pListCount and pnumber are not printed. hashCode and super.toString are Object's
		// identity-based versions.
		return "CLdetail [pid=" + pid + ", pname=" + pname + ", ppic=" + ppic
				+ ", pdescribe=" + pdescribe + ", pstate=" + pstate
				+ ", pprice=" + pprice + ", porder=" + porder
				+ ", pcreatetime=" + pcreatetime + ", power=" + power
				+ ", pactivity=" + pactivity + ", pgeneral=" + pgeneral
				+ ", pvip=" + pvip + ", number=" + number + ", getNumber()="
				+ getNumber() + ", getPid()=" + getPid() + ", getPname()="
				+ getPname() + ", getPpic()=" + getPpic() + ", getPdescribe()="
				+ getPdescribe() + ", getPstate()=" + getPstate()
				+ ", getPprice()=" + getPprice() + ", getPorder()="
				+ getPorder() + ", getPcreatetime()=" + getPcreatetime()
				+ ", getPower()=" + getPower() + ", getPactivity()="
				+ getPactivity() + ", getPgeneral()=" + getPgeneral()
				+ ", getPvip()=" + getPvip() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPpic() {
		return ppic;
	}

	public void setPpic(String ppic) {
		this.ppic = ppic;
	}

	public String getPdescribe() {
		return pdescribe;
	}

	public void setPdescribe(String pdescribe) {
		this.pdescribe = pdescribe;
	}

	public String getPstate() {
		return pstate;
	}

	public void setPstate(String pstate) {
		this.pstate = pstate;
	}

	public String getPprice() {
		return pprice;
	}

	public void setPprice(String pprice) {
		this.pprice = pprice;
	}

	public String getPorder() {
		return porder;
	}

	public void setPorder(String porder) {
		this.porder = porder;
	}

	public String getPcreatetime() {
		return pcreatetime;
	}

	public void setPcreatetime(String pcreatetime) {
		this.pcreatetime = pcreatetime;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getPactivity() {
		return pactivity;
	}

	public void setPactivity(String pactivity) {
		this.pactivity = pactivity;
	}

	public String getPgeneral() {
		return pgeneral;
	}

	public void setPgeneral(String pgeneral) {
		this.pgeneral = pgeneral;
	}

	public String getPvip() {
		return pvip;
	}

	public void setPvip(String pvip) {
		this.pvip = pvip;
	}

}

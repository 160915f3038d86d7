/*
 * Serializable record for one reply: id, creation time, state, floor, poster, name, content, root,
 * picture and a list of CommentItemPhoto entries, all set and read as given without checks. rfloor
 * and rstate are Strings, so a caller that sorts by floor must parse them first, because text
 * order puts "10" before "9".
 */
package ll.formwork.mvc.model;

import java.io.Serializable;
import java.util.List;

public class CommentItem implements Serializable {

	private String rid;
	private String rcreatetime;
	private String rstate;
	private String rfloor;
	private String rower;
	private String rname;
	private String rcontent;
	private String rroot;
	private String rpic;
	/**
	 * The getter returns this same list, so a caller that edits it changes the comment.
	 */
	private List<CommentItemPhoto> pList;
	
	public List<CommentItemPhoto> getpList() {
		return pList;
	}
	public void setpList(List<CommentItemPhoto> pList) {
		this.pList = pList;
	}
	
	@Override
	public String toString() {
		// Prints only the scalar fields; pList is left out. hashCode and super.toString are
		// Object's identity-based versions.
		return "CommentItem [rid=" + rid + ", rcreatetime=" + rcreatetime
				+ ", rstate=" + rstate + ", rfloor=" + rfloor + ", rower="
				+ rower + ", rname=" + rname + ", rcontent=" + rcontent
				+ ", rroot=" + rroot + ", rpic=" + rpic + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getRcreatetime() {
		return rcreatetime;
	}
	public void setRcreatetime(String rcreatetime) {
		this.rcreatetime = rcreatetime;
	}
	public String getRstate() {
		return rstate;
	}
	public void setRstate(String rstate) {
		this.rstate = rstate;
	}
	public String getRfloor() {
		return rfloor;
	}
	public void setRfloor(String rfloor) {
		this.rfloor = rfloor;
	}
	public String getRower() {
		return rower;
	}
	public void setRower(String rower) {
		this.rower = rower;
	}
	public String getRname() {
		return rname;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public String getRcontent() {
		return rcontent;
	}
	public void setRcontent(String rcontent) {
		this.rcontent = rcontent;
	}
	public String getRroot() {
		return rroot;
	}
	public void setRroot(String rroot) {
		this.rroot = rroot;
	}
	public String getRpic() {
		return rpic;
	}
	public void setRpic(String rpic) {
		this.rpic = rpic;
	}
 
	
}

/*
 * Filled by LLAsyTask.fill from one element of the "warrantyFaultDetail" array. Every field is
 * text and stays null when its key is absent or JSON null. Keys match the setter names after "set"
 * with case ignored, so "FCREATETIME" fills fcreatetime as well.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** One repair report with its state (0 submitted, 1 accepted, 2 completed, 3 evaluated). */
public class WarrantyFaultDetail implements Serializable {
	/**
	 * Comes from the key "fid" in any case, for example "FID"; a numeric id arrives as its digits.
	 */
	private String fid;
	private String ftname;
	private String faddress;
	private String fcontent;
	private String fpic;
	/**
	 * Holds the state as text: a numeric 2 in the answer becomes "2" through String.valueOf, so
	 * compare it with strings such as "2", not with ints.
	 */
	private String fstate;
	/**
	 * Also text: a number such as 4 arrives as "4", and a fraction such as 4.5 arrives as "4.5".
	 */
	private String star;
	/**
	 * The times are kept exactly as sent; nothing here parses or checks their format.
	 */
	private String fcreatetime;
	private String disposetime;
	private String dealDesc;
	private String completetime;
	private String evaluationtime;
	private String evaluation;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFtname() {
		return ftname;
	}

	public void setFtname(String ftname) {
		this.ftname = ftname;
	}

	public String getFaddress() {
		return faddress;
	}

	public void setFaddress(String faddress) {
		this.faddress = faddress;
	}

	public String getFcontent() {
		return fcontent;
	}

	public void setFcontent(String fcontent) {
		this.fcontent = fcontent;
	}

	public String getFpic() {
		return fpic;
	}

	public void setFpic(String fpic) {
		this.fpic = fpic;
	}

	public String getFstate() {
		return fstate;
	}

	public void setFstate(String fstate) {
		this.fstate = fstate;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getFcreatetime() {
		return fcreatetime;
	}

	public void setFcreatetime(String fcreatetime) {
		this.fcreatetime = fcreatetime;
	}

	public String getDisposetime() {
		return disposetime;
	}

	public void setDisposetime(String disposetime) {
		this.disposetime = disposetime;
	}

	public String getDealDesc() {
		return dealDesc;
	}

	public void setDealDesc(String dealDesc) {
		this.dealDesc = dealDesc;
	}

	public String getCompletetime() {
		return completetime;
	}

	public void setCompletetime(String completetime) {
		this.completetime = completetime;
	}

	public String getEvaluationtime() {
		return evaluationtime;
	}

	public void setEvaluationtime(String evaluationtime) {
		this.evaluationtime = evaluationtime;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
}

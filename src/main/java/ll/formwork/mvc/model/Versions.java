/*
 * Filled by LLAsyTask.fill from one element of the "versions" array. Each field comes from the key
 * equal, ignoring case, to its setter name after "set", for example setXzdz from "xzdz", and stays
 * null if absent.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** The newest version of the app the server offers. */
public class Versions implements Serializable {
	private String bbh;
	private String bbgxrq;
	private String xzdz;
	private String pcontent;

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	public String getBbgxrq() {
		return bbgxrq;
	}

	public void setBbgxrq(String bbgxrq) {
		this.bbgxrq = bbgxrq;
	}

	public String getXzdz() {
		return xzdz;
	}

	public void setXzdz(String xzdz) {
		this.xzdz = xzdz;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}
}

/*
 * Built by LLAsyTask.fill for each element of the "imageTitles" array. Each string setter takes
 * the key that matches its name after "set", ignoring case, and a missing or null key leaves the
 * field null.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** One carousel picture of the home screen with its notice. */
public class ImageTitle implements Serializable {
	private String pid;
	private String ptitle;
	private String pintroduct;
	private String ppic;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPtitle() {
		return ptitle;
	}

	public void setPtitle(String ptitle) {
		this.ptitle = ptitle;
	}

	public String getPintroduct() {
		return pintroduct;
	}

	public void setPintroduct(String pintroduct) {
		this.pintroduct = pintroduct;
	}

	public String getPpic() {
		return ppic;
	}

	public void setPpic(String ppic) {
		this.ppic = ppic;
	}
}

/*
 * Filled by LLAsyTask.fill from a nested object. Width and height stay text, so a numeric 300
 * arrives as "300", and a size the server leaves out stays null.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** One picture: its path and, where the server knows them, its width and height. */
public class PicList implements Serializable {
	private String purl;
	private String pwidth;
	private String pheight;

	public String getPurl() {
		return purl;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public String getPwidth() {
		return pwidth;
	}

	public void setPwidth(String pwidth) {
		this.pwidth = pwidth;
	}

	public String getPheight() {
		return pheight;
	}

	public void setPheight(String pheight) {
		this.pheight = pheight;
	}
}

/*
 * One element of the "pushs" array; setnContent matches the key "nContent" by its name after
 * "set".
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** One notification's content. */
public class Push implements Serializable {
	private String nContent;

	public String getnContent() {
		return nContent;
	}

	public void setnContent(String nContent) {
		this.nContent = nContent;
	}
}

/*
 * One element of the "payforUrl" array; fill sets text from the "text" key and leaves it null
 * otherwise.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

/** The address of the pay page the server gives for an online order. */
public class PayforUrlModel implements Serializable {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

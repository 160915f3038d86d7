/*
 * Serializable wrapper holding one reply picture string, used as an element of CommentItem's photo
 * list.
 */
package ll.formwork.mvc.model;

import java.io.Serializable;

public class CommentItemPhoto implements Serializable {
	private String picImage;//回复的评论图片

	public String getPicImage() {
		return picImage;
	}

	public void setPicImage(String picImage) {
		this.picImage = picImage;
	}

}

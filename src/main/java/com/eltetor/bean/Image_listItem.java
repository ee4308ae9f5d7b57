/*
 * Holds one image's id, original value, width and height, all as text, and is the element type of
 * EventlistItem's image list. Its fields are public and also have plain getters and setters.
 */
package com.eltetor.bean;

import java.io.Serializable;

/**
 * 
 * @类说明：图片item
 */
public class Image_listItem implements Serializable {

	/**
	 * The only constructor requires all four values. Width and height stay Strings, so callers
	 * must parse them before any size arithmetic.
	 */
	public Image_listItem(String image_id, String image_original,
			String image_width, String image_height) {
		super();
		this.image_id = image_id;
		this.image_original = image_original;
		this.image_width = image_width;
		this.image_height = image_height;
	}

	private static final long serialVersionUID = 6228815516170204143L;
	public String image_id ;
	public String image_original ;
	public String image_width ;
	public String image_height ;

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getImage_original() {
		return image_original;
	}

	public void setImage_original(String image_original) {
		this.image_original = image_original;
	}

	public String getImage_width() {
		return image_width;
	}

	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}

	public String getImage_height() {
		return image_height;
	}

	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}

	@Override
	public String toString() {
		return "Image_listItem [image_id=" + image_id + ", image_original="
				+ image_original + ", image_width=" + image_width
				+ ", image_height=" + image_height + "]";
	}
}

/*
 * One personal-show picture: its id, full image URL and thumbnail URL, set once and also public;
 * NoScrollGridAdapter displays the full image.
 */
package com.eltetor.bean;

import java.io.Serializable;

/**
 * 
 * @类说明：个人秀图片item
 */
public class PersonalShow implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id ;
	public String image ;
	public String thumb ;

	public PersonalShow(String id, String image, String thumb) {
		super();
		this.id = id;
		this.image = image;
		this.thumb = thumb;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}

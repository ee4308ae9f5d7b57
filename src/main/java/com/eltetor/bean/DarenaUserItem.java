/*
 * Holds one user row shared by the user, follow and invite lists. The 30-argument constructor
 * delegates to the 33-argument one with is_Select "0", so every user built that way starts
 * unselected; InviteFriendsAdapter later reads and flips is_Select. Only is_Select can change
 * after construction; every other field is read-only.
 */
package com.eltetor.bean;

import java.io.Serializable;

/**
 * 
 * @类说明：达人（用户）列表item
 */
public class DarenaUserItem implements Serializable {

	/**
	 * Fixed at 1 so that serialized instances stay readable as long as the class keeps a
	 * compatible shape.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	private String nickname;
	private String email;
	private String gender;
	private String face;
	private String province;
	private String city;
	private String area;
	private String is_follow;
	private String love;
	private String speciality;
	/**
	 * Age, stature and weight are kept as the strings passed in, so any numeric use needs parsing
	 * first.
	 */
	private String age;
	private String stature;
	private String weight;
	private String vip_grade;
	/**
	 * Selection flag as a string: "1" means selected and any other value means unselected, as
	 * InviteFriendsAdapter.getView reads it.
	 */
	private String is_Select;

	/** 达人列表、关注列表（30项） **/
	public DarenaUserItem(String uid, String username, String nickname, String email,
			String gender, String face, String province, String city, String area, String ucuid,
			String role_id, String role_type, String topic_count, String fans_count,
			String follow_count, String topic_favorite_count, String tag_favorite_count,
			String validate, String aboutme, String signature, String level, String is_follow,
			String is_follow_me, String is_follow_relation, String love, String speciality, String age,
			String stature, String weight, String vip_grade) {
		// The last three arguments are is_organization, is_idcard and is_Select, filled with "",
		// "" and "0".
		this(uid, username, nickname, email, gender, face, province, city, area, ucuid, role_id,
				role_type, topic_count, fans_count, follow_count, topic_favorite_count,
				tag_favorite_count, validate, aboutme, signature, level, is_follow, is_follow_me,
				is_follow_relation, love, speciality, age, stature, weight, vip_grade, "", "", "0");
	}

	/** 邀请好友列表（33项，is_Select 为是否选中） **/
	public DarenaUserItem(String uid, String username, String nickname, String email,
			String gender, String face, String province, String city, String area, String ucuid,
			String role_id, String role_type, String topic_count, String fans_count,
			String follow_count, String topic_favorite_count, String tag_favorite_count,
			String validate, String aboutme, String signature, String level, String is_follow,
			String is_follow_me, String is_follow_relation, String love, String speciality, String age,
			String stature, String weight, String vip_grade, String is_organization, String is_idcard,
			String is_Select) {
		super();
		this.uid = uid;
		this.username = username;
		this.nickname = nickname;
		this.email = email;
		this.gender = gender;
		this.face = face;
		this.province = province;
		this.city = city;
		this.area = area;
		this.is_follow = is_follow;
		this.love = love;
		this.speciality = speciality;
		this.age = age;
		this.stature = stature;
		this.weight = weight;
		this.vip_grade = vip_grade;
		this.is_Select = is_Select;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getFace() {
		return face;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public String getLove() {
		return love;
	}

	public String getSpeciality() {
		return speciality;
	}

	public String getAge() {
		return age;
	}

	public String getStature() {
		return stature;
	}

	public String getWeight() {
		return weight;
	}

	public String getVip_grade() {
		return vip_grade;
	}

	public String getIs_Select() {
		return is_Select;
	}

	/**
	 * The only mutator; after a change, the adapter showing this user must be refreshed for the
	 * mark to redraw.
	 */
	public void setIs_Select(String is_Select) {
		this.is_Select = is_Select;
	}
}

/*
 * Static state shared by all screens: the logged-in user and the list pages loaded so far.
 */
package com.eltetor.tool;

import java.util.ArrayList;

import com.eltetor.bean.UserInfo;

public class Constants {
	/** 登录用户, 未登录时为 null */
	public static UserInfo userinfo;
	/** 达人列表已加载的每一页 */
	public static ArrayList<Object> darenauseritems = new ArrayList<Object>();
}

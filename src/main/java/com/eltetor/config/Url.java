package com.eltetor.config;

import org.apache.http.client.CookieStore;

/**
 * 各页面之间共用的值
 */
public class Url {
	/** 所有请求共用的 cookie (登录状态), 由 AppApplication 设置 */
	public static CookieStore cookieStore;
	/** 首页显示的城市, CityActivity 选择 */
	public static String CityName = "";
	/** 正在支付的订单号 */
	public static String order_sn = "";
	/** "1" 活动支付, "2" VIP 升级 */
	public static String From_FunctionorVIP = "";
	/** 升级的 VIP 名称 */
	public static String Vip_Name = "";
	/** 正在支付的活动 */
	public static String eid = "";
	/** 邀请的好友 uid, 以逗号隔开 */
	public static String link_member = "";
	/** 邀请的好友 "@昵称 " */
	public static String invitefriends = "";
}

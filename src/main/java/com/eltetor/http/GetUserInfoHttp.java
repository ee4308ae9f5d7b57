/*
 * Requests user/info through HttpUtil and builds a UserInfo by reflection from the reply's data
 * object. It stores the result in Constants.userinfo, then sends what=0 to the caller's handler.
 * If any step fails, nothing is sent, so callers must not wait for a message.
 */
package com.eltetor.http;

import java.lang.reflect.Field;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eltetor.bean.Android;
import com.eltetor.bean.UserInfo;
import com.eltetor.tool.Constants;
import com.eltetor.tool.LogUtil;
import com.loopj.android.http.RequestParams;

/**
 * 取登录用户的资料 (user/info) 放进 Constants.userinfo, 成功后给 handler 发 what=0
 */
public class GetUserInfoHttp {

	private final Context context;
	private final Handler handler;

	public GetUserInfoHttp(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "info");
		new HttpUtil(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
					JSONObject android = data.getJSONObject("android");
					UserInfo userinfo = new UserInfo();
					// 每个字段与接口同名, 只有头像的键是 face
					for (Field field : UserInfo.class.getDeclaredFields()) {
						// Only String fields are filled. Each field's name must be a key in data,
						// or getString throws and the catch below drops the whole result.
						if (field.getType() == String.class) {
							String key = field.getName().equals("userface") ? "face" : field.getName();
							field.setAccessible(true);
							field.set(userinfo, data.getString(key));
						}
					}
					userinfo.setAndroid(new Android(android.getString("version"),
							android.getString("about"), android.getString("download")));
					// The value is stored before the handler is notified, so the handler already
					// sees it.
					Constants.userinfo = userinfo;
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					LogUtil.e("GetUserInfoHttp", e.toString());
				}
			}
		}).postHttp(params);
	}
}

/*
 * Sends a form POST with the shared cookie store. A reply with ret "0" becomes a what=0 message
 * carrying the parsed JSONObject, and any other ret shows the server's msg as a toast. Network
 * failures also show a toast, and unparsable bodies are only logged, so the caller's handler hears
 * only about success.
 */
package com.eltetor.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;

import com.eltetor.R;
import com.eltetor.config.Url;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 共用的接口请求: ret 为 "0" 时给 handler 发 what=0, 否则提示服务器的 msg
 */
public class HttpUtil {

	private final Context context;
	private final Handler handler;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public HttpUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void postHttp(RequestParams params) {
		// This is set on every call so each new client sends the login cookies held in
		// Url.cookieStore.
		client.setCookieStore(Url.cookieStore);
		// The timeout is in milliseconds, so 30000 is 30 seconds.
		client.setTimeout(30000);
		client.post("https://server.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							if ("0".equals(json.getString("ret"))) {
								handler.obtainMessage(0, json).sendToTarget();
							} else {
								ToastUtil.show(context, json.optString("msg"));
							}
						} catch (JSONException e) {
							LogUtil.e("HttpUtil", e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(context, R.string.network_error);
					}
				});
	}
}

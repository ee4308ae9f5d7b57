/*
 * Lists the users returned by the expertlist call, 20 per page, in a TotiPotentGridView that
 * drives loading through the doInBackGround and callBackListData callbacks. doInBackGround blocks
 * on a DefaultHttpClient request and parses each user into a DarenaUserItem. callBackListData
 * hands the items to the adapter, and when the adapter is empty it hides the grid and shows an
 * empty-state text. The message field carries the network-error text or the server's msg from the
 * fetch to that callback. Each fetch can also update the follow count in Constants.userinfo, and
 * onResume reloads the data every time the screen comes back.
 */
package com.eltetor.ui.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.DarenaAdapter;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.DarenaUserItem;
import com.eltetor.tool.Constants;
import com.eltetor.widget.TotiPotentGridView;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionActivity extends BaseActivity implements TotiPotentGridView.ICommViewListener,View.OnClickListener{
	private TotiPotentGridView loadDataView;
	private DarenaAdapter darenaAdapter = null;
	GridView gridView = null;
	private ImageButton attention_back;
	private LinearLayout mLinearLayout;
	private TextView attentin_nomessage;
	/**
	 * Holds the text from the most recent fetch, which is either the network-error string or the
	 * server's msg, and is read only when the list turns out empty.
	 */
	private String message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.attention);
		loadDataView = (TotiPotentGridView)this.findViewById(R.id.attention_gridview);
		attention_back = (ImageButton) this.findViewById(R.id.attention_back);
		loadDataView.setCommViewListener(this);
		gridView = loadDataView.getGridView();
		darenaAdapter = new DarenaAdapter(this);
		gridView.setAdapter(darenaAdapter);
		attention_back.setOnClickListener(this);
		mLinearLayout = (LinearLayout) this.findViewById(R.id.attentin_linear);
		attentin_nomessage = (TextView) this.findViewById(R.id.attentin_nomessage);
	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		// Blocks until the HTTP request finishes or times out.
		return getAttentionData(CurrentPage);
	}

	@Override
	public void callBackListData(List<Object> list) {
		darenaAdapter.setList(list,true);
		// The check uses the adapter's total count rather than the size of this page's list.
		if (darenaAdapter.getCount()==0) {
			loadDataView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			attentin_nomessage.setText(message);
		}
		
	}

	@Override
	public void onHeadRefresh() {
		// Clears the adapter so that a refreshed first page does not mix with older rows.
		darenaAdapter.clear();
		
	}
	
	private List<Object> getAttentionData(int CurrentPage) {
		// An empty list is returned on every failure path.
		ArrayList<Object> darenuseritems = new ArrayList<Object>();
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(cookieStore);
		// The connect timeout and the read timeout are each 10 seconds.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpPost httpPost = new HttpPost("https://server.example/iapi.php");
		HttpResponse response = null;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		try {
			list.add(new BasicNameValuePair("mod", "user"));
			list.add(new BasicNameValuePair("code", "expertlist"));
			// This page size must match the 20 used in the last-page check and the count formula
			// below.
			list.add(new BasicNameValuePair("count", "20"));
			list.add(new BasicNameValuePair("page", CurrentPage+""));
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			response = client.execute(httpPost);
			
		} catch (Exception e) {
			e.printStackTrace();
			// response stays null, so parsing is skipped and an empty list comes back with the
			// error text.
			message = getString(R.string.network_error);
		}

		// A non-200 status skips parsing and leaves message at its previous value.
		if (response != null
				&& response.getStatusLine().getStatusCode() == 200) {

			HttpEntity entity = response.getEntity();
			try {
				String result = EntityUtils.toString(entity, "UTF-8");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					String ret = jsonObject.getString("ret");
					message = jsonObject.getString("msg");
					if (ret.equals("0")) {
						String data = jsonObject.getString("data");
						JSONObject jsondate = new JSONObject(data);
						JSONArray jsonarray = jsondate.getJSONArray("users");
						// A page that is not full is the last one, so only then the total is known.
						if (jsonarray.length() < 20) {
							// For example, page 3 with 7 users gives (3-1)*20+7 = 47. If the last
							// page is exactly full, the count is set only when the next page
							// returns 0 users: page 4 with 0 users gives 60.
							Constants.userinfo.setFollow_count((CurrentPage - 1) * 20 + jsonarray.length() + "");
						}
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							// Every field is read with getString, so one missing key throws a
							// JSONException that ends the loop. Items already added are still
							// returned.
							String uid = jsonobject.getString("uid");
							String username = jsonobject.getString("username");
							String nickname = jsonobject.getString("nickname");
							String email = jsonobject.getString("email");
							String gender = jsonobject.getString("gender");
							String face = jsonobject.getString("face");
							String province = jsonobject.getString("province");
							String city = jsonobject.getString("city");
							String area = jsonobject.getString("area");
							String ucuid = jsonobject.getString("ucuid");
							String role_id = jsonobject.getString("role_id");
							String role_type = jsonobject.getString("role_type");
							String topic_count = jsonobject.getString("topic_count");
							String fans_count = jsonobject.getString("fans_count");
							String follow_count = jsonobject.getString("follow_count");
							String topic_favorite_count = jsonobject.getString("topic_favorite_count");
							String tag_favorite_count = jsonobject.getString("tag_favorite_count");
							String validate = jsonobject.getString("validate");
							String aboutme = jsonobject.getString("aboutme");
							String signature = jsonobject.getString("signature");
							String level = jsonobject.getString("level");
							String is_follow = jsonobject.getString("is_follow");
							String is_follow_me = jsonobject.getString("is_follow_me");
							String is_follow_relation = jsonobject.getString("is_follow_relation");
							String love = jsonobject.getString("love");
							String speciality = jsonobject.getString("speciality");
							String age = jsonobject.getString("age");
							String stature = jsonobject.getString("stature");
							String weight = jsonobject.getString("weight");
							String vip_grade = jsonobject.getString("vip_grade");
							darenuseritems.add(new DarenaUserItem(uid, username, nickname, email, gender, face, province, city, area, ucuid, role_id, role_type, topic_count, fans_count, follow_count, topic_favorite_count, tag_favorite_count, validate, aboutme, signature, level, is_follow, is_follow_me, is_follow_relation, love, speciality, age, stature, weight, vip_grade));
						}
					}else {
						// A non-zero ret resets the stored follow count to "0" and yields an empty
						// list.
						Constants.userinfo.setFollow_count("0");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A new client is built on every call, so its connection manager is shut down on every
		// path before returning.
		client.getConnectionManager().shutdown();
		return darenuseritems;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_back:
			intent();
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // The data reloads from scratch on every resume, including the first one after onCreate.
		 loadDataView.initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 重写返回键
			intent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both the back button and the hardware back key use this exit path, and the transition
	 * animation is set after finish.
	 */
	private void intent(){
		finish();
		System.gc();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}

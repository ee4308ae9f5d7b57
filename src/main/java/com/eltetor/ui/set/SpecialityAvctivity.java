/*
 * Loads the user's selectable specialities from the server when the screen opens, shows them in a
 * grid through SpecialityAdapter, and on save posts the ids of the entries marked "true" back to
 * the server. getSpecialitylist parses the reply into specialityitems and counts the entries
 * already set in number, then setData builds the adapter over that list. The save click reads
 * selections back through the adapter, so it does nothing until the list has loaded. The chosen
 * names are collected in speciality_sb during the click, but they are copied into
 * Constants.userinfo only after the save request returns ret "0".
 */
package com.eltetor.ui.set;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.adapter.SpecialityAdapter;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.SpecialityItem;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.SetActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特长
 */
public class SpecialityAvctivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageButton back;
	private Button love_savebutton;
	private GridView speciality_gridview;
	/**
	 * Filled once from the list reply. The adapter is built over this list, and the save click
	 * reads each entry's setting back through getArraylist.
	 */
	ArrayList<SpecialityItem> specialityitems=new ArrayList<SpecialityItem>();
	private SpecialityAdapter adapter;
	private ProgressDialog mProgressDialog;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Counts the entries the server reported as already set. It is only incremented while parsing
	 * and is passed to the adapter's constructor.
	 */
	private int number=0;
	private CheckBox[]check;
	private String speciality;
	/**
	 * Holds the selected names, each followed by a space. It is rebuilt on every save click and is
	 * written to the user info only from the save request's success path.
	 */
	private StringBuffer speciality_sb=new StringBuffer();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialit);
		initView();
		getSpecialitylist();
	}

	// 初始化控件
	private void initView() {
		back = (ImageButton) findViewById(R.id.love_back);
		love_savebutton = (Button) findViewById(R.id.love_savebutton);
		back.setOnClickListener(this);
		love_savebutton.setOnClickListener(this);
		speciality_gridview = (GridView) findViewById(R.id.speciality_gridview);
	}

	// 界面的各个按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.love_back: // 返回按钮
			finish();
			System.gc();
			break;
		case R.id.love_savebutton:	
			if (adapter == null) { // 列表还没有加载成功, 没有可保存的
				break;
			}
			LogUtil.e("test", adapter.getArraylist().toString());
			StringBuffer sb=new StringBuffer();
			// Cleared first so that a second save click does not append the names again.
			speciality_sb.setLength(0);
			// For example, entries (id 3, "true"), (id 7, "false") and (id 9, "true") give sb
			// "3,9," with a trailing comma, and speciality_sb gets the two names, each followed by
			// a space.
			for(int i=0;i<adapter.getArraylist().size();i++){
				if(adapter.getArraylist().get(i).getSetting().equals("true")){
					sb.append(adapter.getArraylist().get(i).getId()+",");
					speciality_sb.append(adapter.getArraylist().get(i).getName()+" ");
				}
			}
			LogUtil.e("test","选择特长"+sb.toString());
			// The id list is sent as built, trailing comma included. If nothing is selected it is
			// an empty string.
			upDate(sb.toString());
			break;
		}
	}

	
	/** post请求
	 */
	private void getSpecialitylist(){
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "specialitylist");
		// 将Cookie添加到Store中维持会话
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// Both requests share this client, and each one sets a fresh PersistentCookieStore on it
		// so that stored session cookies go with the post.
		client.setCookieStore(myCookieStore);
		client.post("https://server.example/iapi.php", params, new AsyncHttpResponseHandler() {
			// 开始url请求
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(SpecialityAvctivity.this);
				mProgressDialog.show();
			}

			/**
			 * 请求成功
			 */
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				LogUtil.e("test", result.toString());
				try {
					JSONObject json = new JSONObject(result);
					// getString throws JSONException when "ret" or "msg" is missing. The catch
					// below then shows the network error toast instead.
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// Only ret "0" is treated as success. For any other value the server's msg is
					// shown and no adapter is created.
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject oj=data.getJSONObject(i);
							String id = oj.getString("id");
							String name = oj.getString("name");
							String setting= oj.getString("setting");
							// Example: setting "true" gives position 1 and increments number. Any
							// other string gives position 0 and leaves number unchanged.
							int position=0;
							if(setting.equals("true")){
								number++;
								position=1;
							}
							SpecialityItem item = new SpecialityItem(id, name, setting,position);
							specialityitems.add(item);
						}
					// Runs only after every entry has been parsed. If parsing throws partway, the
					// adapter stays null, and save clicks keep breaking out at the null check.
					setData();
					} else {
						ToastUtil.show(SpecialityAvctivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(SpecialityAvctivity.this, R.string.network_error);
				}
			}

			/**
			 * 请求失败 无网络等
			 */
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(SpecialityAvctivity.this,
						R.string.network_error);
			}

		});
	
	}
		
	private void setData()
	{
		// The adapter receives the same list the parser filled, together with the preselected
		// count.
		adapter=new SpecialityAdapter(SpecialityAvctivity.this, specialityitems,number);
		speciality_gridview.setAdapter(adapter);
		
	}
	
	// 线程处理
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
				super.handleMessage(msg);
		};
	};
	
	// 保存所选特长
	private void upDate(String id) {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "speciality");
		params.put("id", id);
		// 将Cookie添加到Store中维持会话
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://server.example/iapi.php", params, new AsyncHttpResponseHandler() {
			// 开始url请求
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(SpecialityAvctivity.this);
				mProgressDialog.show();
			}

			/**
			 * 请求成功
			 */
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				LogUtil.e("test", result.toString());
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					if (ret.equals("0")) {
						ToastUtil.show(SpecialityAvctivity.this, "保存成功");
						// The names are stored only here, after the server accepted the ids, so a
						// failed save leaves the user info unchanged.
						Constants.userinfo.setSpeciality(speciality_sb.toString());
						// RESULT_OK tells the launching screen that the value was saved.
						SpecialityAvctivity.this.setResult(RESULT_OK, new Intent(
								SpecialityAvctivity.this, SetActivity.class));
						finish();
						System.gc();
						// Called right after finish() so that the slide animation applies to this
						// screen's exit.
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					} else {
						ToastUtil.show(SpecialityAvctivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 请求失败 无网络等
			 */
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(SpecialityAvctivity.this,
						R.string.network_error);
			}

		});

	}
}

/*
 * Shows a two-pane browser of users: a left-hand list of categories loaded once from the server,
 * and a paged grid of users for the selected category. onActivityCreated binds the views and
 * starts getlistdata. When that succeeds, initListview selects the first row and calls
 * loadDataView.initData. loadDataView then calls back into doInBackGround for each page, which
 * chooses getAttentionData or getData from the isAttention, speciality_id and flag fields that row
 * clicks set. The client and httpPost fields let a row click abort the getData request still in
 * progress.
 */
package com.eltetor.ui.darena;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.eltetor.R;
import com.eltetor.adapter.DarenaAdapter;
import com.eltetor.adapter.DarenaListAdapter;
import com.eltetor.bean.DarenaListItem;
import com.eltetor.bean.DarenaUserItem;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.ApplicationDarenaActivity;
import com.eltetor.widget.TotiPotentGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for the apply button and the ICommViewListener that loadDataView
 * calls to fetch, deliver and reset grid pages.
 */
@SuppressLint("ResourceAsColor")
public class DarenaFragment extends Fragment implements View.OnClickListener,TotiPotentGridView.ICommViewListener {
	private Button apply_daren;
	private ListView darena_list;
	private ArrayList<DarenaListItem> darenalistitems;
	/**
	 * Holds the client most recently created by getData, so shutdownHttpClient can reach it from a
	 * row click.
	 */
	private DefaultHttpClient client;
	/**
	 * Paired with client and read by shutdownHttpClient for abort(); it is only assigned in
	 * getData.
	 */
	private HttpPost httpPost;
	private TotiPotentGridView loadDataView;
	private ProgressDialog mProgressDialog;
	/**
	 * Grid adapter created in onActivityCreated. It receives every page through callBackListData
	 * and is emptied by onHeadRefresh.
	 */
	private DarenaAdapter darenaAdapter=null;
	GridView gridView=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.darena, container, false);
	}
	/**
	 * 访问网络
	 */
	AsyncHttpClient http = new AsyncHttpClient();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here rather than in onCreateView, so getView() already returns
		// the inflated R.layout.darena.
		apply_daren=(Button)this.getView().findViewById(R.id.apply_daren);
		darena_list=(ListView)this.getView().findViewById(R.id.darena_list);
		 loadDataView = (TotiPotentGridView) this.getView().findViewById(R.id.gv_image);
		// Registers this fragment before any data is requested, so the later initData call has a
		// listener to call back.
		loadDataView.setCommViewListener(this);
		gridView=loadDataView.getGridView();
		darenaAdapter=new DarenaAdapter(getActivity());
		gridView.setAdapter(darenaAdapter);
	    apply_daren.setOnClickListener(this);

		// Started last because its success path calls initListview, which needs darena_list,
		// loadDataView and darenaAdapter to be set up.
		getlistdata();
	}

	@Override
	public void onClick(View v) {
    switch (v.getId()) {
	case R.id.apply_daren:
		startActivity(new Intent(getActivity(),ApplicationDarenaActivity.class));
		break;

	default:
		break;
	}
	}
	/**
	 * Runs only after getlistdata has filled darenalistitems with at least one entry, so get(0)
	 * cannot fail here.
	 */
	private void initListview() {
		final DarenaListAdapter adapter=new DarenaListAdapter(getActivity(), darenalistitems);
		darena_list.setAdapter(adapter);
		adapter.setSelectedPosition(0);
		// On a normal response the first entry is the fixed "0" item, so the first grid load uses
		// speciality_id "0" with isAttention false.
		speciality_id=darenalistitems.get(0).getId();
		darena_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Called before the query state changes, so the getData request still running for
				// the previous row is aborted.
				shutdownHttpClient();
				adapter.setSelectedPosition(position);
				// Forces the list to redraw so the new selected position shows.
				adapter.notifyDataSetInvalidated();
				// The ids "001" and "002" are the fixed rows added in getlistdata. "001" switches
				// to getAttentionData. "002" sends is_commend "1" with speciality_id "0". Any
				// other row, including "0", sends is_commend "0" with its own id.
				if(darenalistitems.get(position).getId().equals("001")){
					isAttention=true;
				}else if(darenalistitems.get(position).getId().equals("002")){
					isAttention=false;
					flag="1";
					speciality_id="0";
				}else{
					isAttention=false;
					flag="0";
					speciality_id=darenalistitems.get(position).getId();
				}

				// Restarts grid loading, which leads back to doInBackGround using the fields set
				// just above.
				loadDataView.initData();
			}
		});
		// Loads the grid for the initial selection without waiting for a click.
		loadDataView.initData();
	}
	/**
	 * When true, doInBackGround ignores speciality_id and flag and loads pages from
	 * getAttentionData.
	 */
	private Boolean isAttention=false;
	/**
	 * 名人专家左侧列表
	 */
	private void getlistdata() {
		// A new list is created on each call, so entries from an earlier load are never kept.
		darenalistitems=new ArrayList<DarenaListItem>();
		RequestParams params=new RequestParams();
		params.put("mod","public");
		params.put("code","speciality");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		http.setCookieStore(myCookieStore);
		http.post("https://party.example/iapi.php",params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created in onStart and cancelled first thing in both onSuccess and
				// onFailure, so it closes whether or not the request succeeds.
				mProgressDialog = DialogHelper.showProgressDialog(getActivity());
				mProgressDialog.show();
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);

				try {
					JSONObject json=new JSONObject(result);
					String ret=json.getString("ret");
					String msg=json.getString("msg");
					LogUtil.e("test","达人左侧="+result);
					// A "ret" of "0" means success. Any other value shows the server's "msg" as a
					// toast.
					if(ret.equals("0")){
						JSONArray data=json.getJSONArray("data");
						// The three fixed rows always come first. For example, if "data" holds two
						// categories, the list is "0", "001", "002", then those two ids, five rows
						// in all.
						darenalistitems.add(new DarenaListItem("0","全部"));
						darenalistitems.add(new DarenaListItem("001","关注"));
						darenalistitems.add(new DarenaListItem("002","推荐"));
						for (int i=0;i<data.length();i++){
							JSONObject oj=data.getJSONObject(i);
							String id=oj.getString("id");
							String name=oj.getString("name");
							darenalistitems.add(new DarenaListItem(id, name));
						}
					}else{
						ToastUtil.show(getActivity(), msg);
					}
					// the list stays empty when the server reports an error
					if(!darenalistitems.isEmpty()){
						initListview();
					}
				} catch (JSONException e) {
					// A malformed response skips initListview, so the grid is never loaded. The
					// dialog has already been cancelled above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request also leaves the list empty and the grid unloaded, with only a
				// toast shown.
				mProgressDialog.cancel();
				ToastUtil.show(getActivity(), R.string.network_error);
			}
		});

	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		// Message 0 disables the category list while a page is being fetched, and callBackListData
		// sends message 1 to enable it again.
		handler.sendEmptyMessage(0);
		if(isAttention){
			return getAttentionData(CurrentPage);
		}else{
			// Passes the current query fields, so a page fetched after a click uses the new
			// category.
			return getData(CurrentPage,speciality_id,flag);
		}
	}

	@Override
	public void callBackListData(List<Object> list) {
		handler.sendEmptyMessage(1);
		// The whole page list is handed to the adapter in one call.
		darenaAdapter.setList(list,true);
	}
	/**
	 * Toggling darena_list through messages runs the change on this handler's thread, whatever
	 * thread sends the message.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
		switch (msg.what) {
			case 0:
				darena_list.setEnabled(false);
				break;
			case 1:
				darena_list.setEnabled(true);
				break;
			default:
				break;
		}
		// Still passes the message to the normal dispatch after the switch, so callbacks and
		// handleMessage keep working.
		super.dispatchMessage(msg);
	}
	};
	@Override
	public void onHeadRefresh() {
		// Clears the grid's current users before loadDataView loads again from its head.
		darenaAdapter.clear();
	}
	/**
	 * Category id sent as "speciality_id" by getData. It is set from the first row in initListview
	 * and changed by row clicks.
	 */
	private String speciality_id;
	/**
	 * Value sent as "is_commend". It is assigned only when a row other than "001" is clicked.
	 */
	private String flag;
	/**
	 * Fetches one page of up to 20 users with a blocking request. It returns an empty list when
	 * the request throws, the status is not 200, "ret" is not "0", or the body cannot be read.
	 */
	private List<Object> getData(int CurrentPage,String id,String flag) {
		LogUtil.e("test","CurrentPage = "+CurrentPage+"id ="+id);
		List<Object> darenuseritems =new ArrayList<Object>();
		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
		client = new DefaultHttpClient();
		// The local copy makes sure this call closes its own client, even if another getData call
		// replaces the client field in the meantime.
		final DefaultHttpClient pageClient = client;// 本次请求的客户端, 返回前关闭
		client.setCookieStore(cookieStore);
		// Both the connect timeout and the read timeout are 10000 ms, so a stalled request gives
		// up after 10 seconds at each stage.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		httpPost = new HttpPost("https://party.example/iapi.php");
		HttpResponse response = null;
		List<NameValuePair> params2=new ArrayList<NameValuePair>();
		try {
			params2.add(new BasicNameValuePair("mod","public"));
			params2.add(new BasicNameValuePair("code","expert"));
			params2.add(new BasicNameValuePair("is_commend", flag));
			params2.add(new BasicNameValuePair("speciality_id", id));
			params2.add(new BasicNameValuePair("count","20"));
			// The page number goes out as text, for example page 3 with count 20.
			params2.add(new BasicNameValuePair("page", String.valueOf(CurrentPage)));
			httpPost.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
			response = client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The response is null when execute threw, including when shutdownHttpClient aborted it;
		// the code then falls through to the empty return.
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				try {
					String result = EntityUtils.toString(entity,HTTP.UTF_8);
					try {
						JSONObject json=new JSONObject(result);
						String ret=json.getString("ret");
						LogUtil.e("test",TAG+result);
						if(ret.equals("0")){
							// "data" is read as text and parsed again as an object that holds the
							// "users" array.
							String data=json.getString("data");
							JSONObject jsondate=new JSONObject(data);
							JSONArray users=jsondate.getJSONArray("users");
							// Every field is read with getString, so a missing key throws
							// JSONException. The users parsed before that stay in the returned
							// list.
							for (int i=0;i<users.length();i++){
								JSONObject oj=users.getJSONObject(i);
								String uid=oj.getString("uid");
								String username=oj.getString("username");
								String nickname=oj.getString("nickname");
								String email=oj.getString("email");
								String gender=oj.getString("gender");
								String face=oj.getString("face");
								String province=oj.getString("province");
								String city=oj.getString("city");
								String area=oj.getString("area");
								String ucuid=oj.getString("ucuid");
								String role_id=oj.getString("role_id");
								String role_type=oj.getString("role_type");
								String topic_count=oj.getString("topic_count");
								String fans_count=oj.getString("fans_count");
								String follow_count=oj.getString("follow_count");
								String topic_favorite_count=oj.getString("topic_favorite_count");
								String tag_favorite_count=oj.getString("tag_favorite_count");
								String validate=oj.getString("validate");
								String aboutme=oj.getString("aboutme");
								String signature=oj.getString("signature");
								String level=oj.getString("level");
								String is_follow=oj.getString("is_follow");
								String is_follow_me=oj.getString("is_follow_me");
								String is_follow_relation=oj.getString("is_follow_relation");
								String love=oj.getString("love");
								String speciality=oj.getString("speciality");
								String age=oj.getString("age");
								String stature=oj.getString("stature");
								String weight=oj.getString("weight");
								String vip_grade=oj.getString("vip_grade");
								DarenaUserItem item=new DarenaUserItem(uid, username, nickname, email, gender, face, province, city, area, ucuid, role_id, role_type, topic_count, fans_count, follow_count, topic_favorite_count, tag_favorite_count, validate, aboutme, signature, level, is_follow, is_follow_me, is_follow_relation, love, speciality, age, stature, weight, vip_grade);
								darenuseritems.add(item);
							}

							// The client's connections are closed on the success return and on the
							// fall-through return below.
							pageClient.getConnectionManager().shutdown();
							return darenuseritems;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		pageClient.getConnectionManager().shutdown();
		return darenuseritems;
	}
	/**
	 * 关注列表
	 */
	private List<Object> getAttentionData(int CurrentPage) {
		// Fetches the same kind of user page as getData from the "user"/"expertlist" call, with no
		// category or is_commend parameters.
		List<Object> darenuseritems =new ArrayList<Object>();
		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
		// The client here is local and not stored in the field, so shutdownHttpClient never aborts
		// this request.
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(cookieStore);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpPost httpPost = new HttpPost("https://party.example/iapi.php");
		HttpResponse response = null;
		List<NameValuePair> params2=new ArrayList<NameValuePair>();
		try {
			params2.add(new BasicNameValuePair("mod","user"));
			params2.add(new BasicNameValuePair("code","expertlist"));
			params2.add(new BasicNameValuePair("count","20"));
			params2.add(new BasicNameValuePair("page", String.valueOf(CurrentPage)));
			httpPost.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
			response = client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				try {
					String result = EntityUtils.toString(entity,HTTP.UTF_8);

					try {
						JSONObject json=new JSONObject(result);
						String ret=json.getString("ret");

						if(ret.equals("0")){
							String data=json.getString("data");
							JSONObject jsondate=new JSONObject(data);
							JSONArray users=jsondate.getJSONArray("users");
							for (int i=0;i<users.length();i++){
								JSONObject oj=users.getJSONObject(i);
								String uid=oj.getString("uid");
								String username=oj.getString("username");
								String nickname=oj.getString("nickname");
								String email=oj.getString("email");
								String gender=oj.getString("gender");
								String face=oj.getString("face");
								String province=oj.getString("province");
								String city=oj.getString("city");
								String area=oj.getString("area");
								String ucuid=oj.getString("ucuid");
								String role_id=oj.getString("role_id");
								String role_type=oj.getString("role_type");
								String topic_count=oj.getString("topic_count");
								String fans_count=oj.getString("fans_count");
								String follow_count=oj.getString("follow_count");
								String topic_favorite_count=oj.getString("topic_favorite_count");
								String tag_favorite_count=oj.getString("tag_favorite_count");
								String validate=oj.getString("validate");
								String aboutme=oj.getString("aboutme");
								String signature=oj.getString("signature");
								String level=oj.getString("level");
								String is_follow=oj.getString("is_follow");
								String is_follow_me=oj.getString("is_follow_me");
								String is_follow_relation=oj.getString("is_follow_relation");
								String love=oj.getString("love");
								String speciality=oj.getString("speciality");
								String age=oj.getString("age");
								String stature=oj.getString("stature");
								String weight=oj.getString("weight");
								String vip_grade=oj.getString("vip_grade");
								DarenaUserItem item=new DarenaUserItem(uid, username, nickname, email, gender, face, province, city, area, ucuid, role_id, role_type, topic_count, fans_count, follow_count, topic_favorite_count, tag_favorite_count, validate, aboutme, signature, level, is_follow, is_follow_me, is_follow_relation, love, speciality, age, stature, weight, vip_grade);
								darenuseritems.add(item);
							}

							// Closes the connections before the normal return. The fall-through
							// path below closes them too.
							client.getConnectionManager().shutdown();
							return darenuseritems;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		client.getConnectionManager().shutdown();
		return darenuseritems;
	}

	/**
	 * 关闭客户端
	 */
	private void shutdownHttpClient() {
		// Does nothing until getData has run at least once, because client stays null until then.
		if(client != null && client.getConnectionManager() != null) {
			// Aborting the request makes the blocking execute call in getData throw, so that call
			// returns an empty list.
			httpPost.abort();
			client.getConnectionManager().shutdown();
		}
	}
	private String TAG="DarenaFragment";
}

/*
 * Logs a user in to the app's server and loads their full profile, and also offers Weibo, QQ and
 * WeChat sign-in buttons. The username/password path is two chained POSTs on one shared client.
 * The login response is stored as a partial UserInfo in Constants.userinfo, then a profile request
 * replaces it with a complete one. After that the uid is saved, a push alias is registered, and
 * the activity either returns a result code to its caller or opens MainActivity, depending on the
 * "from" extra. Social sign-in goes through ShareSDK, whose callbacks arrive in onComplete,
 * onError and onCancel.
 */
package com.eltetor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.Android;
import com.eltetor.bean.UserInfo;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActicity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {

	/**
	 * Posted through UIHandler back to handleMessage when QQ already holds a stored user id.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private ImageButton login_back;// 返回按钮
	private Button login_bt;
	private ImageButton weibo_bt, qq_bt, weixin_bt;
	private EditText phone_number, password;
	private ProgressDialog mProgressDialog;
	private TextView register, forget;// 注册
	/**
	 * Result code returned to the caller when the activity was opened with from set to "function".
	 */
	private static int LOGINFLAG = 1000;
	/**
	 * One client serves both requests, and a PersistentCookieStore is attached before each one.
	 * This lets the profile request carry cookies that the login response stored.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Stays "" when no extra is supplied, which sends the user on to MainActivity after a
	 * successful login.
	 */
	private String from="";

	/**
	 * initView must run after setContentView, because it looks up views in the inflated login
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		// getExtras() returns null when the intent has no extras; the resulting exception is
		// swallowed and from keeps its empty default.
		try {
			from=getIntent().getExtras().getString("from");
		} catch (Exception e) {
			
		}
		// Initializes ShareSDK before any of the three platform buttons can be tapped.
		ShareSDK.initSDK(this);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Every button and link uses this activity as its listener, so all taps are routed through
		// the switch in onClick.
		login_back = (ImageButton) findViewById(R.id.login_back);
		login_bt = (Button) findViewById(R.id.login_bt);
		weibo_bt = (ImageButton) findViewById(R.id.weibo_bt);
		qq_bt = (ImageButton) findViewById(R.id.qq_bt);
		weixin_bt = (ImageButton) findViewById(R.id.weixin_bt);
		phone_number = (EditText) findViewById(R.id.phone_number);
		password = (EditText) findViewById(R.id.password);
		register = (TextView) findViewById(R.id.register);
		forget = (TextView) findViewById(R.id.forget);

		login_back.setOnClickListener(this);
		register.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		weibo_bt.setOnClickListener(this);
		qq_bt.setOnClickListener(this);
		weixin_bt.setOnClickListener(this);
		forget.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:// 返回
			finish();
			System.gc();
			break;
		case R.id.login_bt:// 登录
			login();
			break;

		case R.id.register:// 注册
			Intent intent = new Intent();
			intent.setClass(LoginActicity.this, RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.forget:// 忘记密码
			startActivity(new Intent(LoginActicity.this,
					FindPasswordActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Weibo and WeChat skip the cached-token check used for QQ. They disable single sign-on
		// and fetch the user directly, and the outcome arrives in onComplete, onError or onCancel.
		case R.id.weibo_bt:// 新浪微博开发平台授权登录
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.SSOSetting(false);
			weibo.setPlatformActionListener(this);
			weibo.showUser(null);
			break;
		case R.id.qq_bt:// qq授权登录
			authorize(new QQ(LoginActicity.this));
			break;
		case R.id.weixin_bt:// 微信
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.SSOSetting(false);
			weixin.setPlatformActionListener(this);
			weixin.showUser(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false for every message, including MSG_USERID_FOUND, so nothing further happens here
	 * when QQ is already authorized.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	// 执行授权,获取用户信息
	private void authorize(Platform plat) {
		// A valid stored token with a non-empty user id short-circuits to MSG_USERID_FOUND.
		// Otherwise authorization runs with single sign-on enabled, and showUser(null) requests
		// the current user's profile.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * 用户名或手机号码登录
	 */
	private void login() {
		
		
		// Sends the username and password exactly as typed, with no trimming or empty check before
		// posting.
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "login");
		params.put("username", phone_number.getText().toString());
		params.put("password", password.getText().toString());
		
		 PersistentCookieStore myCookieStore = new
		 PersistentCookieStore(LoginActicity.this);
		 client.setCookieStore(myCookieStore);
		// Timeout is in milliseconds, so 30000 gives 30 seconds.
		client.setTimeout(30000);
		client.post("https://app.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// called before request is started
						super.onStart();
						// The dialog opened here is cancelled in both onSuccess and onFailure.
						mProgressDialog = DialogHelper
								.showProgressDialog(LoginActicity.this);
						mProgressDialog.show();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						mProgressDialog.cancel();
						// The body is decoded with the platform default charset.
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							String msg = json.getString("msg");
							// A ret of "0" means success; any other value shows the server's msg
							// as a toast. A missing ret, msg or data key throws JSONException,
							// which is only printed.
							if (ret.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								
								UserInfo uerinfo = new UserInfo();
								// 获取各个key值
								uerinfo.setUid(data.getString("uid"));
								uerinfo.setValidate_idcard(data
										.getString("validate_idcard"));
								uerinfo.setVip_grade(data
										.getString("vip_grade"));
								uerinfo.setUsername(data.getString("username"));
								uerinfo.setNickname(data.getString("nickname"));
								uerinfo.setVip_end(data.getString("vip_end"));
								uerinfo.setUserface(data.getString("userface"));
								uerinfo.setValidate_organization(data
										.getString("validate_organization"));
								
								// Stores the partial profile globally before getUserInfo replaces
								// it with the full one.
								Constants.userinfo=uerinfo;
								getUserInfo();
							} else {

								ToastUtil.show(LoginActicity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mProgressDialog.cancel();
						ToastUtil.show(LoginActicity.this, R.string.network_error);

					}

				});
	}
	//获取个人信息
		private void getUserInfo() {
			RequestParams params = new RequestParams();
			// Sends no credentials; the server identifies the user from the session cookies set by
			// the login call.
			params.put("mod", "user");
			params.put("code", "info");
			
			 PersistentCookieStore myCookieStore = new
			 PersistentCookieStore(LoginActicity.this);
			 client.setCookieStore(myCookieStore);
			client.setTimeout(30000);
			client.post("https://app.example/iapi.php", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// called before request is started
							super.onStart();
							mProgressDialog = DialogHelper
									.showProgressDialog(LoginActicity.this);
							mProgressDialog.show();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							mProgressDialog.cancel();
							String result = new String(responseBody);
							try {
								JSONObject json = new JSONObject(result);
								String ret = json.getString("ret");
								LogUtil.e("test", "个人信息"+json.toString());
								if (ret.equals("0")) {
									JSONObject data = json.getJSONObject("data");
									
									// The nested "android" object is passed to the Android
									// constructor in the order version, about, download.
									JSONObject  androidinfo = data.getJSONObject("android");
									String about=androidinfo.getString("about");
									String download=androidinfo.getString("download");
									String version=androidinfo.getString("version");

						 		Android android=new Android(version,about,download);

									// Every key is read with getString, so one absent key throws
									// before Constants.userinfo is replaced and before navigation
									// happens.
									UserInfo uerinfo = new UserInfo();
									// 获取各个key值
									uerinfo.setUid(data.getString("uid"));
									uerinfo.setUsername(data.getString("username"));
									uerinfo.setNickname(data.getString("nickname"));
									uerinfo.setGender(data.getString("gender"));
									uerinfo.setEmail(data.getString("email"));
									// The profile response names the avatar "face", while the
									// login response used "userface".
									uerinfo.setUserface(data.getString("face"));
									uerinfo.setProvince(data.getString("province"));
									uerinfo.setCity(data.getString("city"));
									uerinfo.setArea(data.getString("area"));
									//关注数量
									uerinfo.setFollow_count(data.getString("follow_count"));
									//爱好
									uerinfo.setLove(data.getString("love"));
									//专长
									uerinfo.setSpeciality(data.getString("speciality"));
									//年龄
									uerinfo.setAge(data.getString("age"));
									//身高
									uerinfo.setStature(data.getString("stature"));
									//体重
									uerinfo.setWeight(data.getString("weight"));
									uerinfo.setMsg_on_off(data.getString("msg_on_off"));
									//验证 身份证
									uerinfo.setValidate_idcard(data.getString("validate_idcard"));
									
									uerinfo.setValidate_organization(data.getString("validate_organization"));
									//等级
									uerinfo.setVip_grade(data.getString("vip_grade"));
									
									uerinfo.setVip_grade_name(data.getString("vip_grade_name"));
									uerinfo.setVip_start(data.getString("vip_start"));
									uerinfo.setVip_end(data.getString("vip_end"));
									uerinfo.setUser_money(data.getString("user_money"));
									uerinfo.setJoin_event_count(data.getString("join_event_count"));
									//创建活动的数量
									uerinfo.setPost_event_count(data.getString("post_event_count"));
									//收藏
									uerinfo.setCollect_event_count(data.getString("collect_event_count"));
									
									uerinfo.setMy_name(data.getString("my_name"));
									uerinfo.setMy_phone(data.getString("my_phone"));
									uerinfo.setMy_address(data.getString("my_address"));
									uerinfo.setAndroid(android);
									
									// Must be assigned before saveUserinfo, which reads the uid
									// from Constants.userinfo.
									Constants.userinfo=uerinfo;
									saveUserinfo();
									// If from is "function", the caller gets LOGINFLAG and this
									// screen closes. Otherwise MainActivity starts with flag "0"
									// and this screen closes.
									if("function".equals(from)){
									setResult(LOGINFLAG);
									finish();
									System.gc();
									}else{
										Intent intent=new Intent();
										intent.putExtra("flag", "0");
										intent.setClass(LoginActicity.this, MainActivity.class);
										startActivity(intent);
										finish();
										System.gc();
									}
									// Applies the slide transition in both branches.
									overridePendingTransition(R.anim.in_from_right,
											R.anim.out_to_left);
									
								} 
							} catch (JSONException e) {
								e.printStackTrace();

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mProgressDialog.cancel();
							ToastUtil.show(LoginActicity.this, R.string.network_error);

						}

					});
		}

	private void saveUserinfo() {
		// Initializes JPush before putUid sets the alias.
		JPushInterface.init(getApplicationContext());
		LogUtil.e("test", "别名=party_"+Constants.userinfo.getUid());
		// Builds the alias from a fixed prefix, for example uid "42" becomes "party_42".
		putUid("party_"+Constants.userinfo.getUid());
		
		// Saves the uid in the private "user_info" preferences; commit writes synchronously.
		SharedPreferences userInfo = getSharedPreferences("user_info",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putString("uid", Constants.userinfo.getUid() );
		editor.commit();
		
	}

	/**
	 * Cancelled authorization is only logged.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		LogUtil.e("test", "取消");
		
	}

	/**
	 * Reads openid, nickname, sex, headimgurl and city from the platform's user map. authsecret is
	 * the Md5 of openid followed by a fixed suffix.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		LogUtil.e("test", "成功"+res.toString());
		String authopenid=res.get("openid").toString();
		
		String nickname=res.get("nickname").toString();
		String valuemd5=authopenid+"YOUR_AUTH_SALT";
		String authsecret=Md5(valuemd5);
		String gender=res.get("sex").toString();
		String userface=res.get("headimgurl").toString();
		String area=res.get("city").toString();
		
		
		
	}

	/**
	 * Authorization errors are only logged; the user sees no message.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		LogUtil.e("test", "失败");
	}
	//32位md5加密
		public static String Md5(String plainText) {
			// buf stays null if MD5 is unavailable; the exception is printed before buf.toString()
			// runs.
			StringBuffer buf = null;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so non-ASCII input can hash
				// differently across devices.
				md.update(plainText.getBytes());
				byte b[] = md.digest();

				int i;

				buf = new StringBuffer("");
				for (int offset = 0; offset < b.length; offset++) {
					// Java bytes are signed, so adding 256 maps negatives into 0..255. For
					// example, byte -1 becomes 255, which is "ff".
					i = b[offset];
					if (i < 0)
						i += 256;
					// Pads values below 16 with a leading zero, so byte 10 becomes "0a". The 16
					// bytes therefore always give 32 lowercase hex characters.
					if (i < 16)
						buf.append("0");
					buf.append(Integer.toHexString(i));
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return buf.toString();
		}
		
		/**
		 * Registers the alias with JPush; the callback only logs the result code, the alias and
		 * the tags.
		 */
		private void putUid(String alias) {
			JPushInterface.setAlias(this,alias,new TagAliasCallback(){

				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					LogUtil.e("test", "结果="+code+"------"+alias+"----"+tags);
				}
				
				
			});
		}
	
}

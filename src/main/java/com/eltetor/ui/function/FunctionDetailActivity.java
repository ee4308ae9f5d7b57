/*
 * Shows the detail page of one event, identified by the "eid" extra, and lets the viewer register
 * for it, collect it, pay for it or share it. Loading is a chain of requests on the shared
 * AsyncHttpClient. getDetail parses the event into functionitem and calls isLogin, which sets
 * islogin and the action button. It then calls getEventadduserlist, and that request's success or
 * failure runs getEventShow and then setData. Both list requests pick their adapters from islogin,
 * so isLogin must finish first. onStop cancels every pending request on the client.
 */
package com.eltetor.ui.function;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltetor.R;
import com.eltetor.adapter.ApplyEventShowAdapter;
import com.eltetor.adapter.ApplyPeopleAdapter;
import com.eltetor.adapter.GuidePageAdapter;
import com.eltetor.adapter.LaunchEventShowAdapter;
import com.eltetor.adapter.LoginApplyPeopleAdapter;
import com.eltetor.app.AppApplication;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.EventShowItem;
import com.eltetor.bean.EventadduserItem;
import com.eltetor.bean.FunctionItem;
import com.eltetor.bean.Image_listItem;
import com.eltetor.config.Url;
import com.eltetor.tool.BaseTools;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.LoginActicity;
import com.eltetor.ui.MainActivity;
import com.eltetor.ui.PayActivity;
import com.eltetor.ui.SetActivity;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.my.UpgradeVIPActivity;
import com.eltetor.view.ListViewForScrollView;
import com.eltetor.view.RoundImageView;
import com.eltetor.view.WrapContentHeightViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：活动详情
 * 
 **/
@SuppressLint("SimpleDateFormat")
public class FunctionDetailActivity extends BaseActivity implements
        View.OnClickListener, PlatformActionListener {
	/**
	 * Banner pager for the event images; setData gives it its pages and adapter.
	 */
	private WrapContentHeightViewPager viewPager;
	/**
	 * Indicator dots, one per banner image, indexed by page position; GuidePageChangeListener
	 * reads them to highlight the current page.
	 */
	private ImageView[] imageViews;
	/**
	 * Container for the indicator dots; setData clears it before adding new dots.
	 */
	private ViewGroup group;
	/**
	 * Holds the most recently created indicator dot; setData reassigns it on each loop pass.
	 */
	private ImageView imageView;
	/**
	 * One LinearLayout per image URL, wrapping a single ImageView, passed to GuidePageAdapter.
	 */
	private ArrayList<View> pageViews;
	// 圆角图片布局
	private RoundImageView funtion_head;
	// 活动标题
	private TextView function_title;
	// 收藏
	private ImageView functin_collect;
	// 白旗
	private ImageView function_flag;
	// 活动地址
	private TextView function_address;
	// 活动开始结束时间
	private TextView function_start_time;
	// 活动价格
	private TextView funtion_money_rmb;
	// 限定人数
	private TextView function_call_num;
	// 已有人数
	private TextView function_app_num;
	// 用户名称
	private TextView funtion_name;
	// 活动发起时间
	private TextView function_time;
	// 活动发起人vip标志
	private ImageView function_vip;
	// 活动发起人身份标志
	private ImageView function_identity;
	// 活动发起人机构标志
	private ImageView function_institution;
	// 活动内容
	private TextView function_content;
	// 分享
	private ImageButton share;
	// 返回
	private ImageButton functiondeatil_back;
	// 参加活动
	private Button apply_bt;
	// 活动图片轮播布局
	private RelativeLayout img_layout_bg;
	// http请求
	AsyncHttpClient client = new AsyncHttpClient();
	// 活动详情实体
	private FunctionItem functionitem;
	// 活动id
	private String eid;
	// 当前登陆用户id
	private String login_uid = "";
	// 活动秀列表view
	private ListViewForScrollView eventshow_list;
	// 活动发表者id
	private String create_uid;
	// 活动报名人数和需求人数
	private TextView number;
	// 活动总报名人数
	private TextView allnumber;
	/**
	 * Shared by getDetail and setCollect; each request's onStart replaces it with a new dialog,
	 * and the matching callback cancels it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Used only by applyfunction, so a registration request has its own progress dialog.
	 */
	private ProgressDialog mProgressDialog1;
	// 当前用户是否为活动发起人
	private Boolean islogin = false;
	// 来源
	private String from;
	// 活动报名人list
	private ArrayList<EventadduserItem> eventadduseritems;
	/**
	 * Registrant list; getEventadduserlist fills it with LoginApplyPeopleAdapter for the creator
	 * and ApplyPeopleAdapter for everyone else.
	 */
	private ListViewForScrollView apply_list;

	/**
	 * Prefix used in getEventShow's log lines.
	 */
	private String TAG = "FunctionDetailActivity";
	// 跳转页面标志
	private static int LOGINFLAG = 1000;
	// 报名人数列表adapter
	private ApplyPeopleAdapter adapter;
	// 活动秀列表
	private ArrayList<EventShowItem> evenshowitems;
	// list 布局
	private LinearLayout show_linear, applypeople_linear;
	// 发起人查看的活动秀列表适配器
	private LaunchEventShowAdapter eventshowadapter;
	// 活动图片集合
	private ArrayList<String> showimageurls;
	// 活动秀图片集合
	private ArrayList<Image_listItem> imageurls;
	// 是否收藏标志
	private Boolean isCollect;
	// scorllview
	private ScrollView scorllview;
	// 发起人查看的报名人列表适配器
	private LoginApplyPeopleAdapter loginadapter;
	// 非发起人查看的活动秀列表适配器
	private ApplyEventShowAdapter applyeventshowadapter;
	// 分享内容
	private String content;
	/**
	 * Title and content are kept from the detail response because showShare uses them as the share
	 * title and text.
	 */
	private String title;
	/**
	 * Link sent as the web page URL in showShare; stays null until getDetail succeeds.
	 */
	private String event_share_url;
	/**
	 * This field and the payment fields below are read only when event_is_jump is "1" and the
	 * viewer is the creator; otherwise they stay null. onClick forwards them as extras to
	 * PayActivity.
	 */
	private String order_sn;
	private String pay_amount;
	private String out_trade_no;
	private String total_fee;
	private String subject;
	private String body;
	private String notify_url;
	private String it_b_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functiondetail);
		Intent intent = getIntent();
		if (intent != null) {
			// Expects the launching intent to carry extras with "eid"; "from" picks the
			// back-navigation behaviour in onClick and onKeyDown.
			eid = intent.getExtras().getString("eid");
			from = intent.getExtras().getString("from");
			if (from == null)
				from = "";
		}
		// login_uid stays "" when no user is stored; onClick treats "" as not logged in.
		if (Constants.userinfo != null)
			login_uid = Constants.userinfo.getUid();
		LogUtil.e("test", "huod=" + eid);
		// Views must be bound before getDetail, because its callbacks write into them.
		init();
		getDetail();
		// Initialises the share library that showShare relies on.
		ShareSDK.initSDK(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化
	private void init() {
		// Binds every view and routes clicks on the action button, back, share, collect and avatar
		// to onClick. It must run before any request callback touches these fields.
		scorllview = (ScrollView) this.findViewById(R.id.scorllview);
		img_layout_bg = (RelativeLayout) this.findViewById(R.id.img_layout_bg);
		// 布局
		viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// 标题
		function_title = (TextView) this.findViewById(R.id.function_title);
		// 收藏
		functin_collect = (ImageView) this.findViewById(R.id.functin_collect);
		// 白旗
		function_flag = (ImageView) this.findViewById(R.id.function_flag);
		// 活动地址
		function_address = (TextView) this.findViewById(R.id.function_address);
		// 活动开始结束时间
		function_start_time = (TextView) this
				.findViewById(R.id.function_start_time);
		// 活动价格
		funtion_money_rmb = (TextView) this.findViewById(R.id.funtion_money_rmb);
		// 限定人数
		function_call_num = (TextView) this.findViewById(R.id.function_call_num);
		// 已有人数
		function_app_num = (TextView) this.findViewById(R.id.function_app_num);
		// 头像
		funtion_head = (RoundImageView) this.findViewById(R.id.funtion_head);
		// 用户名称
		funtion_name = (TextView) this.findViewById(R.id.funtion_name);
		// 活动发起时间
		function_time = (TextView) this.findViewById(R.id.function_time);
		// 活动发起人vip标志
		function_vip = (ImageView) this.findViewById(R.id.function_vip);
		// 活动发起人身份标志
		function_identity = (ImageView) this
				.findViewById(R.id.function_identity);
		// 活动发起人机构标志
		function_institution = (ImageView) this
				.findViewById(R.id.function_institution);
		// 活动内容
		function_content = (TextView) this.findViewById(R.id.function_content);
		// 报名/需求
		number = (TextView) this.findViewById(R.id.number);
		// 总报名人数
		allnumber = (TextView) this.findViewById(R.id.allnumber);
		// 报名列表
		apply_list = (ListViewForScrollView) this.findViewById(R.id.apply_list);
		// 活动秀列表
		eventshow_list = (ListViewForScrollView) this
				.findViewById(R.id.eventshow_list);
		// 报名
		apply_bt = (Button) this.findViewById(R.id.apply_bt);
		// The button's text, colour, clickability and visibility are decided later by isLogin.
		apply_bt.setOnClickListener(this);
		// 返回
		functiondeatil_back = (ImageButton) this
				.findViewById(R.id.functiondeatil_back);
		// 分享
		share = (ImageButton) this.findViewById(R.id.share);
		// 活动秀列表布局
		show_linear = (LinearLayout) this.findViewById(R.id.show_linear);
		// 报名列表布局
		applypeople_linear = (LinearLayout) this
				.findViewById(R.id.applypeople_linear);
		// 监听
		functiondeatil_back.setOnClickListener(this);
		// The share button opens the bottom sheet built in showDialog.
		share.setOnClickListener(this);
		// 收藏
		functin_collect.setOnClickListener(this);
		// 跳转详情
		funtion_head.setOnClickListener(this);

	}

	// 数据设置
	private void setData() {
		// 判断白旗
		if (functionitem.getEvent_show_status().equals("0"))
			function_flag.setBackgroundResource(R.drawable.black_point);
		else if (functionitem.getEvent_show_status().equals("1"))
			function_flag.setBackgroundResource(R.drawable.blue_point);
		else
			function_flag.setBackgroundResource(R.drawable.red_point);
		// 标题
		function_title.setText(functionitem.getTitle());
		// is_collect "0" means not collected; any other value counts as collected. isCollect
		// records this so onClick can choose between "add" and "cancle".
		if (functionitem.getIs_collect().equals("0")) {
			isCollect = false;
			functin_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.collect_normal));
		} else {
			isCollect = true;
			functin_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.collect_press));
		}
		// 地址
		function_address.setText(functionitem.getAddress());
		// 时间
		function_start_time.setText(functionitem.getStart_time() + "~"
				+ functionitem.getEnd_time());
		// 费用
		funtion_money_rmb.setText(functionitem.getMoney());
		// 需求人数
		function_call_num.setText(functionitem.getCall_num());
		// 已有
		function_app_num.setText("已有" + functionitem.getApp_num() + "人报名");
		// The creator's avatar URL is handed to AppApplication's display with R.drawable.loading
		// as its placeholder.
		String headUrl = functionitem.getCreate_user_face();
		AppApplication.getApp().display(headUrl, funtion_head,
				R.drawable.loading);
		// 名称
		funtion_name.setText(functionitem.getCreate_user_name());
		// 发生时间
		function_time.setText(functionitem.getPost_time());
		// vip
		if (functionitem.getCreate_user_is_vip().equals("1"))
			function_vip.setVisibility(View.VISIBLE);
		else
			function_vip.setVisibility(View.GONE);
		// 身份
		if (functionitem.getCreate_user_is_idcard().equals("1"))
			function_identity.setVisibility(View.VISIBLE);
		else
			function_identity.setVisibility(View.GONE);
		// 机构
		if (functionitem.getCreate_user_is_organization().equals("1"))
			function_institution.setVisibility(View.VISIBLE);
		else
			function_institution.setVisibility(View.GONE);
		// 内容
		function_content.setText(functionitem.getContent());
		// Only the creator sees the counts. For example, app_num "3" and call_num "10" show "3/10"
		// and "共报名3人".
		if (islogin) {
			number.setVisibility(View.VISIBLE);
			allnumber.setVisibility(View.VISIBLE);
			number.setText(functionitem.getApp_num() + "/"
					+ functionitem.getCall_num());
			allnumber.setText("共报名" + functionitem.getApp_num() + "人");
		} else {
			number.setVisibility(View.GONE);
			allnumber.setVisibility(View.GONE);
		}
		// pageViews is rebuilt on every call, because getDetail can run again after login. Each
		// image takes its width and height from img_layout_bg's layout params, so every page
		// matches the banner box.
		pageViews = new ArrayList<View>();
		for (int i = 0; i < showimageurls.size(); i++) {
			LinearLayout layout = new LinearLayout(this);
			ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
					img_layout_bg.getLayoutParams().width,
					img_layout_bg.getLayoutParams().height);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(ltp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			AppApplication.getApp().display(showimageurls.get(i), imageView,
					R.drawable.loading);

			layout.addView(imageView, ltp);
			pageViews.add(layout);
		}
		// 设置其中的内容
		imageViews = new ImageView[pageViews.size()];
		// Clears any old dots so that a reload does not add a second set.
		group.removeAllViews();
		// 页面指示点初始化
		for (int i = 0; i < showimageurls.size(); i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each dot is 10×10 px with a 10 px left margin, so three images give three dots
			// spaced 10 px apart.
			margin.setMargins(10, 0, 0, 0);
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews[i] = imageView;
			// The pager opens on page 0, so the first dot starts focused.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], margin);
		}
		// The page listener indexes imageViews, so it is attached only after the dots exist. With
		// no image URLs, the pager has no pages and imageViews has length 0.
		GuidePageAdapter pageadapter = new GuidePageAdapter(this, pageViews);
		viewPager.setAdapter(pageadapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	// 判断当前用户是否为发起人并设置报名按钮
	private void isLogin() {
		// The viewer is the creator when create_uid from the detail response equals login_uid. The
		// result is stored in islogin, which onClick, setData and both list requests read later.
		if (create_uid.equals(login_uid)) {
			islogin = true;
			// For the creator, status "1" gives a red, clickable button. Any other status gives a
			// grey button that ignores clicks. The label always comes from event_user_make_msg.
			if (functionitem.getEvent_user_make_status().equals("1")) {
				apply_bt.setText(functionitem.getEvent_user_make_msg());
				apply_bt.setBackgroundColor(getResources().getColor(
						R.color.title_red));
				apply_bt.setVisibility(View.VISIBLE);
				apply_bt.setClickable(true);
			} else {
				apply_bt.setText(functionitem.getEvent_user_make_msg());
				apply_bt.setBackgroundColor(getResources().getColor(
						R.color.bt_back));
				apply_bt.setVisibility(View.VISIBLE);
				apply_bt.setClickable(false);
			}
		} else {
			islogin = false;
			// For other viewers, "0" gives a grey, unclickable button and "1" a red, clickable
			// one. Any other status leaves the button as it was.
			if (functionitem.getEvent_user_make_status().equals("0")) {
				apply_bt.setText(functionitem.getEvent_user_make_msg());
				apply_bt.setBackgroundColor(getResources().getColor(
						R.color.bt_back));
				apply_bt.setVisibility(View.VISIBLE);
				apply_bt.setClickable(false);
			} else if (functionitem.getEvent_user_make_status().equals("1")) {
				apply_bt.setText(functionitem.getEvent_user_make_msg());
				apply_bt.setBackgroundColor(getResources().getColor(
						R.color.title_red));
				apply_bt.setVisibility(View.VISIBLE);
				apply_bt.setClickable(true);
			}

		}
		// Runs after both branches: status "1" with an empty message hides the button whatever was
		// set above.
		if (functionitem.getEvent_user_make_status().equals("1")
				&& functionitem.getEvent_user_make_msg().equals("")) {
			apply_bt.setVisibility(View.GONE);
		}
	}

	// 获取活动详情
	private void getDetail() {

		// The image URL list is reset before each request, so a reload does not duplicate banner
		// images.
		RequestParams params = new RequestParams();
		showimageurls = new ArrayList<String>();
		params.put("mod", "public");
		params.put("code", "getevent");
		params.put("eid", eid);
		// Each request attaches a fresh PersistentCookieStore to the shared client, so the stored
		// session cookies go with the post.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		// Timeout in milliseconds: 30 × 1000 = 30 seconds.
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is created when the request starts and cancelled first in
				// both onSuccess and onFailure.
				mProgressDialog = DialogHelper
						.showProgressDialog(FunctionDetailActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				// Decodes the body with the platform default charset.
				String result = new String(responseBody);

				JSONObject json;
				try {
					json = new JSONObject(result);
					// ret "0" means success. Any other value closes the page with the "event does
					// not exist" toast.
					String ret = json.getString("ret");
					LogUtil.e("test", "活动详情" + result);
					if (ret.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						// This local eid hides the field; the field keeps the id taken from the
						// intent.
						String eid = data.getString("eid");
						title = data.getString("title");
						content = data.getString("content");
						String start_time_tamp = data
								.getString("start_time_tamp");
						String start_time = data.getString("start_time");
						String start_week = data.getString("start_week");
						String end_time_tamp = data
								.getString("end_time_tamp");
						String end_time = data.getString("end_time");
						String end_week = data.getString("end_week");

						String image = data.getString("image");
						String address = data.getString("address");
						String money = data.getString("money");
						String money_rmb = data.getString("money_rmb");
						String call_num = data.getString("call_num");
						String event_money = data.getString("event_money");
						String event_is_pay = data.getString("event_is_pay");
						String event_order_sn = data
								.getString("event_order_sn");
						String create_user_name = data
								.getString("create_user_name");

						// Stored in a field rather than a local, because isLogin and onClick both
						// compare it against login_uid.
						create_uid = data.getString("create_uid");
						String create_user_face = data
								.getString("create_user_face");
						String create_user_is_vip = data
								.getString("create_user_is_vip");
						String create_user_is_idcard = data
								.getString("create_user_is_idcard");
						String create_user_is_organization = data
								.getString("create_user_is_organization");
						String app_num = data.getString("app_num");
						String play_num = data.getString("play_num");
						String topic_count = data.getString("topic_count");
						String is_add = data.getString("is_add");
						String is_pass = data.getString("is_pass");
						String is_collect = data.getString("is_collect");
						String is_hot = data.getString("is_hot");
						String is_now = data.getString("is_now");
						String event_type = data.getString("event_type");
						String event_status = data.getString("event_status");
						String event_check_status = data
								.getString("event_check_status");
						event_share_url = data.getString("event_share_url");
						String event_user_make_msg = data
								.getString("event_user_make_msg");
						String event_user_make_status = data
								.getString("event_user_make_status");
						String event_show_status = data
								.getString("event_show_status");
						String event_is_jump = data.getString("event_is_jump");
						String post_time = data.getString("post_time");

						// The payment keys are read only for the creator of an event whose
						// event_is_jump is "1". getString throws JSONException for a missing key,
						// and the catch below would then skip the rest of this handler.
						if (event_is_jump.equals("1")) {
							if (create_uid.equals(login_uid)) {
								order_sn = data.getString("order_sn");
								pay_amount = data.getString("pay_amount");
								out_trade_no = data.getString("out_trade_no");
								total_fee = data.getString("total_fee");
								subject = data.getString("subject");
								body = data.getString("body");
								notify_url = data.getString("notify_url");
								it_b_pay = data.getString("it_b_pay");

							}
						}

						// 图片列表
						JSONArray image_list = data.getJSONArray("image_list");
						// Only image_original of each entry is kept; these URLs become the banner
						// pages in setData.
						for (int j = 0; j < image_list.length(); j++) {
							String image_original = image_list.getJSONObject(j)
									.getString("image_original");
							showimageurls.add(image_original);
						}
						// 设置数据
						LogUtil.e("test", "------------" + event_type);
						// The FunctionItem constructor takes its arguments by position, so this
						// order decides which value each getter returns.
						functionitem = new FunctionItem(eid, title, content,
								start_time_tamp, start_time, start_week,
								end_time_tamp, end_time, end_week, image,
								address, money, money_rmb, call_num,
								event_money, event_is_pay, event_order_sn,
								create_user_name, create_uid, create_user_face,
								create_user_is_vip, create_user_is_idcard,
								create_user_is_organization, app_num, play_num,
								topic_count, is_add, is_pass, is_collect,
								is_hot, is_now, event_type, event_status,
								event_check_status, event_user_make_status,
								event_user_make_msg, event_show_status,
								event_is_jump, post_time);
						// isLogin must run before getEventadduserlist, because that request and
						// its follow-ups choose adapters and visibility from islogin.
						isLogin();
						getEventadduserlist();
					} else {
						// Closes the page when the server reports a non-zero ret, and shows a
						// toast.
						FunctionDetailActivity.this.finish();
						System.gc();
						ToastUtil.show(FunctionDetailActivity.this,
								R.string.eveninotexist);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure on the detail request cancels the dialog, shows a toast and
				// closes the page, since there is nothing to display.
				mProgressDialog.cancel();
				ToastUtil.show(FunctionDetailActivity.this,
						R.string.network_error);
				FunctionDetailActivity.this.finish();
			}
		});

	}

	// 获取活动报名列表
	public void getEventadduserlist() {
		// Fetches only page 1 of the registrants and rebuilds the item list on every call.
		eventadduseritems = new ArrayList<EventadduserItem>();
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "eventadduserlist");
		params.put("eid", eid);
		params.put("page", "1");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String result = new String(responseBody);

				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					LogUtil.e("test", "报名人---" + result + "登录人---"
							+ login_uid);
					// A non-zero ret hides the whole registrant section instead of showing an
					// empty list.
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject oj = data.getJSONObject(i);
							String uid = oj.getString("uid");
							String nickname = oj.getString("nickname");
							String userface = oj.getString("userface");
							String check = oj.getString("check");
							String add_time = oj.getString("add_time");
							eventadduseritems.add(new EventadduserItem(uid,
									nickname, userface, check, add_time));
						}

						// 设置报名列表
						if (islogin) {
							loginadapter = new LoginApplyPeopleAdapter(
									FunctionDetailActivity.this,
									eventadduseritems, eid);
							apply_list.setAdapter(loginadapter);
						} else {
							adapter = new ApplyPeopleAdapter(
									FunctionDetailActivity.this,
									eventadduseritems, login_uid);
							apply_list.setAdapter(adapter);
						}

					} else {
						applypeople_linear.setVisibility(View.GONE);
					}
					// getEventShow and setData run whether or not the registrant request
					// succeeded, so the event fields are filled in only after this second request
					// finishes.
					getEventShow();
					setData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the chain still continues, so the event details appear without a
				// registrant list.
				getEventShow();
				setData();
			}
		});

	}

	// 报名活动
	private void applyfunction() {
		// Registers the current user for the event. The server's ret code selects the outcome
		// shown to the user.
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "eventadd");
		params.put("eid", eid);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog1 = DialogHelper
						.showProgressDialog(FunctionDetailActivity.this);
				mProgressDialog1.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog1.cancel();
				String result = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// Read before branching, but written back only on success. For example, a
					// count of "4" becomes "5".
					int join_event_count = Integer.valueOf(Constants.userinfo
							.getJoin_event_count());
					if (ret.equals("0")) {
						Constants.userinfo
								.setJoin_event_count("" + (join_event_count + 1));
						apply_bt.setText("已报名，待审核");
						apply_bt.setBackgroundColor(getResources().getColor(
								R.color.bt_back));
						// Marking is_add "1" stops the next tap from showing the registration
						// confirmation again, because onClick offers it only while is_add is "0".
						functionitem.setIs_add("1");
					} else if (ret.equals("100")) {
						ToastUtil.show(FunctionDetailActivity.this,
								R.string.please_login);
					} else if (ret.equals("3107")) {
						// This dialog's button opens UpgradeVIPActivity.
						DialogHelper.showTipsWithOnClickCallBack(
								FunctionDetailActivity.this, "",
								"你不是VIP用户不能参加收费活动", "升级",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(
												FunctionDetailActivity.this,
												UpgradeVIPActivity.class));
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
									}
								});

					} else if (ret.equals("3111")) {
						// This dialog's button opens SetActivity.
						DialogHelper.showTipsWithOnClickCallBack(
								FunctionDetailActivity.this, "",
								"个人信息不完善，请先完善个人信息", "确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												FunctionDetailActivity.this,
												SetActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
									}
								});

					} else {
						// For any other code, the server's own msg is shown.
						ToastUtil.show(FunctionDetailActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog1.cancel();
				ToastUtil.show(FunctionDetailActivity.this,
						R.string.network_error);

			}

		});

	}

	// 获取活动秀列表
	private void getEventShow() {
		// Requests up to 200 show posts in a single page, so nothing beyond the first 200 is
		// loaded.
		evenshowitems = new ArrayList<EventShowItem>();
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "eventshow");
		params.put("eid", eid);
		params.put("count", "200");
		params.put("page", "1");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String result = new String(responseBody);

				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					LogUtil.e("test", TAG + "获得活动下的活动秀列表" + result
							+ "msg=" + msg);
					if (ret.equals("0")) {
						show_linear.setVisibility(View.VISIBLE);
						JSONArray list = json.getJSONArray("data");
						for (int i = 0; i < list.length(); i++) {
							// A new image list is made for each show post, so every EventShowItem
							// gets its own images. The field ends up holding the last post's list.
							imageurls = new ArrayList<Image_listItem>();
							JSONObject oj = list.getJSONObject(i);
							String tid = oj.getString("tid");
							String uid = oj.getString("uid");
							String nickname = oj.getString("nickname");
							String username = oj.getString("username");
							String userface = oj.getString("userface");
							String content = oj.getString("content");
							String datetime = oj.getString("datetime");
							String datetimetamp = oj.getString("datetimetamp");
							String forwards = oj.getString("forwards");
							String replys = oj.getString("replys");
							String check_status = oj.getString("check_status");
							String reason = oj.getString("reason");
							JSONArray image_list = oj.getJSONArray("image_list");
							for (int j = 0; j < image_list.length(); j++) {
								String image_id = image_list.getJSONObject(j)
										.getString("image_id");
								String image_original = image_list
										.getJSONObject(j).getString(
												"image_original");
								String image_width = image_list.getJSONObject(j)
										.getString("image_width");
								String image_height = image_list
										.getJSONObject(j)
										.getString("image_height");
								imageurls.add(new Image_listItem(image_id,
										image_original, image_width,
										image_height));
							}
							evenshowitems.add(new EventShowItem(tid, uid,
									username, nickname, userface, content,
									datetime, datetimetamp, forwards, replys,
									check_status, reason, imageurls));

						}
						LogUtil.e("test", TAG + "获得活动下的活动秀列表" + evenshowitems);
						// 设置活动秀列表
						if (islogin) {
							eventshowadapter = new LaunchEventShowAdapter(
									FunctionDetailActivity.this,
									evenshowitems, eid);
							eventshow_list.setAdapter(eventshowadapter);
						} else {
							applyeventshowadapter = new ApplyEventShowAdapter(
									FunctionDetailActivity.this,
									evenshowitems, login_uid);
							eventshow_list.setAdapter(applyeventshowadapter);
						}

					} else {
						// A non-zero ret hides the show section.
						show_linear.setVisibility(View.GONE);
					}
					// Scrolls the page back to the top once the show list has been set or hidden.
					scorllview.smoothScrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failure leaves the show section as it was, with no message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	// 设置收藏
	private void setCollect(String eid, final String type) {

		// type is "add" or "cancle"; the button label and collect count change only when the
		// server answers ret "0".
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "eventcollection");
		params.put("eid", eid);
		params.put("type", type);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Reuses the mProgressDialog field that getDetail also uses.
				mProgressDialog = DialogHelper
						.showProgressDialog(FunctionDetailActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);

				JSONObject json;
				// The collect count changes by one in the direction of type. For example, "2"
				// becomes "3" after "add" and "1" after "cancle".
				int collect_event_count = Integer
						.valueOf(Constants.userinfo.getCollect_event_count());
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");

					// Any non-zero ret leaves isCollect and the icon unchanged, with no message.
					if (ret.equals("0")) {
						if (type.equals("add")) {
							isCollect = true;
							functin_collect
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.collect_press));
							Constants.userinfo.setCollect_event_count("" + (collect_event_count + 1));
						} else {
							isCollect = false;
							functin_collect
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.collect_normal));
							Constants.userinfo.setCollect_event_count("" + (collect_event_count - 1));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(FunctionDetailActivity.this,
						R.string.network_error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One handler serves every clickable view; v.getId() picks the case.
		Intent intent;
		switch (v.getId()) {
		case R.id.apply_bt:
			// An empty login_uid sends the user to LoginActicity with request LOGINFLAG.
			// onActivityResult then reloads the page.
			if (!login_uid.equals("")) {
				if (islogin) {
					// The creator's tap does something only when event_is_jump is "1": the payment
					// fields go to PayActivity as extras.
					if (functionitem.getEvent_is_jump().equals("1")) {
						intent = new Intent();
						intent.putExtra("from", "1");
						intent.putExtra("eid", eid);
						intent.putExtra("order_sn", order_sn);
						intent.putExtra("pay_amount", pay_amount);
						intent.putExtra("out_trade_no", out_trade_no);
						intent.putExtra("total_fee", total_fee);
						intent.putExtra("subject", subject);
						intent.putExtra("body", body);
						intent.putExtra("notify_url", notify_url);
						intent.putExtra("it_b_pay", it_b_pay);
						// Besides the extras, the static Url fields get the trade number, the
						// origin flag "1" and eid, so they can be read outside this intent.
						Url.order_sn = out_trade_no;
						Url.From_FunctionorVIP = "1";
						Url.eid = eid;
						intent.setClass(FunctionDetailActivity.this,
								PayActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				} else {
					// A viewer who has not registered gets a confirmation dialog whose button
					// calls applyfunction.
					if (functionitem.getIs_add().equals("0")) {
						DialogHelper.showTipsWithOnClickCallBack(
								FunctionDetailActivity.this,
								"",
								"您报名参加" + functionitem.getTitle() + "活动",
								"确认", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										applyfunction();
									}
								});

					}
					// Independent of the check above, so a viewer with is_pass "1" is taken to
					// MyShowActivity with eid and create_uid.
					if (functionitem.getIs_pass().equals("1")) {
						intent = new Intent();
						intent.putExtra("eid", eid);
						intent.putExtra("create_uid", create_uid);
						intent.setClass(FunctionDetailActivity.this,
								MyShowActivity.class);
						startActivityForResult(intent, LOGINFLAG);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}
			} else {
				intent = new Intent();
				intent.putExtra("from", "function");
				intent.setClass(FunctionDetailActivity.this,
						LoginActicity.class);
				startActivityForResult(intent, LOGINFLAG);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.functiondeatil_back:
			// When the page was opened from "pay" or "push", MainActivity is started before
			// finishing, so the user does not land on an empty back stack. Otherwise the page only
			// finishes.
			if (from.equals("pay")) {
				startActivity(new Intent(FunctionDetailActivity.this,
						MainActivity.class));
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else if (from.equals("push")) {
				startActivity(new Intent(FunctionDetailActivity.this,
						MainActivity.class));
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.share:
			// Opens the bottom sheet of share targets.
			showDialog();
			break;
		// 收藏活动
		case R.id.functin_collect:
			// Logged-in users toggle collection based on isCollect, which setData set from
			// is_collect. Logged-out users go to the login screen instead.
			if (!login_uid.equals("")) {
				if (!isCollect) {
					setCollect(eid, "add");
				} else {
					// "cancle" is the type value this request sends to remove the collection.
					setCollect(eid, "cancle");
				}
			} else {
				intent = new Intent();
				intent.putExtra("from", "function");
				intent.setClass(FunctionDetailActivity.this,
						LoginActicity.class);
				startActivityForResult(intent, LOGINFLAG);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		// 活动发起人详情
		case R.id.funtion_head:
			// Opens the creator's profile, passing the avatar URL and uid stored in functionitem.
			intent = new Intent();
			intent.putExtra("face", functionitem.getCreate_user_face());
			intent.putExtra("uid", functionitem.getCreate_uid());
			intent.setClass(FunctionDetailActivity.this,
					DarenaDetailedActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	/**
	 * The activity's own share callbacks are empty; showShare attaches a separate listener to the
	 * platform.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is compared against LOGINFLAG (1000); requestCode is not checked. On a
		// match, login_uid is refreshed and the whole load chain reruns, so creator status,
		// buttons and adapters are recomputed.
		if (resultCode == LOGINFLAG) {
			if (Constants.userinfo != null)
				login_uid = Constants.userinfo.getUid();
			getDetail();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the back button's "from" rules, without the slide
		// animation in the plain case, and returns true to consume the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from.equals("pay")) {
				startActivity(new Intent(FunctionDetailActivity.this,
						MainActivity.class));
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else if (from.equals("push")) {
				startActivity(new Intent(FunctionDetailActivity.this,
						MainActivity.class));
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				finish();
				System.gc();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the indicator dots in step with the banner pager.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected dot focused and every other dot unfocused. For example, with
			// three images, selecting page 2 leaves dot 2 focused and dots 0 and 1 unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}

	}

	// 显示分享框

	private void showDialog() {
		// Builds a bottom sheet of share targets, as wide as the display and 250 dp tall,
		// converted to pixels with BaseTools.dip2px.
		View diaView = View.inflate(this, R.layout.select_shareborad, null);
		final Dialog dialog = new Dialog(this, R.style.upvipdialog);
		dialog.setContentView(diaView);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth(); // 设置宽度
		lp.height = BaseTools.dip2px(this, 250);

		dialogWindow.setAttributes(lp);

		// Finding the first view through diaView and the rest through the dialog gives the same
		// views, because diaView is the dialog's content.
		ImageView share_weixin = (ImageView) diaView
				.findViewById(R.id.share_weixin);
		ImageView share_pyquan = (ImageView) dialog
				.findViewById(R.id.share_pyquan);
		ImageView share_qq = (ImageView) dialog.findViewById(R.id.share_qq);
		ImageView share_weibo = (ImageView) dialog
				.findViewById(R.id.share_weibo);

		Button dialog_dismiss = (Button) dialog
				.findViewById(R.id.dialog_dismiss);
		// Only the cancel button dismisses the sheet; choosing a target leaves it open.
		dialog_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 监听

		share_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each target passes its platform name to showShare.
				showShare(Wechat.NAME);
			}
		});

		share_pyquan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(WechatMoments.NAME);
			}
		});

		share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(QQ.NAME);
			}
		});

		share_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(SinaWeibo.NAME);
			}
		});
		dialog.show();
	}

	// 调用分享
	private void showShare(String platform) {
		// Shares the event as a web page, using the title, content and share URL from the last
		// successful getDetail. These are null before one succeeds.
		Platform plat = ShareSDK.getPlatform(platform);
		Platform.ShareParams share = new Platform.ShareParams();
		share.setTitle(title);
		share.setText(content);
		share.setUrl(event_share_url);
		// The thumbnail is the app icon resource, decoded again on every share.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		share.setImageData(bitmap);
		share.setShareType(Platform.SHARE_WEBPAGE);
		plat.share(share);
		// Only errors give feedback, a "分享失败" toast; completion and cancellation are silent.
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				ToastUtil.show(FunctionDetailActivity.this, "分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				// 取消分享
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels all pending requests on the shared client, so no callback updates the views
		// after the page stops. onResume does not reload anything.
		client.cancelAllRequests(true);
	}
}

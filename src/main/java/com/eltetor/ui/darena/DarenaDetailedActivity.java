/*
 * Shows one user's profile screen for the uid passed in the launching Intent. Three POSTs to the
 * same endpoint run on the shared client, each with its own progress dialog: one fills the photo
 * grid, one fills the event-show list and one loads the profile fields. Once the profile arrives,
 * setData copies the fields into views, and applyBlur waits for the header image to draw, caches
 * it and posts message 0 to the handler, which blurs a scaled-down copy behind the blur text view.
 * The follow button calls follow("add") or follow("del") according to isfollow. A login prompt
 * leads back through onActivityResult, which reruns all three requests.
 */
package com.eltetor.ui.darena;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.DarenFunctionShowAdapter;
import com.eltetor.adapter.MyFuncticnShowAdapter;
import com.eltetor.adapter.NoScrollGridAdapter;
import com.eltetor.app.AppApplication;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.Image_listItem;
import com.eltetor.bean.PersonalShow;
import com.eltetor.bean.UsereEventShowItem;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.FastBlur;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.LoginActicity;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.eltetor.view.ListViewForScrollView;
import com.eltetor.view.NoScrollGridView;
import com.eltetor.view.RoundImageView;
import com.eltetor.widget.LoadMoreListView;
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
 * Silences lint for the API-level-dependent View.setBackground call in blur and for the anonymous
 * Handler subclass below.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class DarenaDetailedActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String TAG = "DarenaDetailedActivity";
	private ImageButton back;
	private TextView darenadetail_name, darenadetail_province,
			darenadetail_city, darenadetail_area, darenadetail_gender,
			blur_text;
	// Taken from the Intent extras and sent with every request; getShowUser overwrites it with the
	// uid the server returns.
	private String uid;
	private ImageView darenadetail_follow;
	private String nickname;
	private String province;
	private String city;
	private String area;
	private String gender;
	private String email;
	private String vip_grade;
	private String validate_idcard;
	private String validate_organization;
	private String love;
	private String speciality;
	private String stature;
	private String weight;
	private String age;
	private RoundImageView darenadetail_head;
	private ImageView darenadetail_head_bg;
	// Raw follow flag from the profile response; setData reads it, so it is only set after
	// getShowUser succeeds.
	private String is_follow;
	private TextView darenadtail_email, darenadtail_love,
			darenadtail_speciality, darenadtail_age, darenadtail_stature,
			darenadtail_weight;
	private ImageView darenadetail_vip, darenadetail_identity,
			darenadetail_institution;
	private LinearLayout personshow_linear;
	private LinearLayout functionshow_linear;
	private NoScrollGridView personalshow_gridview;
	// Filled in step with imageUrls, one entry per photo, so a grid position indexes the matching
	// full image URL.
	private ArrayList<PersonalShow> personalshows;

	// Shared by all four requests; each request sets the cookie store and timeout on it again
	// before posting.
	AsyncHttpClient client = new AsyncHttpClient();
	private String face;
	// Decides whether a click on the follow button sends "del" (true) or "add" (false); setData
	// and follow keep it in step with the button drawable.
	private Boolean isfollow = false;
	// Snapshot of the global follow count, taken in follow's success handler before it is adjusted
	// by one.
	private int follow_count;
	MyFuncticnShowAdapter myfunctionshowadapter = null;
	LoadMoreListView loadMoreListView = null;
	private ListViewForScrollView function_list;
	private ArrayList<String> imageUrls;
	// follow and getPersonalShow both store their dialog here, and each onStart replaces the
	// previous one, so cancel closes whichever started last.
	private ProgressDialog mProgressDialog;
	private ProgressDialog mProgressDialog1;
	private ProgressDialog mProgressDialog2;
	// Request code for the login screen; onActivityResult compares the result code against it.
	private static int LOGINFLAG = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.darenadetailed);

		function_list = (ListViewForScrollView) findViewById(R.id.function_list);
		initview();
	}

	private void initview() {
		Intent intent = getIntent();
		if (intent != null) {
			// face is the avatar URL shown at once, before the profile request returns a fresh
			// one.
			uid = intent.getExtras().getString("uid");
			face = intent.getExtras().getString("face");
		}

		back = (ImageButton) findViewById(R.id.darenadetail_back);
		darenadetail_head = (RoundImageView) findViewById(R.id.darenadetail_head);

		darenadetail_head_bg = (ImageView) findViewById(R.id.darenadetail_head_bg);
		darenadetail_follow = (ImageView) findViewById(R.id.darenadetail_follow);
		darenadetail_name = (TextView) findViewById(R.id.darenadetail_name);
		darenadetail_province = (TextView) findViewById(R.id.darenadetail_province);
		darenadetail_city = (TextView) findViewById(R.id.darenadetail_city);
		darenadetail_area = (TextView) findViewById(R.id.darenadetail_area);

		darenadetail_gender = (TextView) findViewById(R.id.darenadetail_gender);
		darenadetail_vip = (ImageView) findViewById(R.id.darenadetail_vip);
		darenadetail_identity = (ImageView) findViewById(R.id.darenadetail_identity);
		darenadetail_institution = (ImageView) findViewById(R.id.darenadetail_institution);
		blur_text = (TextView) findViewById(R.id.blur);

		darenadtail_email = (TextView) findViewById(R.id.darenadtail_email);
		darenadtail_love = (TextView) findViewById(R.id.darenadtail_love);
		darenadtail_speciality = (TextView) findViewById(R.id.darenadtail_speciality);
		darenadtail_age = (TextView) findViewById(R.id.darenadtail_age);
		darenadtail_stature = (TextView) findViewById(R.id.darenadtail_stature);
		darenadtail_weight = (TextView) findViewById(R.id.darenadtail_weight);
		personalshow_gridview = (NoScrollGridView) findViewById(R.id.darenadtail_personalshow_gridview);

		personshow_linear = (LinearLayout) findViewById(R.id.personshow_linear);
		functionshow_linear = (LinearLayout) findViewById(R.id.functionshow_linear);

		darenadetail_follow.setOnClickListener(this);
		personalshow_gridview.setOnItemClickListener(this);

		back.setOnClickListener(this);
		// The same avatar URL loads into both the header background (later blurred) and the round
		// head, with a loading placeholder in each.
		AppApplication.getApp().display(face, darenadetail_head_bg,
				R.drawable.loading);
		AppApplication.getApp().display(face, darenadetail_head,
				R.drawable.loading);

		// The three requests run concurrently and their responses may arrive in any order; each
		// fills only its own section of the screen.
		getPersonalShow();
		getUsereventshow();
		getShowUser();
		

	}

	private void setData() {

		// Only "1" counts as followed; any other value shows the follow drawable and clears
		// isfollow.
		if (is_follow.equals("1")) {
			darenadetail_follow.setBackgroundResource(R.drawable.cancel_follow);
			isfollow = true;
		} else {
			darenadetail_follow.setBackgroundResource(R.drawable.follow_normal);
			isfollow = false;
		}
		darenadetail_name.setText(nickname);
		// An empty location part hides its view instead of leaving a blank gap; city and area
		// follow the same rule.
		if ("".equals(province)) {
			darenadetail_province.setVisibility(View.GONE);
		} else {
			darenadetail_province.setText(province);
			darenadetail_province.setVisibility(View.VISIBLE);
		}
		if ("".equals(city)) {
			darenadetail_city.setVisibility(View.GONE);
		} else {
			darenadetail_city.setText(city);
			darenadetail_city.setVisibility(View.VISIBLE);

		}
		if ("".equals(area)) {
			darenadetail_area.setVisibility(View.GONE);
		} else {
			darenadetail_area.setText(area);
			darenadetail_area.setVisibility(View.VISIBLE);

		}

		// Gender codes: "0" shows 保密 (kept private), "1" shows male, and every other value falls
		// through to female.
		if (gender.equals("0")) {
			darenadetail_gender.setText("保密");
		} else if (gender.equals("1")) {
			darenadetail_gender.setText("男");
		} else {
			darenadetail_gender.setText("女");
		}
		// Each badge is hidden for "0" and shown for any other value; the ID-card and organisation
		// badges below follow the same rule.
		if (vip_grade.equals("0")) {

			darenadetail_vip.setVisibility(View.GONE);
		} else {
			darenadetail_vip.setVisibility(View.VISIBLE);
		}
		if (validate_idcard.equals("0")) {
			darenadetail_identity.setVisibility(View.GONE);

		} else {
			darenadetail_identity.setVisibility(View.VISIBLE);

		}
		if (validate_organization.equals("0")) {
			darenadetail_institution.setVisibility(View.GONE);

		} else {
			darenadetail_institution.setVisibility(View.VISIBLE);

		}
		darenadtail_email.setText(email);

		darenadtail_love.setText(love);
		darenadtail_speciality.setText(speciality);
		// Units are appended to the raw strings, so an age of "25" shows as "25岁" and a stature of
		// "170" as "170cm".
		darenadtail_age.setText(age + "岁");
		darenadtail_stature.setText(stature + "cm");
		darenadtail_weight.setText(weight + "kg");

	}

	// Runs on the main thread. Message 0 means the header's drawing cache has been built and can
	// be blurred into the blur text view.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Returns the bitmap built by buildDrawingCache in applyBlur's pre-draw callback.
				Bitmap bmp = darenadetail_head_bg.getDrawingCache();
				blur(bmp, blur_text);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void applyBlur() {
		// The pre-draw callback fires once the header has been laid out, so its drawing cache and
		// the target's measured size are real. It removes itself so the blur runs once per
		// applyBlur call, and it returns true so the frame still draws.
		darenadetail_head_bg.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						darenadetail_head_bg.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						darenadetail_head_bg.buildDrawingCache();

						// Posting the message instead of blurring inline moves the bitmap work out
						// of the pre-draw pass and into a later message.
						handler.sendEmptyMessage(0);
						return true;
					}
				});
	}

	/**
	 * 高斯模糊
	 */
	private void blur(Bitmap bkg, View view) {
		// The blur runs on a bitmap one eighth of the view's size, which is cheaper. For an
		// 800x400 view the overlay is 100x50, and radius 2 at that scale spreads over about 16
		// pixels once stretched back to full size.
		float radius = 2;
		float scaleFactor = 8;

		Bitmap overlay = Bitmap
				.createBitmap(
						(int) (view.getMeasuredWidth() / scaleFactor),
						(int) (view.getMeasuredHeight() / scaleFactor),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Translating by the view's offset divided by 8 and then scaling by 1/8 maps the part of
		// the background that sits under the view onto the overlay's origin. For a view whose top
		// is 240, background row 240 lands on overlay row 0.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the 8x downscale, so fewer blocky artefacts reach the blur.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		// The small blurred bitmap becomes the view's background drawable and is stretched back up
		// to the view's size.
		view.setBackground(new BitmapDrawable(getResources(), overlay));
		darenadetail_head_bg.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.darenadetail_back:
			// Closes the profile and returns to the previous screen.
			finish();
			System.gc();
			break;

		case R.id.darenadetail_follow:

			// isfollow reflects the last confirmed server state, so each click requests the
			// opposite state.
			if (isfollow) {
				follow("del");
			} else {
				follow("add");
			}
			break;
		default:
			break;
		}

	}

	// 查看个人信息
	private void getShowUser() {
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "showuser");
		params.put("uid", uid);

		// Cookies saved by the app go out with the request, carrying the logged-in session the
		// server uses to work out is_follow.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		// Timeout is 30 000 ms, applied to the shared client.
		client.setTimeout(30 * 1000);

		client.post("https://api.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Kept in its own field so that only this request's success or failure
						// cancels it.
						mProgressDialog2 = DialogHelper
								.showProgressDialog(DarenaDetailedActivity.this);
						mProgressDialog2.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mProgressDialog2.cancel();
						// The body is decoded with the platform default charset before JSON
						// parsing.
						String result = new String(responseBody);
						LogUtil.e("test", TAG + "个人信息" + result);
						try {

							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							// Only ret "0" fills the fields. Any other code leaves the profile
							// views unchanged and shows no message, and a missing key throws
							// JSONException before setData runs.
							if (ret.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								uid = data.getString("uid");
								nickname = data.getString("nickname");
								email = data.getString("email");
								gender = data.getString("gender");
								vip_grade = data.getString("vip_grade");
								validate_idcard = data
										.getString("validate_idcard");
								validate_organization = data
										.getString("validate_organization");
								love = data.getString("love");
								speciality = data.getString("speciality");
								stature = data.getString("stature");
								weight = data.getString("weight");
								age = data.getString("age");
								is_follow = data.getString("is_follow");
								face = data.getString("face");
								province = data.getString("province");
								city = data.getString("city");
								area = data.getString("area");

								// setData runs before applyBlur; the blur then waits for the next
								// draw of the header image.
								setData();
								applyBlur();

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						// Any transport failure closes this dialog and shows a generic
						// network-error toast.
						mProgressDialog2.cancel();
						ToastUtil.show(DarenaDetailedActivity.this,
								R.string.network_error);

					}

				});
	}

	// 是否关注请求
	private void follow(final String act) {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "follow");
		// act is "add" or "del", chosen in onClick from isfollow.
		params.put("act", act);
		params.put("uid", uid);

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);

		client.post("https://api.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = DialogHelper
								.showProgressDialog(DarenaDetailedActivity.this);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.cancel();
						String result = new String(responseBody);
						LogUtil.e("test", TAG + result);
						// The current count is read from the global user info, when present,
						// before the response is parsed, so the adjustment below starts from it.
						if (Constants.userinfo != null) {
							follow_count = Integer.valueOf(Constants.userinfo
									.getFollow_count());
						}

						try {

							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							String msg = json.getString("msg");

							// For "add": ret "0" marks the user as followed and raises the global
							// count, for example from 5 to "6". Ret "100" asks the user to log in,
							// and any other code toasts the server's msg.
							if (act.equals("add")) {
								if (ret.equals("0")) {

									isfollow = true;
									Constants.userinfo
											.setFollow_count(follow_count + 1
													+ "");

									darenadetail_follow
											.setBackgroundResource(R.drawable.cancel_follow);
								} else if (ret.equals("100")) {
									// 需要跳转到登录
									DialogHelper
											.showTipsWithOnClickCallBack(
													DarenaDetailedActivity.this,
													"",
													"请先登录",
													"确认",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Opens the login screen for a result with the
															// "from" extra set to "function"; a result code of
															// LOGINFLAG triggers the reload in onActivityResult.
															Intent intent = new Intent();
															intent.putExtra(
																	"from",
																	"function");
															intent.setClass(
																	DarenaDetailedActivity.this,
																	LoginActicity.class);
															startActivityForResult(
																	intent,
																	LOGINFLAG);
															overridePendingTransition(
																	R.anim.in_from_right,
																	R.anim.out_to_left);

														}
													});

								} else {
									ToastUtil
											.show(DarenaDetailedActivity.this,
													msg);
								}

							} else {
								// For "del": ret "0" clears the follow state and lowers the global
								// count, for example from 6 to "5". There is no login branch here,
								// so any other code toasts msg.
								if (ret.equals("0")) {
									isfollow = false;

									Constants.userinfo
											.setFollow_count(follow_count - 1
													+ "");

									darenadetail_follow
											.setBackgroundResource(R.drawable.follow_normal);

								} else {
									ToastUtil
											.show(DarenaDetailedActivity.this,
													msg);
								}
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						mProgressDialog.cancel();
						ToastUtil
								.show(DarenaDetailedActivity.this,
										R.string.network_error);

					}

				});
	}

	private void getPersonalShow() {

		// New lists on every call, so a reload after login replaces the photos instead of
		// appending duplicates.
		personalshows = new ArrayList<PersonalShow>();
		imageUrls = new ArrayList<String>();

		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "photo");
		params.put("uid", uid);
		// Sends num "6" with the photo request.
		params.put("num", "6");

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(DarenaDetailedActivity.this);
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
					if (ret.equals("0")) {

						JSONArray data = json.getJSONArray("data");

						for (int i = 0; i < data.length(); i++) {

							JSONObject oj = data.getJSONObject(i);
							String id = oj.getString("id");

							String image = oj.getString("image");
							String thumb = oj.getString("thumb");

							// The full image URL is added here while the grid adapter receives the
							// PersonalShow entry, keeping both lists in the same order for
							// onItemClick.
							imageUrls.add(image);

							personalshows.add(new PersonalShow(id, image,
									thumb));

						}

						// The adapter is built once, after every photo has been parsed; a
						// JSONException partway through leaves the grid without an adapter.
						personalshow_gridview
								.setAdapter(new NoScrollGridAdapter(
										DarenaDetailedActivity.this,
										personalshows));

					} else {
						// A non-zero ret hides the whole photo section.
						personshow_linear.setVisibility(View.GONE);

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				mProgressDialog.cancel();
				ToastUtil.show(DarenaDetailedActivity.this,
						R.string.network_error);

			}

		});
	}

	private void getUsereventshow() {
		// A local list, new on every call, so repeated loads never mix events.
		final ArrayList<UsereEventShowItem> darenuseritems = new ArrayList<UsereEventShowItem>();
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "usereventshow");
		params.put("uid", uid);
		// Asks for a single page of up to 200 events; there is no paging beyond page 1.
		params.put("count", "200");
		params.put("page", "1");

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog1 = DialogHelper
						.showProgressDialog(DarenaDetailedActivity.this);
				mProgressDialog1.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				mProgressDialog1.cancel();
				String result = new String(responseBody);
				LogUtil.e("test", "活动秀" + result);
				try {

					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");

					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");

						for (int i = 0; i < data.length(); i++) {

							ArrayList<Image_listItem> imagelistitem = new ArrayList<Image_listItem>();

							JSONObject oj = data.getJSONObject(i);

							String tid = oj.getString("tid");
							// This local uid shadows the field, so the activity's uid is not
							// touched while parsing events.
							String uid = oj.getString("uid");
							String eid = oj.getString("eid");
							String event_create_uid = oj
									.getString("event_create_uid");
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

							// Each event's image_list becomes its own list of Image_listItem,
							// passed into the event item.
							JSONArray image_list = oj.getJSONArray("image_list");
							for (int j = 0; j < image_list.length(); j++) {
								String image_id = image_list.getJSONObject(j)
										.getString("image_id");
								String image_original = image_list
										.getJSONObject(j).getString(
												"image_original");
								String image_width = image_list
										.getJSONObject(j).getString(
												"image_width");
								String image_height = image_list
										.getJSONObject(j).getString(
												"image_height");
								imagelistitem
										.add(new Image_listItem(image_id,
												image_original, image_width,
												image_height));

							}
							LogUtil.e("test", "图片=" + imagelistitem.toString());
							darenuseritems.add(new UsereEventShowItem(eid,
									tid, uid, event_create_uid, username,
									nickname, userface, content, datetime,
									datetimetamp, forwards, replys,
									check_status, reason, imagelistitem));

						}
						// The adapter is set only after every event has parsed, so one bad entry
						// leaves the list empty.
						DarenFunctionShowAdapter darenfunctionshowadapter = new DarenFunctionShowAdapter(
								DarenaDetailedActivity.this, darenuseritems);

						function_list.setAdapter(darenfunctionshowadapter);
						LogUtil.e("test", TAG + "darenuseritems"
								+ darenuseritems);

					} else {
						// A non-zero ret hides the event-show section.
						functionshow_linear.setVisibility(View.GONE);

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				mProgressDialog1.cancel();
				ToastUtil
						.show(DarenaDetailedActivity.this,
								R.string.network_error);
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes imageUrls directly, since both were filled in the same loop.
		imageBrower(position, imageUrls);
	}

	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(DarenaDetailedActivity.this,
				ImagePagerActivity.class);

		// The URL list goes in as a Serializable extra; the pager reads image_urls and image_index
		// to open at the tapped photo.
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 请求数据
		if (resultCode == LOGINFLAG) {
			getPersonalShow();
			getUsereventshow();
			getShowUser();

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * The home tab holds a looping banner of focus images, a category grid, a month calendar and a
 * city name from continuous location. onActivityCreated finds the views, starts location and posts
 * the focus and category requests together, each with its own loading dialog. The focus reply
 * builds the banner pages and dots and starts the 4 second auto flip; the category reply fills the
 * grid. The first switch to the calendar loads the current month's event days, and each month
 * change reloads them. Tapping a day that has events opens HomeActivty in date mode.
 */
package com.eltetor.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eltetor.R;
import com.eltetor.adapter.HomeGridviewAdapter;
import com.eltetor.adapter.HomePageAdapter;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventbyDate;
import com.eltetor.bean.Focus;
import com.eltetor.config.Url;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.tool.datepicker.MonthDateView;
import com.eltetor.ui.CityActivity;
import com.eltetor.ui.HomeActivty;
import com.eltetor.ui.PlacActivity;
import com.eltetor.view.WrapContentHeightViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends BackHandledFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Kept across view recreation, so the layout survives while the fragment lives.
	 */
	private View view;
	private LinearLayout linear_calenddar,linear_gridview;
	private ImageButton iv_left, iv_right,place;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private TextView cityName;
	private ImageView city_down;
	AsyncHttpClient client = new AsyncHttpClient();
	private TextView date_text;
	private WrapContentHeightViewPager viewPager;
	private RadioGroup mRadioGroup;
	HomePageAdapter pageadapter;
	private ViewGroup group;
	/** 装ViewPager里面多个View的集合 */
	private ArrayList<View> pageViews;
	/** 显示图片的指针 */
	private ImageView[] imageViews;
	private ImageView imageView;
	private ArrayList<Focus> list_focus,list_category;
	private ArrayList<EventbyDate> list_evendate;
	private RelativeLayout img_layout_bg;
	/**
	 * Day numbers with events for the month on screen; handed to monthDateView.
	 */
	private List<Integer> list;
	private MonthDateView monthDateView;
	private GridView home_menu;
	private Dialog mProgressDialog,mProgressDialog1,mProgressDialog2;
	/**
	 * The banner page to show next. The auto flip adds 1, and onPageSelected sets it to the page
	 * reached.
	 */
	private int num=300;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.menu, container, false);
		}
		// A cached view may still be attached to its old container, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-empty Url.CityName replaces the displayed city each time the fragment resumes.
		if(!Url.CityName.equals("")){
			cityName.setText(Url.CityName);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has returned the layout.
		viewPager = (WrapContentHeightViewPager) getView().findViewById(R.id.viewpager);
		group = (ViewGroup) getView().findViewById(R.id.viewGroup);
		img_layout_bg = (RelativeLayout) getView().findViewById(R.id.img_layout_bg);
		cityName = (TextView) getView().findViewById(R.id.cityName);
		monthDateView = (MonthDateView) getView().findViewById(R.id.monthDateView);
		iv_left = (ImageButton) getView().findViewById(R.id.iv_left);
		iv_right = (ImageButton) getView().findViewById(R.id.iv_right);
		date_text =(TextView)getView().findViewById(R.id.date_text);
		mRadioGroup = (RadioGroup) getView().findViewById(R.id.home_radiogroup);
		home_menu = (GridView) getView().findViewById(R.id.home_menu);
		place = (ImageButton) view.findViewById(R.id.place);
		linear_calenddar = (LinearLayout) getView().findViewById(R.id.linear_calenddar);
		linear_gridview = (LinearLayout) getView().findViewById(R.id.linear_gridview);
		city_down = (ImageView) getView().findViewById(R.id.city_down);
		mRadioGroup.setOnCheckedChangeListener(this);
		place.setOnClickListener(this);
		cityName.setOnClickListener(this);
		city_down.setOnClickListener(this);
		monthDateView.setTextView(date_text);
		monthDateView.setDateClick(new MonthDateView.DateClick() {
					@Override
					public void onClickOnDate() {
						// mSelDay is 1-based, and 0 means nothing is selected.
						int clickdate = monthDateView.getmSelDay();
						// list_evendate holds one entry per day, so day d is entry d - 1. A day
						// beyond the received entries does nothing.
						if(clickdate!=0 && clickdate<=list_evendate.size()){ // 本月数据到了才有
						if(list_evendate.get(clickdate-1).getIs_event_show().equals("0")){
							ToastUtil.show(getActivity(), "您所选日期没有活动");
						}else{
							Intent intent=new Intent();
							String date_fromt= monthDateView.getDay();
							intent.putExtra("date_fromt", date_fromt);
							// position "-1" opens HomeActivty in date mode, with date_fromt as
							// yyyy-MM-dd.
							intent.putExtra("position", "-1");
							intent.setClass(getActivity(), HomeActivty.class);
							startActivity(intent);
						}
						}
					}
				});
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		// Created before the requests, since both replies feed it.
		pageadapter=new HomePageAdapter(getActivity());
		// The three start together, and their replies can arrive in any order.
		initLocation();
		getFocus();
		getCategory();
	}

	
	private void setData(){
		// 将要分页显示的View装入数组中
		pageViews = new ArrayList<View>();
		for (int i = 0; i < list_focus.size(); i++) {
			final LinearLayout layout = new LinearLayout(getActivity());
			// Each page image takes the size set in img_layout_bg's layout params.
			ViewGroup.LayoutParams ltp=new ViewGroup.LayoutParams(img_layout_bg.getLayoutParams().width, img_layout_bg.getLayoutParams().height);
	        ImageView imageView = new ImageView(getActivity());
	        imageView.setLayoutParams(ltp);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        AppApplication.getApp().display(list_focus.get(i).getImage(),
					imageView, R.drawable.loading);
	        layout.addView(imageView,ltp);
			pageViews.add(layout);
			
		}
		// One dot per page; the first starts focused to match the first page shown.
		imageViews = new ImageView[pageViews.size()];
		// Clears the dots from an earlier call.
		group.removeAllViews();
		for(int i=0;i<list_focus.size();i++){
			 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			 params.setMargins(10, 0, 0, 0);
	        imageView = new ImageView(getActivity());
	        imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        imageViews[i] = imageView;
	        if (i == 0) {
	        	imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
	        } else {
	        	imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
	        }
	        group.addView(imageViews[i],params);
	        
		}
		
		pageadapter.setdata(pageViews, list_focus);
		viewPager.setAdapter(pageadapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Starts at page 300 rather than 0. GuidePageChangeListener maps pages by position %
		// pageViews.size(), so with 4 images page 300 shows image 0.
		viewPager.setCurrentItem(300);
		// The first automatic flip comes after 4 seconds; mRunnable then repeats itself.
		mHandler.postDelayed(mRunnable,4000);
	}
	/**
	 *焦点
	 */
	private void getFocus(){
		// Replaced before each request, and the reply fills it.
		list_focus=new ArrayList<Focus>();
		RequestParams params = new RequestParams();
		params.put("mod","fragment");
		params.put("code", "index");
		params.put("ftype","focus");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://events.example/iapi.php", params, new AsyncHttpResponseHandler (){
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(getActivity());
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The reply can arrive after the fragment has left its activity; in that case
				// nothing is touched.
				if(getActivity()==null){
					return; // 已离开页面
				}
				mProgressDialog.cancel();
				String result=new String(responseBody);
				try {
					JSONObject json=new JSONObject(result);
					String ret=json.getString("ret");
					// Read only to check that it exists: a reply without msg throws and is ignored
					// like bad JSON.
					json.getString("msg");
					LogUtil.e("test", "焦点===" +result);
					// Only ret "0" builds the banner; any other value leaves it empty.
					if(ret.equals("0")){
						Focus focus;
						JSONArray data=json.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							focus=new Focus();
							JSONObject oj=data.getJSONObject(i);
							String title=oj.getString("title");
							String image=oj.getString("image");
							String targetpage=oj.getString("targetpage");
							String identifier=oj.getString("identifier");
							String url=oj.getString("url");
							String content=oj.getString("content");
							focus.setTitle(title);
							focus.setImage(image);
							focus.setTargetpage(targetpage);
							focus.setIdentifier(identifier);
							focus.setUrl(url);
							focus.setContent(content);
							list_focus.add(focus);
						}
						// Runs only after every entry has parsed, so a JSONException in any entry
						// leaves the banner unbuilt.
						setData();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				
			}

		});
	}
	/**
	 *获取分类
	 */
	private void getCategory(){
		list_category=new ArrayList<Focus>();
		RequestParams params = new RequestParams();
		params.put("mod","fragment");
		params.put("code", "index");
		params.put("ftype","category");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://events.example/iapi.php", params, new AsyncHttpResponseHandler (){
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog1 = DialogHelper.showProgressDialog(getActivity());
				mProgressDialog1.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog1.cancel();
				String result=new String(responseBody);
				try {
					JSONObject json=new JSONObject(result);
					String ret=json.getString("ret");
					json.getString("msg");
					// Same shape as the focus reply. Entries go into list_category in server
					// order, which is the order the grid positions passed to HomeActivty assume.
					if(ret.equals("0")){
						Focus focus;
						JSONArray data=json.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							focus=new Focus();
							JSONObject oj=data.getJSONObject(i);
							String title=oj.getString("title");
							String image=oj.getString("image");
							String targetpage=oj.getString("targetpage");
							String identifier=oj.getString("identifier");
							String url=oj.getString("url");
							String content=oj.getString("content");
							focus.setTitle(title);
							focus.setImage(image);
							focus.setTargetpage(targetpage);
							focus.setIdentifier(identifier);
							focus.setUrl(url);
							focus.setContent(content);
							list_category.add(focus);
						}
						LogUtil.e("test", "-----"+list_category.toString());
						setCategory();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog1.cancel();
				
			}

		});
	}
	/**
	 * 获取月份活动信息
	 * @param month
	 */
	private void getIseventbydate(final String month){
		// Replaced before the request, so until the reply arrives a date click finds no entries
		// and does nothing.
		list_evendate=new ArrayList<EventbyDate>();
		RequestParams params = new RequestParams();
		params.put("mod","public");
		params.put("code", "iseventbydate");
		// The today parameter carries the month as yyyy-MM.
		params.put("today", month);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://events.example/iapi.php", params, new AsyncHttpResponseHandler (){
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog2 = DialogHelper.showProgressDialog(getActivity());
				mProgressDialog2.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog2.cancel();
				String result=new String(responseBody);
				try {
					JSONObject json=new JSONObject(result);
					String ret=json.getString("ret");
					json.getString("msg");
					// getDay starts with the shown yyyy-MM, so a reply for a month the user has
					// already left is dropped. One example is the reply for the first month after
					// the user flips forward.
					if(ret.equals("0") && monthDateView.getDay().startsWith(month)){ // 已翻到别的月份时不用
						JSONArray data=json.getJSONArray("data");
						list=new ArrayList<Integer>();
						for(int i=0;i<data.length();i++){
							JSONObject oj=data.getJSONObject(i);
							EventbyDate evenbydate=new EventbyDate();
							evenbydate.setEvent_count(oj.getString("event_count"));
							evenbydate.setIs_event_show(oj.getString("is_event_show"));
							list_evendate.add(evenbydate);
							if(oj.getString("is_event_show").equals("1")){
								// Entry i is day i + 1, so only days flagged "1" get a dot.
								list.add(i+1);
							}
						}
						LogUtil.e("test", "月份="+month+"有活动的天"+list.toString());
						monthDateView.setDaysHasThingList(list);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog2.cancel();
				
			}

		});
	}
	
	private void setCategory(){
		// Gives the categories to the banner adapter as well.
		pageadapter.data(list_category);
		HomeGridviewAdapter gridadapter=new HomeGridviewAdapter(getActivity(), list_category);
		home_menu.setAdapter(gridadapter);
		home_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid position 3 opens nothing. Other positions are passed as the tab to select
				// in HomeActivty, which loads its own category list.
				if(position!=3){
					Intent intent=new Intent();
					intent.putExtra("date_fromt", "");
					intent.putExtra("position", position+"");
					intent.setClass(getActivity(), HomeActivty.class);
					startActivity(intent);
				}
			}
		});
	}
	
	private Handler mHandler=new Handler();
	
	// 每4秒自动翻到下一张焦点图
	private Runnable mRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Posts the next run before doing the work, so flips repeat every 4 seconds until
			// onDestroyView removes it.
			mHandler.postDelayed(mRunnable, 4000);
			num++;
			// The target page travels as the message's what.
			viewHandler.sendEmptyMessage(num);
			
		}
	};
	/**
	 * Bound to the thread that created the fragment, and sets the pager page there.
	 */
	private final Handler viewHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// Options for continuous updates: high accuracy, GCJ-02 coordinates, a fix every 1000 ms,
		// address info for the city name, and GPS on.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 设置使用gps
		option.setLocationNotify(true);// 设置当gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位进程
		option.setIsNeedAddress(true);
		// Started in onActivityCreated and stopped in onStop; only a new view creation starts it
		// again.
		mLocationClient = new LocationClient(getActivity());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.start();
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null or server-error fix leaves the current city name.
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
			// Fixes repeat, so this rewrites cityName each time, including over a name set from
			// Url.CityName in onResume.
			cityName.setText(location.getCity());
		}

	}

	@Override
	public void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHandler.removeCallbacks(mRunnable); // 重建页面时 setData 再开始
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_left:
			onLeftClick();
			break;
		case R.id.iv_right:
			onRightClick();
			break;
		// Tapping the city name or its arrow opens the city list.
		case R.id.cityName:
			startActivity(new Intent(getActivity(), CityActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.city_down:
			startActivity(new Intent(getActivity(), CityActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.place:
			startActivity(new Intent(getActivity(), PlacActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	/**
	 * Set on the first switch to the calendar, so the current month loads only once.
	 */
	private Boolean isShowCalendar=false;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.home_radio_button_1:
			linear_gridview.setVisibility(View.VISIBLE);
			linear_calenddar.setVisibility(View.GONE);
			break;
		case R.id.home_radio_button_2:
			if(!isShowCalendar){
				isShowCalendar=true;
				// The same yyyy-MM format that MonthDateView returns when the month changes.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String date = sdf.format(new Date());
				getIseventbydate(date);
			}
			linear_gridview.setVisibility(View.GONE);
			linear_calenddar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 点击向右按钮
	 * */
	private void onRightClick() {
		// The view moves to the next month, clears its marks and returns the month as yyyy-MM for
		// the reload.
		String date=monthDateView.onRightClick();
		getIseventbydate(date);
		
	}
	/**
	 * 点击向左按钮
	 * */
	private void onLeftClick() {
		String date=monthDateView.onLeftClick();
		getIseventbydate(date);
	}
	/**
	 * ViewPager 切换监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps num at the page the user swiped to, so the next automatic flip continues from
			// there.
			num=position;
			// Maps the pager position to an image, so 301 with 4 images gives 1.
			int id = position
					% pageViews.size();

			// Marks the dot for id as focused and every other dot as unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[id].setBackgroundResource(R.drawable.page_indicator_focused);
				if (id != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}

	}


	@Override
	protected boolean onBackPressed() {
		// Never consumes the back key, so the activity handles it.
		return false;
	}
}

/*
 * Shows an auto-advancing banner carousel of focus images fetched from the server. getFocus posts
 * a request, and when ret is "0" it turns each data entry into a Focus and calls setData. setData
 * builds one image page and one indicator dot per entry, opens the pager at item 300 and starts a
 * 2-second timer. Each tick of mRunnable reposts itself, increments num and sends it to
 * viewHandler, which moves the pager. Swiping updates num through GuidePageChangeListener, so the
 * timer continues from the page the user chose. onStop removes the pending tick.
 */
package com.eltetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltetor.R;
import com.eltetor.adapter.HomePageAdapter;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.Focus;
import com.eltetor.tool.DialogHelper;
import com.eltetor.view.WrapContentHeightViewPager;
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
 * 黄金搭档
 */
public class GoldMasterActivity extends Activity{
	private ArrayList<View> pageViews;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewGroup group;
	private WrapContentHeightViewPager gold_viewpager;
	private RelativeLayout img_layout_bg;
	private ArrayList<Focus> list_focus;
	private Dialog mProgressDialog;
	AsyncHttpClient client= new AsyncHttpClient(); // 实例化对象
	/**
	 * Pager index the timer advances from. It starts at 300, matching the item setData opens on,
	 * and is incremented before each automatic move.
	 */
	private int num=300;
	private  Handler mHandler =new Handler();
	private  Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
				// Rescheduling first keeps a tick every 2000 ms until onStop removes the callback.
				mHandler.postDelayed(mRunnable,2000);
				num++;
				// The target page travels as the message's what field; for example, starting from
				// num 300, the first tick selects item 301.
				viewHandler.sendEmptyMessage(num);
		}
	};
	//判断消息
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gold_viewpager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goldmaster);
		initView();
		getFocus();
	}
	private void initView(){
		gold_viewpager = (WrapContentHeightViewPager)findViewById(R.id.gold_viewpager);
		img_layout_bg  =(RelativeLayout)findViewById(R.id.gold_img_layout_bg);
		group = (ViewGroup)findViewById(R.id.gold_viewGroup);		
	}
	/**
	 * 数据绑定
	 */
	private void setData(){
		pageViews = new ArrayList<View>();
		for(int i=0;i<list_focus.size();i++){
			LinearLayout loading=new LinearLayout(this);
			// Each page image takes the exact width and height from the background layout's
			// params, so the banner size comes from the layout file, not from the image.
			ViewGroup.LayoutParams ltp=new ViewGroup.LayoutParams(img_layout_bg.getLayoutParams().width, img_layout_bg.getLayoutParams().height);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(ltp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Images load through the app-wide AppApplication display call, with
			// R.drawable.loading as the placeholder.
			AppApplication.getApp().display(list_focus.get(i).getImage(), imageView, R.drawable.loading);
			loading.addView(imageView, ltp);
			pageViews.add(loading);
		}
		//点
		imageViews = new ImageView[pageViews.size()];	
		// Existing dots are removed so that a rebuild does not append a second set.
		group.removeAllViews();
	 	for (int i = 0; i <list_focus.size(); i++) {
			LinearLayout.LayoutParams myparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Dots are spaced with a 10 px left margin, and the first one starts focused until the
			// first page change restyles them.
			myparams.setMargins(10, 0, 0, 0);
			imageView = new ImageView(this);	
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], myparams);
		}
		HomePageAdapter pageadapter = new HomePageAdapter(this);
		pageadapter.setdata(pageViews, list_focus);
		gold_viewpager.setAdapter(pageadapter);
		gold_viewpager.setOnPageChangeListener(new GuidePageChangeListener());
		// Opens at 300 rather than 0; onPageSelected maps any index back to a dot with index %
		// pageViews.size(), so with 4 images item 301 lights dot 1.
		gold_viewpager.setCurrentItem(300);
		// The first automatic move happens 2000 ms after the data is bound.
		mHandler.postDelayed(mRunnable,2000);
	}
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mRunnable);
	}	
	/**
	 * 获取黄金搭档的焦点图
	 */
	private void getFocus(){
		// A new list per request, so setData only sees the entries from this response.
		list_focus = new ArrayList<Focus>();
		RequestParams params = new RequestParams();
		params.put("mod","fragment");
		params.put("code","gold");
		params.put("ftype","focus");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php",params,new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(GoldMasterActivity.this);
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
					json.getString("msg");
					// Only a ret of "0" reaches setData; otherwise the pager stays empty and the
					// timer is never started.
					if(ret.equals("0")){
						// Every entry needs all six string fields, because getString throws on a
						// missing key and the JSONException skips setData.
						JSONArray data=json.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							Focus focus=new Focus();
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
	// 指引页面Change监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Syncing num with the selected page makes the next tick move one page past wherever
			// the user swiped to.
			num = arg0;
			// 设置底部小点选中状态
			int position = arg0 % pageViews.size();
			// Lights the current dot and dims every other one; for example, with 3 images and item
			// 302 selected, dot 2 is focused and dots 0 and 1 are unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}
}

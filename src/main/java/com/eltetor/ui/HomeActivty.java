/*
 * Shows event lists as pager pages, one per category, with a scrolling tab bar kept in step with
 * the ViewPager. In date mode (position "-1") it builds a single page whose name and type are
 * date_fromt. Otherwise it posts a category request and builds the pages only when the reply has
 * ret "0". names and types are parallel lists filled before initColumns runs. initColumns turns
 * each index into a tab and a ShowFragment1, then selects the page given by position.
 */
package com.eltetor.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.tool.DialogHelper;
import com.eltetor.ui.function.ShowFragment1;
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
 * 活动列表: 顶部为分类栏, 每个分类一页 (ShowFragment1, 参数 type 为分类标识). 从首页打开, extras:
 * position 为选中的分类, "-1" 表示按日期, 这时只有 date_fromt 这一天一页 (type 为该日期)
 */
public class HomeActivty extends BaseActivity {
	private HorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private ViewPager mViewPager;
	private ImageButton home_back;
	/** 每一页的名称和 type */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> types = new ArrayList<String>();
	/**
	 * Built once in initColumns and served by index from the pager adapter.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String date_fromt;
	private String position;
	AsyncHttpClient client = new AsyncHttpClient();
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		date_fromt = getIntent().getStringExtra("date_fromt");
		position = getIntent().getStringExtra("position");
		mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		home_back = (ImageButton) findViewById(R.id.home_back);
		home_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The constant comes first, so a missing extra (null) falls to the category path.
		if ("-1".equals(position)) {
			// 按日期: 只有这一天
			names.add(date_fromt);
			types.add(date_fromt);
			initColumns(0);
		} else {
			getCategory();
		}
	}

	/**
	 * 获取分类
	 */
	private void getCategory() {
		RequestParams params = new RequestParams();
		params.put("mod", "fragment");
		params.put("code", "index");
		params.put("ftype", "category");
		// Cookies are kept across app runs and sent with the request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://events.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Created here and cancelled in both onSuccess and onFailure, so each request
				// closes its own dialog.
				mProgressDialog = DialogHelper.showProgressDialog(HomeActivty.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					// Any other ret, or a JSONException, leaves the screen with no tabs and no
					// pages.
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject oj = data.getJSONObject(i);
							names.add(oj.getString("title"));
							types.add(oj.getString("identifier"));
						}
						int select = 0;
						// position arrives as a string. Null or non-numeric text throws
						// NumberFormatException and keeps tab 0.
						try {
							select = Integer.parseInt(position);
						} catch (NumberFormatException e) {
						}
						initColumns(select);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
			}
		});
	}

	/**
	 * 建分类栏和每个分类的列表页, 选中第 select 个
	 */
	private void initColumns(int select) {
		for (int i = 0; i < names.size(); i++) {
			// Inflated with the bar as parent for its layout params but not attached; addView
			// below attaches it.
			View item = LayoutInflater.from(this).inflate(R.layout.home_top_item, mRadioGroup_content, false);
			TextView name = (TextView) item.findViewById(R.id.home_top_item_name);
			name.setText(names.get(i));
			// Captured per tab so each click listener opens its own page.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mRadioGroup_content.addView(item);
			// The page arguments are the category name and type, with the three filters left
			// empty.
			Bundle data = new Bundle();
			data.putString("name", names.get(i));
			data.putString("type", types.get(i));
			data.putString("event_cost", "");
			data.putString("order_type", "");
			data.putString("is_organization", "");
			ShowFragment1 fragment = new ShowFragment1();
			fragment.setArguments(data);
			fragments.add(fragment);
		}
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// Swiping keeps the tab bar in step with the pager.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// An out-of-range position, such as 7 with 5 categories, falls back to the first page.
		if (select < 0 || select >= fragments.size()) {
			select = 0;
		}
		mViewPager.setCurrentItem(select);
		// Called directly because setCurrentItem reports no page change when the item is already
		// current, as with 0 on a new pager.
		selectTab(select);
	}

	/**
	 * 选中分类栏的第 tab 个, 并把它滚到中间
	 */
	private void selectTab(int tab) {
		// Marks exactly one tab as selected; an index outside the bar marks none.
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			mRadioGroup_content.getChildAt(i).setSelected(i == tab);
		}
		View checkView = mRadioGroup_content.getChildAt(tab);
		if (checkView != null) {
			// Centers the tab. A tab at left 300 with width 100 in a bar 400 wide gives 300 + 50 -
			// 200 = 150.
			int scrollX = checkView.getLeft() + checkView.getWidth() / 2 - mColumnHorizontalScrollView.getWidth() / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
	}
}

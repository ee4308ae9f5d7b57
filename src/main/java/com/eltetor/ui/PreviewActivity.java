/*
 * Shows a preview of an event draft passed in the launching intent, with a swipeable image gallery
 * and page dots, and lets the user submit it. Pressing the submit button posts the draft fields to
 * the server. On success the stored count of posted events goes up by one. A free event then leads
 * to the user's release list, while a paid one copies the returned order data into fields and
 * global Url values and opens the payment screen for a result. Once that screen returns OK,
 * isFromPay is set, so a later press reopens payment with the saved order data instead of posting
 * again.
 */
package com.eltetor.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.GuidePageAdapter;
import com.eltetor.app.AppApplication;
import com.eltetor.base.BaseActivity;
import com.eltetor.config.Url;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.my.MyReleaseActivity;
import com.eltetor.view.WrapContentHeightViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton preview_back;
	private Button perview_bt;
	private TextView perview_name;
	private TextView perview_address;
	private TextView perview_time;
	private TextView perview_money;
	private TextView perview_people;
	private TextView perview_content;
	
	/**
	 * Draft values read from the intent extras in onCreate; putData sends them to the server
	 * unchanged.
	 */
	private String name;
	private ArrayList<String> imageurls;
	private String type;
	private String start_time;
	private String end_time;
	private String address;
	private String longitude;
	private String latitude;
	private String content;
	private String imageids;
	private String money;
	private String call_num;
	
	/**
	 * Order values filled from the server response in putData for a paid event, and sent again by
	 * onClick while isFromPay is true.
	 */
	private String eid;
	private String order_sn;
	private String pay_amount;
	private String out_trade_no;
	private String total_fee;
	private String subject;
	private String body;
	private String notify_url;
	private String it_b_pay;
	
	private ProgressDialog mProgressDialog;
	
	private WrapContentHeightViewPager viewPager;//页卡内容   
    private ArrayList<View> pageViews;// Tab页面列表   
    private ImageView imageView;// 小圆点图片   
    private ImageView[] imageViews;// 小圆点图片的集合   
    private ViewGroup group;// 圆点  
    
    /**
     * One client serves every submit; putData sets its cookie store and timeout before each post.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Request code for the payment screen; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int INTENT_REQUEST = 0x0000ff01;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preview);
		
		viewPager = (WrapContentHeightViewPager)findViewById(R.id.viewpager);// Tab 标签页  
		group = (ViewGroup) findViewById(R.id.viewGroup);//圆点的按钮
		
		// Each read expects the intent to carry an extras bundle, and imageurls must be present
		// because init iterates over it.
		Intent intent = this.getIntent();// 获得intent对象
		if (intent != null) 
		{
			name = intent.getExtras().getString("name");
			imageurls = intent.getExtras().getStringArrayList("imageurls");
			type = intent.getExtras().getString("type");
			start_time = intent.getExtras().getString("start_time");
			end_time = intent.getExtras().getString("end_time");
			address = intent.getExtras().getString("address");
			longitude = intent.getExtras().getString("longitude");
			latitude = intent.getExtras().getString("latitude");
			content = intent.getExtras().getString("content");
			imageids = intent.getExtras().getString("imageids");
			money = intent.getExtras().getString("money");
			call_num = intent.getExtras().getString("call_num");
		}
		
		perview_name = (TextView)findViewById(R.id.perview_name);
		perview_address = (TextView)findViewById(R.id.perview_address);
		perview_time = (TextView)findViewById(R.id.perview_time);
		perview_money = (TextView)findViewById(R.id.perview_money);
		perview_people = (TextView)findViewById(R.id.perview_people);
		perview_content = (TextView)findViewById(R.id.perview_content);
		
		perview_name.setText(name);
		perview_address.setText(address);
		// Only the start time is displayed; end_time is kept just for the request.
		perview_time.setText(start_time);
		perview_money.setText(money);
		perview_people.setText(call_num);
		perview_content.setText(content);
		
		// init must run after the extras are read, since it builds one page per entry in
		// imageurls.
		init();
		
		preview_back = (ImageButton)findViewById(R.id.preview_back);
		perview_bt = (Button)findViewById(R.id.perview_bt);
		
		preview_back.setOnClickListener(this);
		perview_bt.setOnClickListener(this);
	}

	/**
	 * Builds one full-size page and one dot per image URL, then attaches the adapter and page
	 * listener. With three URLs it makes three pages and three 15 by 15 px dots, each with a 10 px
	 * left margin, and the first dot starts focused.
	 */
	private void init() 
	{  
        // Tab选项页面集  
		pageViews = new ArrayList<View>();  
  
        // 每张图片一页
		for (int i = 0; i < imageurls.size(); i++)  
		{  
			LinearLayout layout = new LinearLayout(this);
			ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			ImageView imageView = new ImageView(this);  
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The application's display helper loads the URL into the view and shows the loading
			// drawable until then.
			AppApplication.getApp().display(imageurls.get(i), imageView, R.drawable.loading);
			layout.addView(imageView, ltp);
			pageViews.add(layout); 
		}
  
        // Sized from pageViews, which has one entry per URL, so the second loop's index always
        // stays within the array.
        imageViews = new ImageView[pageViews.size()];   
        for (int i = 0; i < imageurls.size(); i++)   
        {   
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(   
            		LinearLayout.LayoutParams.WRAP_CONTENT,   
            		LinearLayout.LayoutParams.WRAP_CONTENT);   
            // 设置每个小圆点距离左边的间距   
            margin.setMargins(10, 0, 0, 0);   
            // The imageView field is reused for each dot; the array keeps every dot so the page
            // listener can recolor them later.
            imageView = new ImageView(this);    
            imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));   
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
  
            imageViews[i] = imageView;   
            if (i == 0)   
            {   
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);   
            }   
            else  
            {   
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);   
            }   
  
            group.addView(imageViews[i], margin);   
        }   
  
        GuidePageAdapter pageadapter = new GuidePageAdapter(this, pageViews);   
        viewPager.setAdapter(pageadapter);   
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.preview_back:
				finish();  
				System.gc();
				break;
				
			case R.id.perview_bt:
				// isFromPay becomes true only after the payment screen returned RESULT_OK. In that
				// case the order data saved by an earlier putData goes back to PayActivity, and no
				// new event is posted.
				if (isFromPay) 
				{
					LogUtil.e("test", "验证=true");
					Intent intent = new Intent();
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
					// The same global Url values are set here as in putData, before the payment
					// screen starts.
					Url.order_sn=out_trade_no;
					Url.From_FunctionorVIP="1";
					Url.eid=eid;
					intent.setClass(PreviewActivity.this, PayActivity.class);
					startActivityForResult(intent, INTENT_REQUEST);//跳转到支付页面
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else
				{
					putData();
				}
				
				break;
		}
	}

	/**
	 * Posts mod=topic and code=createevent together with every draft field as form parameters. A
	 * persistent cookie store sends stored session cookies along, and the request has a 30 second
	 * timeout.
	 */
	private void putData() 
	{
		RequestParams params=new RequestParams();
		params.put("mod", "topic");
		params.put("code", "createevent");
		params.put("name", name);
		params.put("type", type);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		params.put("address", address);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("content", content);
		params.put("imageids", imageids);
		params.put("money", money);
		params.put("call_num", call_num);
		
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);

		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() 
		{

			@Override
			public void onStart() 
			{
				super.onStart();
				// The dialog is created when the request starts; onSuccess and onFailure both
				// cancel it.
				mProgressDialog = DialogHelper
						.showProgressDialog(PreviewActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				mProgressDialog.cancel();
				// The body is decoded with the platform default charset. If ret or msg is missing,
				// a JSONException is thrown, which is only printed, and the dialog is already
				// gone.
				String result = new String(responseBody);
				try 
				{
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// The stored count must be a decimal integer string; for example, "4" becomes
					// "5" after a successful post. It is parsed before ret is checked.
					int post_event_count = Integer.valueOf(Constants.userinfo.getPost_event_count());
					LogUtil.e("test", "原来我发布的="+post_event_count);
					if (ret.equals("0")) 
					{
						
						int newpost_event_count = post_event_count+1;
						Constants.userinfo.setPost_event_count(newpost_event_count+"");
						
						// A money value of "0" or "" counts as a free event: the server message is
						// shown, and on confirm MyReleaseActivity opens with flag "0" and this
						// screen finishes.
						if (money.equals("0")||money.equals("")) 
						{
							DialogHelper.showTipsWithOnClickTrueCallBack(PreviewActivity.this, "", msg, "确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									Intent intent = new Intent();
									intent.putExtra("flag", "0");
									intent.setClass(PreviewActivity.this, MyReleaseActivity.class);
									startActivity(intent);
									finish();
									System.gc();
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
							});
						}else {
							// A paid event needs a data object holding every key read below. Any
							// missing key throws a JSONException, and the payment screen does not
							// open.
							JSONObject data = json.getJSONObject("data");
							eid = data.getString("eid");
							order_sn = data.getString("order_sn");
							pay_amount = data.getString("pay_amount");
							out_trade_no = data.getString("out_trade_no");
							total_fee = data.getString("total_fee");
							subject = data.getString("subject");
							body = data.getString("body");
							notify_url = data.getString("notify_url");
							it_b_pay = data.getString("it_b_pay");
							
							Intent intent = new Intent();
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
							Url.order_sn=out_trade_no;
							Url.From_FunctionorVIP="1";
							Url.eid=eid;
							intent.setClass(PreviewActivity.this, PayActivity.class);
							startActivityForResult(intent, INTENT_REQUEST);//跳转到支付页面
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					}else {
						// Any ret other than "0" is a rejection, shown as the server's message.
						ToastUtil.show(PreviewActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable e) 
			{
				mProgressDialog.cancel();
				// Transport or HTTP errors show the generic network error text.
				ToastUtil.show(PreviewActivity.this, R.string.network_error);
			}

		});
	}
	
	/** 
     * 指引页面更改事件监听器 
     */  
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{   
		  
        public void onPageScrollStateChanged(int arg0) {   
  
        }  
  
        public void onPageScrolled(int arg0, float arg1, int arg2) {   
  
        }  
  
        /**
         * Marks the selected page's dot focused and every other dot unfocused. Selecting page 2 of
         * 3 leaves dot 2 focused and dots 0 and 1 unfocused.
         */
        public void onPageSelected(int arg0)
        {   
        	for (int i = 0; i < imageViews.length; i++) 
        	{   
        		imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);   
        		if (arg0 != i)
				{   
        			imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);   
				}
        	}   
        }   
     }

	/**
	 * Set only in onActivityResult and never reset, so once a payment returns OK, every later
	 * submit press goes straight to payment.
	 */
	private Boolean isFromPay = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Other request codes, or a cancelled payment, leave the flag unchanged.
		if(requestCode==INTENT_REQUEST&&resultCode==RESULT_OK)
		{
			LogUtil.e("test", "验证=true");
			isFromPay = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

/*
 * Backs the list of applicants for one event inside FunctionDetailActivity, drawing each
 * applicant's avatar, nickname and time with either agree/refuse buttons or a result label.
 * getView binds a recycled row from the item's check value and wires three click handlers. The
 * agree and refuse handlers call choosemanage, which posts the decision for the adapter's eid. On
 * a success code it rewrites that item's check and redraws the list. The shared progress dialog
 * field is opened in the request's onStart and cancelled in either outcome callback.
 */
package com.eltetor.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventadduserItem;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApplyPeopleAdapter extends BaseAdapter
{
	/**
	 * Held as the concrete activity rather than a plain Context because the avatar handler calls
	 * startActivity and overridePendingTransition on it.
	 */
	private FunctionDetailActivity mContext;
	private ArrayList<EventadduserItem> eventadduseritems;
	private ProgressDialog mProgressDialog;
	/**
	 * One client is reused for every decision request, and choosemanage gives it a cookie store
	 * before each post.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Event id sent with every decision request, since every row belongs to this one event.
	 */
	private String eid;
	
	public LoginApplyPeopleAdapter(FunctionDetailActivity mContext,
			ArrayList<EventadduserItem> eventadduseritems,String eid)
	{
		this.mContext = mContext;
		this.eventadduseritems = eventadduseritems;
		this.eid = eid;
	}
	
	@Override
	public int getCount()
	{
		return this.eventadduseritems.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return this.eventadduseritems.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
    /**
     * Empties the caller's own list, because the adapter keeps the list it was given, then
     * redraws.
     */
    public void clear(){
        eventadduseritems.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Caches the row's child views in the row tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
    	RoundImageView apple_head;
    	TextView apple_name;
    	TextView apple_time;
    	LinearLayout agree_or_refuse;
    	TextView agree_result;
    	ImageButton agree;
    	ImageButton refuse;
    	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.loginapplepeople, null);
			mHolder = new ViewHolder();
			mHolder.apple_head = (RoundImageView) convertView
					.findViewById(R.id.apple_head);
			mHolder.apple_name = (TextView) convertView
					.findViewById(R.id.apple_name);
			mHolder.apple_time = (TextView) convertView
					.findViewById(R.id.apple_time);
			mHolder.agree_or_refuse = (LinearLayout) convertView.findViewById(R.id.agree_or_refuse);
			mHolder.agree_result = (TextView) convertView.findViewById(R.id.agree_result);
			mHolder.agree = (ImageButton) convertView.findViewById(R.id.agree);
			mHolder.refuse = (ImageButton) convertView.findViewById(R.id.refuse);
			convertView.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		String apply_head_url = this.eventadduseritems.get(position).getUserface();
		AppApplication.getApp().display(apply_head_url, mHolder.apple_head,R.drawable.loading);
		mHolder.apple_name.setText(this.eventadduseritems.get(position).getNickname());
		mHolder.apple_time.setText(this.eventadduseritems.get(position).getAdd_time());
		// Reset first so a recycled row shows the buttons again unless a branch below hides them.
		mHolder.agree_or_refuse.setVisibility(View.VISIBLE);
		// A check of "1" means accepted, "0" pending and "-1" refused. For example, a pending row
		// keeps both buttons and hides the result label, while "1" hides the buttons and shows the
		// agreed label in title_red.
		if(this.eventadduseritems.get(position).getCheck().equals("1")){
			mHolder.agree_or_refuse.setVisibility(View.GONE);
			mHolder.agree_result.setVisibility(View.VISIBLE);
			mHolder.agree_result.setText("已同意");
			mHolder.agree_result.setTextColor(mContext.getResources().getColor(R.color.title_red));
		}else if(this.eventadduseritems.get(position).getCheck().equals("0")){
			mHolder.agree_or_refuse.setVisibility(View.VISIBLE);
			mHolder.agree_result.setVisibility(View.GONE);
		}else if(this.eventadduseritems.get(position).getCheck().equals("-1")){
			mHolder.agree_or_refuse.setVisibility(View.GONE);
			mHolder.agree_result.setVisibility(View.VISIBLE);
			mHolder.agree_result.setText("已拒绝");
			mHolder.agree_result.setTextColor(mContext.getResources().getColor(R.color.darenadetailed_contents));
		}
		
		// position is final and captured, so the handler acts on whatever item sits at that index
		// when tapped.
		mHolder.agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choosemanage(eventadduseritems.get(position).getUid(),"agree",position);
			}
		});
		
		mHolder.refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choosemanage(eventadduseritems.get(position).getUid(),"refuse",position);
			}
		});
		
		// Tapping the avatar opens the applicant's profile, passing the face and uid extras, with
		// a slide-in transition.
		mHolder.apple_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("face", eventadduseritems.get(position).getUserface());
				intent.putExtra("uid", eventadduseritems.get(position).getUid());
				intent.setClass(mContext,DarenaDetailedActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Posts the agree or refuse decision for applicant uid in this event. A reply ret of "0" sets
	 * the item's check to "1" for agree or "-1" otherwise, and notifyDataSetChanged then rebinds
	 * the row so its buttons give way to the result label. For example, agree on a row with check
	 * "0" and ret "0" turns check into "1". Any other ret toasts the server's msg. Unparsable JSON
	 * or a missing ret or msg key toasts the network error.
	 */
	private void choosemanage(String uid,final String type,final int position) {
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "choosemanage");
		params.put("eid", eid);
		params.put("cuid", uid);
		params.put("type",type);
		// Loads the cookies persisted for this context so the post carries the stored session.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
		client.setCookieStore(myCookieStore);
		client.post("https://app.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Stored in the field so onSuccess or onFailure can cancel it.
				mProgressDialog = DialogHelper.showProgressDialog(mContext);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				mProgressDialog.cancel();
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					String ret=json.getString("ret");
					String msg=json.getString("msg");
					if(ret.equals("0")){
						if(type.equals("agree")){
							eventadduseritems.get(position).setCheck("1");
						}else{
							eventadduseritems.get(position).setCheck("-1");
						}
						notifyDataSetChanged();
					}else{
						ToastUtil.show(mContext, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(mContext, R.string.network_error);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mProgressDialog.cancel();
				ToastUtil.show(mContext, R.string.network_error);
			}
		});
	}
}

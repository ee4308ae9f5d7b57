/*
 * Feeds a list view with account records, each row showing whether the record is a withdrawal or
 * income, its amount and its time. getView inflates a row only when the list offers no recycled
 * view, keeps the three text views in a holder on the view's tag, then fills them from the record
 * at that position. Timestamps in seconds are padded to milliseconds and formatted by
 * getDateToString.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.bean.UseracCount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BillAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * The constructor replaces this with the caller's list itself, so the count and rows are read
	 * straight from that list.
	 */
	public ArrayList<UseracCount> useraccounts = new ArrayList<UseracCount>();

	public BillAdapter(Context context, ArrayList<UseracCount> useraccounts) {
		this.mContext = context;
		this.useraccounts = useraccounts;
	}

	@Override
	public int getCount() {
		return useraccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return useraccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row, not the record.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.billitem, null);
			viewHolder = new ViewHolder();
			viewHolder.bill_type = (TextView) convertView.findViewById(R.id.bill_type);
			viewHolder.bill_time = (TextView) convertView.findViewById(R.id.bill_time);
			viewHolder.bill_amount = (TextView) convertView.findViewById(R.id.bill_amount);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in its tag, so the view lookups are
			// skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//账目类型(1为提现，其余为收入)
		if (useraccounts.get(position).getAccount_type().equals("1")) {
			viewHolder.bill_type.setText("余额提现");
			viewHolder.bill_amount.setTextColor(mContext.getResources().getColor(R.color.bill_texttpye_2));
		} else {
			viewHolder.bill_type.setText("余额收入");
			viewHolder.bill_amount.setTextColor(mContext.getResources().getColor(R.color.bill_texttpye_1));
		}

		//操作时间以秒为单位，补足为毫秒
		long add_time=Long.parseLong(useraccounts.get(position).getAdd_time()+"000");
		String  time=getDateToString(add_time);
		viewHolder.bill_time.setText(time);
		viewHolder.bill_amount.setText(useraccounts.get(position).getAmount());

		return convertView;
	}

	static class ViewHolder {
		TextView bill_type;
		TextView bill_time;
		TextView bill_amount;
	}
	//将毫秒时间戳格式化为字符串
	 public static String  getDateToString(long time) {
	        Date d = new Date(time);
	        // A new formatter is built on each call and uses the device's default time zone and
	        // locale.
	        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        return sf.format(d);
	    }
}

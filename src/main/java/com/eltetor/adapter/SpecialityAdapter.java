/*
 * Shows one checkbox per SpecialityItem, with checked state driven by each item's setting string,
 * "true" or "false". The limit is number, passed in, plus sum, the net count of checks made here.
 * Once that total reaches 3, only items whose position field is 1 stay clickable. Toggling a box
 * updates setting, position and chooseitems and then calls notifyDataSetChanged so every row
 * reapplies the limit. getArraylist returns the same list, so a caller can read back the settings.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eltetor.R;
import com.eltetor.bean.SpecialityItem;

import java.util.ArrayList;

/**
 * 
 * 个性标签的adapter
 * 
 */
public class SpecialityAdapter extends BaseAdapter {
	/**
	 * The caller's list reference is kept, so edits made here are visible through it and through
	 * getArraylist.
	 */
	private ArrayList<SpecialityItem> specialityitems;
	private Context mContext;
	private ArrayList<SpecialityItem> chooseitems = new ArrayList<SpecialityItem>();
	/**
	 * sum starts at 0 and rises by one per check and falls by one per uncheck. With number 1, two
	 * checks reach 3 and lock the rest.
	 */
	private int number, sum = 0;

	public SpecialityAdapter(Context mContext,
			ArrayList<SpecialityItem> specialityitems,int number) {
		this.mContext = mContext;
		this.specialityitems = specialityitems;
		this.number = number;
	}

	public ArrayList<SpecialityItem> getArraylist() {
		return specialityitems;
	}
	public void refresh(){
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return specialityitems.size();
	}

	@Override
	public Object getItem(final int position) {
		
		return specialityitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
	
		ViewHolder mHolder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.specialityitem, null);
			mHolder = new ViewHolder();
			mHolder.mCheckBox = (CheckBox) view
					.findViewById(R.id.speciality_item);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// The listener is removed before setChecked, so binding a row does not fire
		// onCheckedChanged and change sum.
		mHolder.mCheckBox.setOnCheckedChangeListener(null);
		if (specialityitems.get(position).getSetting().equals("true")) {
			mHolder.mCheckBox.setChecked(true);
			chooseitems.add(specialityitems.get(position));
		} else {
			mHolder.mCheckBox.setChecked(false);
		}
		// With number 2 and sum 1 the total is 3: unchecked boxes, whose position is not 1, stop
		// being clickable, while checked ones can still be unchecked.
		if((number+sum)>=3){
			if(specialityitems.get(position).getPosition()==1){
				mHolder.mCheckBox.setClickable(true);
			}else{
				mHolder.mCheckBox.setClickable(false);
			}
		}else{
			mHolder.mCheckBox.setClickable(true);
		}
		mHolder.mCheckBox.setText(specialityitems.get(position).getName());
		mHolder.mCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {				
						// The refresh rebinds every row, so the limit check above runs again with
						// the updated sum.
						SpecialityAdapter.this.notifyDataSetChanged();
						if (isChecked) {
							sum++;
							specialityitems.get(position).setPosition(1);
							specialityitems.get(position).setSetting("true");
							chooseitems.add(specialityitems.get(position));
						}else{
							sum--;
							specialityitems.get(position).setPosition(0);
							specialityitems.get(position).setSetting("false");
							chooseitems.remove(specialityitems.get(position));
							
						}
					}
				});
		return view;
	}

	static class ViewHolder {
		CheckBox mCheckBox;
	}
}

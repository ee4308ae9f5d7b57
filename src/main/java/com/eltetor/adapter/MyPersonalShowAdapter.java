/*
 * Shows a user's pictures and lets them tap each one to select or deselect it. Selection is kept
 * as a list of item ids in mSelectedImage, which getView reads to draw the tick and the dark tint.
 * getSelectedImage hands that list to the caller. setShowPic swaps in new data and starts a fresh,
 * empty selection.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.PersonalShow;

import java.util.ArrayList;
import java.util.List;

public class MyPersonalShowAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PersonalShow> personalshows;
	private ArrayList<PersonalShow> noselect;
	private LayoutInflater inflater = null;
	/**
	 * Keyed by item id rather than position, so a row that scrolls away and comes back is redrawn
	 * with its correct state. Items that share an id are selected together.
	 */
	private List<String> mSelectedImage = new ArrayList<String>();
	/**
	 * Goes up or down with each toggle, so it matches the number of ids in mSelectedImage until
	 * setShowPic resets both.
	 */
	private int count = 0;


	public MyPersonalShowAdapter(Context mContext,ArrayList<PersonalShow> personalshows) {
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.personalshows = personalshows;
		this.noselect = personalshows;
	}
	
	/**
	 * Replaces the list instead of clearing it, so a list obtained earlier from getSelectedImage
	 * keeps the old ids.
	 */
	public void setShowPic(ArrayList<PersonalShow> personalshows){
		this.personalshows = personalshows;
		mSelectedImage = new ArrayList<String>();
		count = 0;
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return personalshows.size();
	}

	@Override
	public Object getItem(int position) {
		return personalshows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list, not a copy; later taps change what the caller holds.
	 */
	public List<String> getSelectedImage() {
		return mSelectedImage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mypersionshowitem, null);
			mHolder = new ViewHolder();
			mHolder.mypersonshow = (ImageView) convertView.findViewById(R.id.mypersion_show);
			mHolder.id_item_select = (ImageButton) convertView.findViewById(R.id.id_item_select);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		AppApplication.getApp().display(personalshows.get(position).getImage(), mHolder.mypersonshow, R.drawable.loading);
		
		// Selection is worked out again on every bind because the recycled row may still show the
		// previous item's tick and tint.
		if (mSelectedImage.contains(personalshows.get(position).getId())) {
			mHolder.id_item_select.setImageResource(R.drawable.m_picture_selected);
			mHolder.mypersonshow.setColorFilter(Color.parseColor("#77000000"));
		} else {
			mHolder.id_item_select.setImageResource(R.drawable.m_picture_unselected);
			mHolder.mypersonshow.setColorFilter(null);
		}
	   mHolder.mypersonshow.setOnClickListener(new View.OnClickListener(){
		   @Override
			public void onClick(View v) {
				// Toggle the selection state of the tapped picture
				if (mSelectedImage.contains(personalshows.get(position).getId())) {
						count--;
						mSelectedImage.remove(personalshows.get(position).getId());
						// Only this row's views are updated; the list is not redrawn. The next
						// getView for this position gives the same result because mSelectedImage
						// was already changed.
						mHolder.id_item_select.setImageResource(R.drawable.m_picture_unselected);
						mHolder.mypersonshow.setColorFilter(null);
					} else {
						count++;
						mSelectedImage.add(personalshows.get(position).getId());
						mHolder.id_item_select.setImageResource(R.drawable.m_picture_selected);
						mHolder.mypersonshow.setColorFilter(Color
								.parseColor("#77000000"));
					}
			
			}
	   });
		return convertView;
	}

	static class ViewHolder {
		ImageView mypersonshow;
		ImageButton id_item_select;
	}

}

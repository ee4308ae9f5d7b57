package com.eltetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.bean.UsereEventShowItem;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.eltetor.view.NoScrollGridView;

import java.util.ArrayList;

public class DarenFunctionShowAdapter extends BaseAdapter {

	private ArrayList<UsereEventShowItem> userevenshowitems;
	private Context mContext;

	public DarenFunctionShowAdapter(Context mContext,
			ArrayList<UsereEventShowItem> userevenshowitems) {
		this.mContext = mContext;
		this.userevenshowitems = userevenshowitems;
	}

	@Override
	public int getCount() {
		return userevenshowitems.size();
	}

	@Override
	public Object getItem(int position) {
		return userevenshowitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private ArrayList<String> imageUrls;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		imageUrls = new ArrayList<String>();
		if (view == null) {
			mHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.darenfunctiinshowitem, null);
			mHolder.darenfunctionshow_title = (TextView) view.findViewById(R.id.darenfunctionshow_title);
			mHolder.darenadtail_functionshow_gridview = (NoScrollGridView) view
					.findViewById(R.id.darenadtail_functionshow_gridview);
			mHolder.title_item = (RelativeLayout) view.findViewById(R.id.title_item);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		mHolder.darenfunctionshow_title.setText(userevenshowitems.get(position).getContent());
		for(int i=0;i<userevenshowitems.get(position).getImagelistitem().size();i++){
			imageUrls.add(userevenshowitems.get(position).getImagelistitem().get(i).getImage_original());
		}
		EventShowGridviewAdapter adapter = new EventShowGridviewAdapter(
				imageUrls, mContext);
		mHolder.darenadtail_functionshow_gridview.setAdapter(adapter);
		mHolder.darenadtail_functionshow_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						imageUrls = new ArrayList<String>();
						for (int i = 0; i < userevenshowitems.get(position)
								.getImagelistitem().size(); i++) {
							imageUrls.add(userevenshowitems.get(position)
									.getImagelistitem().get(i)
									.getImage_original());
						}
						imageBrower(pos, imageUrls);
					}
				});
		mHolder.title_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("eid", userevenshowitems.get(position).getEid());
				intent.putExtra("create_uid", userevenshowitems.get(position).getEvent_create_uid());
				intent.setClass(mContext, FunctionDetailActivity.class);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return view;
	}

	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	static class ViewHolder {
		TextView darenfunctionshow_title;
		NoScrollGridView darenadtail_functionshow_gridview;
		RelativeLayout title_item;
	}
}

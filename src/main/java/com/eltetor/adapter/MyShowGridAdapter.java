/*
 * Drives a grid of the user's photos with an optional delete button on each cell. setIsShowDelete
 * toggles delete mode and redraws. In delete mode, tapping a photo leaves the mode. A delete
 * button calls deleteImage, which posts the removal and, on success, drops the photo from both
 * this list and MyFragment's static imageUrls. The static MyFragment.isShowDelete flag is kept in
 * step with the adapter's own flag.
 */
package com.eltetor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.PersonalShow;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.MyFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShowGridAdapter extends BaseAdapter {

	private boolean isShowDelete;
	private Context ctx;
	private ArrayList<PersonalShow> personalshows;
	private ProgressDialog mProgressDialog;
	public AsyncHttpClient client = new AsyncHttpClient();
	
	public MyShowGridAdapter(Context ctx,ArrayList<PersonalShow> personalshows){
		this.ctx=ctx;
		this.personalshows=personalshows;
	}
	
	/**
	 * Every change of mode redraws so each cell's delete button picks up the new visibility.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.personalshows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.personalshows.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * When MyFragment.imageUrls holds exactly five entries, inserts an item with empty fields at
	 * the front before redrawing; at any other size it only redraws.
	 */
	public void refresh() {
		if (MyFragment.imageUrls.size() == 5) {
			personalshows.add(0, new PersonalShow("","",""));
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored, so no listener or
		// visibility from an earlier cell carries over.
		final View view = View.inflate(ctx,R.layout.myshow_item_gridview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
		final ImageButton delete_bt = (ImageButton) view.findViewById(R.id.delete_bt);
		AppApplication.getApp().display(personalshows.get(position).getImage(),imageView, R.drawable.loading);
		
		if (!isShowDelete) {
			delete_bt.setVisibility(View.GONE);
		} else {
			delete_bt.setVisibility(View.VISIBLE);
		}
		
		delete_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteImage(personalshows.get(position).getId());
			}
		});
		
		// Only in delete mode does tapping a photo clear delete mode, in both the static flag and
		// this adapter.
		if (isShowDelete) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					notifyDataSetChanged();

					MyFragment.isShowDelete = false;
					setIsShowDelete(false);
				}
			});
		}
		return view;
	}
	
	/**
	 * Posts the delete for photo id, reusing the shared client with a persisted cookie store. On
	 * ret "0" it scans for the item with that id and removes index i from both
	 * MyFragment.imageUrls and personalshows, which requires the two lists to share indexes. For
	 * example, deleting the id at index 1 removes entry 1 from each list. Any other ret or an
	 * unparsable reply changes nothing and shows no message; a failed request toasts the network
	 * error.
	 */
	private void deleteImage(final String id) {
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "delphoto");
		params.put("id", id);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);
		client.setCookieStore(myCookieStore);
		client.post("https://app.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Kept in the field so the outcome callbacks can cancel it.
				mProgressDialog = DialogHelper.showProgressDialog(ctx);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				mProgressDialog.cancel();
				String result = new String(arg2);

				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					if (ret.equals("0")) {// 删除成功
						for (int i = 0; i < personalshows.size(); i++) {
							if (personalshows.get(i).getId().equals(id)) {
								MyFragment.isShowDelete = false;
								
								LogUtil.e("test", "MyFragment.imageUrls="
										+ MyFragment.imageUrls.toString() + "-----" + i);
								MyFragment.imageUrls.remove(i);
								personalshows.remove(i);
								notifyDataSetChanged();
								setIsShowDelete(false);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				mProgressDialog.cancel();
				ToastUtil.show(ctx, R.string.network_error);
			}
		});
	}
}

/*
 * Shows a grid of the user's photos passed in through the "imageurls" extra. The user can delete
 * the ones selected in the adapter, or tap one to open it full screen. The delete button sends the
 * selected ids to the server's "delphoto" code and keeps a pruned copy of the list. Only a "0"
 * reply installs that copy as the shown list. Tapping a cell starts ImagePagerActivity with the
 * image addresses and the tapped index. The back button and the hardware back key both return
 * RESULT_OK and finish.
 */
package com.eltetor.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.adapter.MyPersonalShowAdapter;
import com.eltetor.bean.PersonalShow;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPersonalShowActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView myperson_gridview;
	private ImageButton mypsreonshow_back;
	private Button delete_button;
	public AsyncHttpClient client = new AsyncHttpClient();
	private MyPersonalShowAdapter adapter;
	private ArrayList<PersonalShow> imageUrls;
	/**
	 * Holds the pruned copy between the delete click and the server reply.
	 */
	private ArrayList<PersonalShow> remaining;
	private Dialog mProgressDialog;
	private List<String> mSelectedImage = new ArrayList<String>();
	/**
	 * Reused for every delete and cleared at the start of each one.
	 */
	private StringBuffer imageids = new StringBuffer();
	private final int PREVIEW = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypersonshow);

		mypsreonshow_back = (ImageButton) findViewById(R.id.mypsreonshow_back);
		delete_button = (Button) findViewById(R.id.delete_button);
		myperson_gridview = (GridView) findViewById(R.id.myperson_gridview);

		mypsreonshow_back.setOnClickListener(this);
		delete_button.setOnClickListener(this);

		// The adapter gets this same list; the delete step prunes a copy of it.
		imageUrls = (ArrayList<PersonalShow>) getIntent().getSerializableExtra(
				"imageurls");
		adapter = new MyPersonalShowAdapter(this, imageUrls);
		
		myperson_gridview.setAdapter(adapter);
		myperson_gridview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mypsreonshow_back:
			// RESULT_OK is returned whether or not anything was deleted, so the caller cannot tell
			// from the result alone.
			setResult(RESULT_OK);
			finish();
			System.gc();
			break;
		case R.id.delete_button:
			// Matching entries are removed from a copy of the list before the server replies. The
			// list and the grid take the copy only after a "0" reply.
			mSelectedImage = adapter.getSelectedImage();
			remaining = new ArrayList<PersonalShow>(imageUrls);
			// Clearing the buffer keeps ids from an earlier delete out of this request.
			imageids.setLength(0);
			for (int i = 0; i < mSelectedImage.size(); i++) {
				String imageid = mSelectedImage.get(i);
				// Each id is followed by a comma, so selecting "12" and "15" sends "12,15,".
				imageids.append(imageid + ",");
				for (int j = 0; j < imageUrls.size(); j++) {
					if (mSelectedImage.get(i).equals(imageUrls.get(j).getId())) {
						// remove(Object) drops the first element of the copy that equals this
						// entry, leaving imageUrls untouched while it is still being iterated.
						remaining.remove(imageUrls.get(j));
					}
				}
			}
			deleteImage(imageids.toString());
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Mirrors the back button. Returning true consumes the key, so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			System.gc();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void deleteImage(String id) {
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "delphoto");
		params.put("id", id);

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// The persistent store sends the saved session cookies with the delete request.
		client.setCookieStore(myCookieStore);

		client.post("https://api.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = DialogHelper
								.showProgressDialog(MyPersonalShowActivity.this);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.cancel();
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							// A missing "ret" throws, and the catch only logs it, so the grid
							// keeps showing the deleted photos.
							String ret = json.getString("ret");
							if (ret.equals("0")) {
								// Only ret "0" refreshes the grid with the pruned list. Any other
								// value leaves the list and the grid unchanged and shows no message.
								imageUrls = remaining;
								// The adapter is given the new list so the grid redraws without
								// the deleted photos.
								adapter.setShowPic(imageUrls);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mProgressDialog.cancel();
						// On a transport failure the pruned copy is left unused and the grid is
						// unchanged.
						ToastUtil.show(MyPersonalShowActivity.this,
								R.string.network_error);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes imageUrls, which matches the grid because the adapter is always
		// given this same list.
		imageBrower(position, imageUrls);

	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, ArrayList<PersonalShow> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// 图片查看器需要图片地址列表（ArrayList<String>）
		ArrayList<String> urls = new ArrayList<String>();
		// Addresses are collected in list order, so image_index selects the same photo that was
		// tapped.
		for (PersonalShow show : urls2) {
			urls.add(show.getImage());
		}
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
		// The viewer slides in from the right while this screen slides out to the left.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}

/*
 * Starts one location client when created and shows the located city with its latitude and
 * longitude, or a failure text. The client stops in onStop and is started again only by onCreate.
 */
package com.eltetor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eltetor.R;
import com.eltetor.base.BaseActivity;

/**
 * 地点: 显示当前定位到的位置
 */
public class PlacActivity extends BaseActivity {
	private TextView place_text;
	private ImageButton place_back;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place);
		place_text = (TextView) findViewById(R.id.place_text);
		place_back = (ImageButton) findViewById(R.id.place_back);
		place_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);// 设置需要地址信息
		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location or a server-error type shows the failure text instead of
				// coordinates.
				if (location == null || location.getLocType() == BDLocation.TypeServerError) {
					place_text.setText("定位失败");
					return;
				}
				// Each fix replaces the text, so the screen shows the latest result.
				place_text.setText(location.getCity() + "\n" + location.getLatitude() + ", "
						+ location.getLongitude());
			}
		});
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}
}

/*
 * Hosts the app's four bottom tabs as fragments in one container, shows a one-time guide overlay,
 * and sends the release button either to a VIP prompt or to the release screen. A RadioGroup check
 * change drives setTabSelection, which hides every created fragment and adds or shows the chosen
 * one in a single transaction. The message tab, the my tab and the release button need a non-empty
 * login_uid, which getlogin_uid copies from Constants.userinfo in onCreate and on every onResume.
 * Without it they open the login screen, and the group falls back to the last public tab stored in
 * clickpoint.
 */
package com.eltetor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.tool.Constants;
import com.eltetor.ui.darena.DarenaFragment;
import com.eltetor.ui.main.HomeFragment;
import com.eltetor.ui.my.UpgradeVIPActivity;
import com.loopj.android.http.AsyncHttpClient;

public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup mRadioGroup;
	private RadioButton my_radio, home_radio, tarento_radio, message_radio;
	private FragmentManager mFragmentManager;
	private HomeFragment homeFragment;
	private DarenaFragment darenaFragment;
	private MessageFragment messageFragment;
	private MyFragment myFragment;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout dialog_relative;
	private ImageButton dialog_release;
	private LinearLayout huise;
	private ImageButton main_vip_up;
	/**
	 * Set back to false by close(); onCheckedChanged calls close() only while this is true.
	 */
	private Boolean isShowDialog = false;
	private ImageButton release;
	AsyncHttpClient client = new AsyncHttpClient();
	private String flag = "";
	Boolean isFirstIn = false;
	private LinearLayout bg;
	private ImageView show1, show2, show3;
	private View view1, view2;
	/**
	 * An empty string means no logged-in user; every login check compares against "", and the
	 * value is kept unchanged if Constants.userinfo becomes null.
	 */
	private String login_uid = "";
	/**
	 * Last public tab picked, "1" for home and "2" for tarento; a refused message or my tab
	 * re-checks that radio, which runs onCheckedChanged again for the public tab.
	 */
	private String clickpoint = "1";
	/**
	 * Time of the last back press that showed the exit toast; because it starts at 0, the first
	 * press always shows the toast.
	 */
	private long oldTime;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // 不恢复旧的 Fragment, 由 setTabSelection 重新添加, 免得重叠
		setContentView(R.layout.main);
		mFragmentManager = getSupportFragmentManager();
		initView();
		// Read before the flag check, so that checking my_radio below sees the current login
		// state.
		getlogin_uid();
		// A null extras bundle or a missing flag throws here and lands in the catch, which opens
		// the home tab. A flag of "0" checks my_radio, which goes through onCheckedChanged and its
		// login check. Any other flag selects no tab in this method.
		try {
			flag = this.getIntent().getExtras().getString("flag");
			if (flag.equals("0")) {
				my_radio.setChecked(true);
			}
		} catch (Exception e) {
			setTabSelection(0);

		}
		// 初始化推送
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, so returning from the login screen unlocks the guarded tabs
		// and the release button without recreating the activity.
		getlogin_uid();
	}

	private void initView() {
		huise = (LinearLayout) findViewById(R.id.huise);
		huise.setOnClickListener(MainActivity.this);
		dialog_release = (ImageButton) findViewById(R.id.dialog_release);
		dialog_release.setOnClickListener(MainActivity.this);
		mRadioGroup = (RadioGroup) findViewById(R.id.buttom_tab);
		my_radio = (RadioButton) findViewById(R.id.my);
		home_radio = (RadioButton) findViewById(R.id.home);
		tarento_radio = (RadioButton) findViewById(R.id.tarento);
		message_radio = (RadioButton) findViewById(R.id.message);
		release = (ImageButton) findViewById(R.id.release);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		main_vip_up = (ImageButton) findViewById(R.id.main_vip_up);
		main_vip_up.setOnClickListener(MainActivity.this);
		mRadioGroup.setOnCheckedChangeListener(this);
		release.setOnClickListener(this);
		// Locked closed, so the drawer cannot be swiped open; nothing in this class opens it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 弹出式窗口
		dialog_relative = (RelativeLayout) findViewById(R.id.dialog);

		bg = (LinearLayout) findViewById(R.id.bg);
		show1 = (ImageView) findViewById(R.id.show1);
		show2 = (ImageView) findViewById(R.id.show2);
		show3 = (ImageView) findViewById(R.id.show3);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);

		SharedPreferences preferences = getSharedPreferences("myActivityName",
				MODE_PRIVATE);
		// Defaults to true when the key has never been written, which is what makes the guide
		// appear on a fresh install.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (isFirstIn) {
			// 第一次运行，显示引导页
			SharedPreferences pref = getSharedPreferences("myActivityName",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The flag is committed before the guide is shown, so the guide appears only once even
			// if the user leaves without tapping show3.
			editor.putBoolean("isFirstIn", false);// 改掉它的状态
			editor.commit();
			bg.setVisibility(View.VISIBLE);
			show1.setVisibility(View.VISIBLE);
			show2.setVisibility(View.VISIBLE);
			show3.setVisibility(View.VISIBLE);
			// 180 out of 255 leaves the two dimming views about 70% opaque.
			view1.getBackground().setAlpha(180); // 0~255透明度值
			view2.getBackground().setAlpha(180);
			// Only show3 dismisses the guide; bg, show1 and show2 get no listener here.
			show3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bg.setVisibility(View.GONE);
					show1.setVisibility(View.GONE);
					show2.setVisibility(View.GONE);
					show3.setVisibility(View.GONE);
				}
			});
		} else {
			bg.setVisibility(View.GONE);
			show1.setVisibility(View.GONE);
			show2.setVisibility(View.GONE);
			show3.setVisibility(View.GONE);
		}

	}

	private void getlogin_uid() {
		// Leaves login_uid unchanged when there is no user info.
		if (Constants.userinfo != null) {
			login_uid = Constants.userinfo.getUid();
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.home:
			clickpoint = "1";
			setTabSelection(0);
			if (isShowDialog) {
				close();
			}
			break;
		case R.id.tarento:
			clickpoint = "2";
			setTabSelection(1);
			if (isShowDialog) {
				close();
			}
			break;
		case R.id.message:
			// Not logged in: move the check back to the last public tab and open login instead of
			// showing this tab.
			if (login_uid.equals("")) {
				if (clickpoint.equals("1")) {
					home_radio.setChecked(true);
				} else if (clickpoint.equals("2")) {
					tarento_radio.setChecked(true);
				}
				message_radio.setChecked(false);
				startActivity(new Intent(MainActivity.this, LoginActicity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				setTabSelection(2);
				if (isShowDialog) {
					close();
				}
			}

			break;
		case R.id.my:
			if (login_uid.equals("")) {
				if (clickpoint.equals("1")) {
					home_radio.setChecked(true);
				} else if (clickpoint.equals("2")) {
					tarento_radio.setChecked(true);
				}
				my_radio.setChecked(false);
				startActivity(new Intent(MainActivity.this, LoginActicity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				setTabSelection(3);
				if (isShowDialog) {
					close();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Rotates release from 45 degrees back to 0 over 300 ms, with setFillAfter keeping the end
	 * pose. It then clears isShowDialog and hides the dialog at once, without waiting for the
	 * animation.
	 */
	private void close() {
		// 加载动画
		RotateAnimation rotate = new RotateAnimation(45, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(300);
		rotate.setFillAfter(true);
		release.startAnimation(rotate);
		isShowDialog = false;
		dialog_relative.setVisibility(View.GONE);
	}

	/**
	 * Index 0 to 3 maps to home, darena, message and my. Fragments are created on first selection
	 * and afterwards only hidden and shown, so each keeps its views and state across switches. For
	 * example, selecting 1 for the first time hides homeFragment and adds a new DarenaFragment in
	 * the same commit. An index outside 0 to 3 leaves the transaction uncommitted.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的Fragment,防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (homeFragment == null) {
				// 如果首页为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				transaction.add(R.id.fragment, homeFragment);
			} else {
				// 如果首页已经创建，则直接显示出来
				transaction.show(homeFragment);
			}
			transaction.commit();
			break;
		case 1:
			if (darenaFragment == null) {
				darenaFragment = new DarenaFragment();
				transaction.add(R.id.fragment, darenaFragment);
			} else {
				transaction.show(darenaFragment);
			}
			transaction.commit();
			break;
		case 2:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				transaction.add(R.id.fragment, messageFragment);
			} else {
				transaction.show(messageFragment);
			}
			transaction.commit();
			break;
		case 3:
			if (myFragment == null) {
				myFragment = new MyFragment();
				transaction.add(R.id.fragment, myFragment);
			} else {
				transaction.show(myFragment);
			}
			transaction.commit();
			break;
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip tabs that were never opened, since there is no instance to hide.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (darenaFragment != null) {
			transaction.hide(darenaFragment);
		}

		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	/**
	 * 切换fragment
	 * 
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Unlike setTabSelection, this hides only from, so any other visible fragment stays
		// visible; to is added to the same R.id.fragment container the first time.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (!to.isAdded()) { // 先判断是否被add过
			transaction.hide(from).add(R.id.fragment, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release:
			if (login_uid.equals("")) {
				startActivity(new Intent(MainActivity.this, LoginActicity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {

				// A vip_grade of "0" shows the upgrade dialog over the grey huise overlay and
				// spins dialog_release from 0 to 135 degrees; any other grade goes straight to
				// ReleaseActivity.
				if (Constants.userinfo.getVip_grade().equals("0")) {
					huise.setVisibility(View.VISIBLE);
					dialog_relative.setVisibility(View.VISIBLE);
					RotateAnimation rotate = new RotateAnimation(0f, 135f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(300);
					rotate.setFillAfter(true);
					dialog_release.startAnimation(rotate);

				} else {
					Intent intent = new Intent();
					intent.setClass(this, ReleaseActivity.class);
					this.startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
			break;
		case R.id.huise:

			RotateAnimation rotate1 = new RotateAnimation(135, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate1.setDuration(300);
			rotate1.setFillAfter(true);
			dialog_release.startAnimation(rotate1);
			// Hiding waits 300 ms, the length of the reverse rotation, so the button visibly turns
			// back before the overlay and dialog disappear.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					huise.setVisibility(View.GONE);
					dialog_relative.setVisibility(View.GONE);
				}
			}, 300);

			break;
		case R.id.main_vip_up:
			Intent intent2 = new Intent(MainActivity.this,
					UpgradeVIPActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.dialog_release:

			// Same closing sequence as tapping the huise overlay.
			RotateAnimation rotate = new RotateAnimation(135, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(300);
			rotate.setFillAfter(true);
			dialog_release.startAnimation(rotate);
			new Handler().postDelayed(new Runnable() {

				public void run() {
					huise.setVisibility(View.GONE);
					dialog_relative.setVisibility(View.GONE);
				}
			}, 300);

			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// A second back press within 2000 ms of the one that showed the toast calls finishAll;
			// a slower press shows the toast again and restarts the window.
			if (currentTime - oldTime < 2000) {
				finishAll();
			} else {
				Toast.makeText(this, "再按一次退出", 2000).show();
				oldTime = currentTime;
			}
			// Returning true consumes the back key, so the default handling never finishes this
			// activity on the first press.
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
}

/*
 * Tracks every live page in a static list, adding it on create and removing it on destroy, so that
 * finishAll can close them all at once.
 */
package com.eltetor.base;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的父类, 记住打开的页面以便一次全部关闭
 */
public class BaseActivity extends FragmentActivity {

	private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 关闭所有页面, 退出应用
	 */
	public void finishAll() {
		// Iterates over a copy because finish leads to onDestroy, which removes the page from
		// activities.
		for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
			activity.finish();
		}
	}
}

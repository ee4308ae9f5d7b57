/*
 * Runs fetch on a new thread, turns a null result or an exception into an empty list, and posts it
 * to the main looper. There onPage runs only if no later start happened, because each start takes
 * a new number. E.g. start(1) then start(2): page 1's reply carries number 1 while loadNumber is
 * 2, so it is dropped.
 */
package com.eltetor.widget;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程取一页数据，回到主线程交出；再次加载后，之前还没回来的结果作废
 * (TotiPotentListView 与 TotiPotentGridView 共用)
 */
abstract class PageFetcher {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每次加载的编号 **/
	private int loadNumber = 0;

	/** 在后台线程取第page页 **/
	abstract List<Object> fetch(int page);

	/** 在主线程收到第page页（出错或没有数据时为空列表） **/
	abstract void onPage(int page, List<Object> list);

	void start(final int page) {
		final int number = ++loadNumber;
		new Thread() {
			@Override
			public void run() {
				List<Object> data = null;
				try {
					data = fetch(page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<Object> list = data != null ? data : new ArrayList<Object>();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (number == loadNumber) {
							onPage(page, list);
						}
					}
				});
			}
		}.start();
	}
}

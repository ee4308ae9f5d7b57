/*
 * Starts the app: it records itself in a static field for getApp, sets up the shared ImageLoader
 * once with default settings, and installs in Url.cookieStore a cookie store that reads and writes
 * persistent storage on every call. display relies on that setup, so it must not be used before
 * onCreate has run.
 */
package com.eltetor.app;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import android.app.Application;
import android.widget.ImageView;

import com.eltetor.config.Url;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 图片加载器只设置一次, 共用的 cookie
 */
public class AppApplication extends Application {

	private static AppApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getApp returns this instance; before onCreate, getApp
		// returns null.
		app = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		Url.cookieStore = new CookieStore() {
			// 每个页面自己新建 PersistentCookieStore 保存登录的 cookie, 所以每次都从存储重新读取
			public void addCookie(Cookie cookie) {
				new PersistentCookieStore(AppApplication.this).addCookie(cookie);
			}

			public List<Cookie> getCookies() {
				return new PersistentCookieStore(AppApplication.this).getCookies();
			}

			public boolean clearExpired(Date date) {
				return new PersistentCookieStore(AppApplication.this).clearExpired(date);
			}

			public void clear() {
				new PersistentCookieStore(AppApplication.this).clear();
			}
		};
	}

	public static AppApplication getApp() {
		return app;
	}

	/**
	 * 加载网络图片, 加载中和失败时显示 placeholder
	 */
	public void display(String url, ImageView imageView, int placeholder) {
		// Options are rebuilt on each call so that each caller's placeholder is used while
		// loading, for an empty URL and after a failed load. Images are cached in memory and on
		// disk, so a repeated URL is served from the cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

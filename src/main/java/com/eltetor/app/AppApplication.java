package com.eltetor.app;

import android.app.Application;
import android.widget.ImageView;

import com.eltetor.config.Url;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 图片加载器和共用的 cookie 只设置一次
 */
public class AppApplication extends Application {

	private static AppApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		Url.cookieStore = new PersistentCookieStore(this);
	}

	public static AppApplication getApp() {
		return app;
	}

	/**
	 * 加载网络图片, 加载中和失败时显示 placeholder
	 */
	public void display(String url, ImageView imageView, int placeholder) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

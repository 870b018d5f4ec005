/*
 * Application singleton that stores itself in a static field in onCreate so App.get() works
 * everywhere. It configures the shared image loader before building its display options, and
 * initializes ActiveAndroid. It keeps the activities registered by BaseActivity so exit() can
 * clear the session ID, finish them and end the process. display and loadImage wrap the image
 * loader for callers.
 */
package com.quariren.mckn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.telvimex.cbgr.R;
import com.quariren.mckn.config.Configuration;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class App extends Application {


	/**
	 * Assigned in onCreate, so App.get() and getAppVersionName() depend on onCreate having run
	 * first.
	 */
	private static App app;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	/**
	 * BaseActivity.onCreate adds to this list and BaseActivity.onDestroy removes from it, so only
	 * live activities are listed for exit().
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		initImageLoader(this);
		intImageUtil();
		ActiveAndroid.initialize(this);
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

	public static App get() {
		return app;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * System.exit(0) sits in finally, so the process ends even when finishing an activity throws.
	 */
	public void exit() {
		Configuration.setSID("");
		try {
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	/**
	 * Failed loads show lit_img and images are scaled exactly to the view. RGB_565 stores 2 bytes
	 * per pixel instead of 4, so a 480x800 bitmap takes 768000 bytes instead of 1536000.
	 */
	private void intImageUtil() {

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.lit_img).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();

	}

	/**
	 * 初始化配置项，这里可以结合自身的程序进行定制
	 */
	public void initImageLoader(Context context) {
		// 20 * 1024 * 1024 is 20971520 bytes (20 MB) for memory and 200 MB for disk, with at most
		// 1000 cached files; three threads take tasks in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
		.memoryCacheExtraOptions(480, 800)
		.diskCacheExtraOptions(480, 800, null)
		.threadPoolSize(3)//线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
		.memoryCacheSize(20 * 1024 * 1024)
		.memoryCacheSizePercentage(50)
		.diskCacheSize(200 * 1024 * 1024)
		.diskCacheFileCount(1000)
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())//以URI的hashCode命名缓存文件
		.imageDownloader(new BaseImageDownloader(context))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs()
		.build();
		// The loader must be initialized before any display call, which is why onCreate calls this
		// before intImageUtil.
		ImageLoader.getInstance().init(config);
	}
	
	
	public void display(ImageView imgview, String url) {
		// Builds the loader and options on first use if they are not set yet.
		if (options == null) {
			intImageUtil();
		}
		imageLoader.displayImage(url, imgview, options);
	}
	
	public void loadImage(String url, ImageLoadingListener listener) {
		if (options == null) {
			intImageUtil();
		}
		// No options are passed here, so the config's default createSimple() options apply instead
		// of the options field.
		imageLoader.loadImage(url, listener);
	}
	
	/**
	 * 清除缓存
	 */
	public void clearCache(){
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
	}
	
	/**
	 * Returns the package versionCode as decimal text, for example versionCode 12 gives "12", and
	 * returns "" if the lookup throws.
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = app.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
			versionName = pi.versionCode + "";
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
}

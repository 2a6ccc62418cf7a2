package com.soldenor.mlplayer;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.NetWorkReceiver;

import java.io.File;

import org.jivesoftware.smack.SmackAndroid;

public class CMMPlayer extends Application {
	
	static {
		System.loadLibrary("SDL2");
		System.loadLibrary("mlplayer-jni");
	}

	public CMGlobal mGlobal;
	private NetWorkReceiver mNetWorkReceiver;

	public CMMPlayer() {
		super();
	}

	public void onCreate() {
		super.onCreate();
        
        JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
        
        MobclickAgent.setDebugMode(true);

		// Assigned before CMGlobal is built and makeDownloadDir runs, so anything they reach
		// through CMGlobal.mApp already sees this instance.
		CMGlobal.mApp = this;
		mGlobal = new CMGlobal();

        CMGlobal.makeDownloadDir();
	    
		// maxMemory is the heap limit in bytes, and the memory cache gets one eighth of it; for
		// example, a 134217728 byte heap gives a cache of 16777216 bytes. A heap past 2 GiB counts
		// as the int limit, so the cast cannot turn negative.
		int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
		final int cacheSize = maxMemory / 8;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(3) // 线程的优先级
																					// 默认是low
																					// 3
				.denyCacheImageMultipleSizesInMemory() // 防止缓存多个图像
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // md5
																		// 命名缓存路径
				.discCache(new UnlimitedDiscCache(new File(FileUtils.getImageCacheDir())))// 磁盘缓存位置
				.memoryCacheSize(cacheSize)// 当前可用内存的1/8 设置内存缓存大小
				.memoryCache(new LruMemoryCache(cacheSize))
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 设置加载显示图片队列进程
				// QueueProcessingType.LIFO 后进先出
				.writeDebugLogs() // Remove for release app
				.build();

		ImageLoader.getInstance().init(config);

		// Turns off the image loader's logging globally after init, so writeDebugLogs above
		// produces no output.
		L.disableLogging();

		SmackAndroid.init(this);
		
		// The helper obtained here must be paired with OpenHelperManager.releaseHelper, which
		// onTerminate does.
		DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		XmppConnection.getInstance().setHelper(helper);
		
		mNetWorkReceiver = new NetWorkReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetWorkReceiver, filter);
	}

	@Override
	public void onTerminate() {
		mGlobal = null;
		// Android calls onTerminate only in emulated processes, so on devices this cleanup may
		// never run.
		OpenHelperManager.releaseHelper();
		XmppConnection.getInstance().closeConnection();
		// The receiver is only created at the end of onCreate, so it may not exist yet.
		if (mNetWorkReceiver != null) {
			unregisterReceiver(mNetWorkReceiver);
		}
		super.onTerminate();
	}

}

/*
 * Process-wide Application that sets up shared services at launch and offers helpers used across
 * screens. onCreate stores itself in the static app field, configures ImageLoader, registers the
 * WX API with APPConfig.WX_APP_ID, starts Frontia and turns off automatic Activity tracking in
 * MobclickAgent. Login state lives in two places that must stay in step: saveLoginInfo serializes
 * the UserBean to the private file user_data and writes selected fields to the "user" preferences,
 * and logout clears both. Other helpers read network state, package version and channel metadata.
 */
package cn.sytevo.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.ui.HomeActivity;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SytevoApplication extends Application {

	/**
	 * Assigned in onCreate, so it is null until the platform has created the application.
	 */
	public static SytevoApplication app;// 单例 全局使用
	private IWXAPI wxapi;
	/**
	 * Defaults to HomeActivity; getBeforePayClazz also falls back to HomeActivity if this is set
	 * to null.
	 */
	private Class<?> beforePayClazz = HomeActivity.class;

	public static final String LOGIN_NAME = "loginname";
	public static final String LOGIN_PASSWD = "loginpasswd";

	public static final String USER_FILE_NAME = "user_data";

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before the library setup below, so any code reaching the app through app or
		// getInstance sees this instance once onCreate starts.
		app = this;

		File cacheDir = StorageUtils.getCacheDirectory(this);

		// Decoded images in memory are capped at 480x800 and kept in one size only. Disk entries
		// go in the StorageUtils cache directory, named by hash code. Five low-priority threads
		// take tasks in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5)
				.threadPriority(Thread.MIN_PRIORITY)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(50 * 1024 * 1024)
				.memoryCacheSizePercentage(50)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 60 * 1000)) // connectTimeout (5 s), readTimeout (60 s)超时时间
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		ImageLoader.getInstance().init(config);
		wxapi = WXAPIFactory.createWXAPI(this, APPConfig.WX_APP_ID);
		wxapi.registerApp(APPConfig.WX_APP_ID);

		FrontiaApplication.initFrontiaApplication(this);

		// 禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.openActivityDurationTrack(false);

		getSytevoChannel();
		getIMEI();
	}

	public IWXAPI getWxapi() {
		return wxapi;
	}

	/**
	 * Returns the instance stored by onCreate.
	 */
	public static SytevoApplication getInstance() {
		if (app == null) {
			app = new SytevoApplication();
		}
		return app;
	}

	/**
	 * Rebuilds the same configuration as onCreate and then decides network downloads once, from
	 * the network active at the time of the call. A later switch to or from Wi-Fi does not
	 * re-evaluate it.
	 */
	public void showInageOnlyInWifi(boolean isLimit) {
		File cacheDir = StorageUtils.getCacheDirectory(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5)
				.threadPriority(Thread.MIN_PRIORITY)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(50 * 1024 * 1024)
				.memoryCacheSizePercentage(50)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 60 * 1000)) // connectTimeout (5 s), readTimeout (60 s)超时时间
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		ImageLoader.getInstance().init(config);
		// Example: isLimit true on mobile data gives TYPE_MOBILE != TYPE_WIFI, so downloads are
		// denied. With no active network, getNetworkType returns -1, which also denies them.
		// isLimit false always allows downloads.
		ImageLoader.getInstance().denyNetworkDownloads(isLimit && getNetworkType() != ConnectivityManager.TYPE_WIFI);
	}
	
	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Also true while a connection is still being set up, not only once it is established.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * 检查网络数据类型
	 * 
	 * @return
	 */
	public int getNetworkType() {

		// Stays -1 when there is no active network; otherwise it becomes a ConnectivityManager
		// TYPE_* value.
		int netType = -1;
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			netType = info.getType();
		}
		return netType;
	}
	
	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of this name. On any exception the method
			// returns false, and the finally block closes both streams, ignoring errors, including
			// a null stream when opening failed.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 */
	public Serializable readObject(String file) {
		// A missing file returns null without opening a stream.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/** 判断缓存的Cache是否存在 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}


	/**
	 * 缓存键值对到sp中
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void saveProperty(String key, String value) {
		// Defaults to the preference file "sytevo"; login keys live in the separate "user" file.
		saveProperty(key, value, "sytevo");
	}

	/**
	 * 缓存键值对到sp中
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @param name
	 *            配置文件名
	 */
	public void saveProperty(String key, String value, String name) {
		SharedPreferences sharedPreferences = getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 读取缓存的键值对
	 * 
	 * @param key
	 *            键
	 * @return 值
	 */
	public String getProperty(String key) {
		return getProperty(key, "sytevo");
	}

	/**
	 * 读取缓存的键值对
	 * 
	 * @param key
	 *            键
	 * @param name
	 *            配置文件名
	 * @return 值
	 */
	public String getProperty(String key, String name) {

		SharedPreferences sharedPreferences = getSharedPreferences(name,
				Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(key, "");
		// A missing key, an empty string and the literal text "null" all come back as "", so
		// callers only need an emptiness test.
		if (value == null || value.equals("") || value.equals("null")) {
			value = "";
		}
		return value;
	}

	/**
	 * 获得登录用户的token
	 * 
	 * @return
	 */
	public String getLoginToken() {
		// The token from the "user" preferences, trimmed and URL-encoded, ready for hwToken query
		// slots. It is "" when no token is stored.
		String token = getProperty("user.hwToken", "user");
		return URLEncoder.encode(token.trim());
	}

	/**
	 * 获得登录用户的token
	 * 
	 * @return
	 */
	public String getRawLoginToken() {
		String token = getProperty("user.hwToken", "user");
		return token.trim();
	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	public String getPhone() {
		// saveLoginInfo stores "" + getPhone(), so a null phone is written as "null" and read back
		// here as "".
		return getProperty("user.phone", "user").trim();
	}

	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(UserBean userBean) {
		// The full bean goes to the private file for getUserInfo. The selected fields go to
		// preferences so that isLogin and token lookups need no deserialization.
		saveObject(userBean, USER_FILE_NAME);
		SharedPreferences sharedPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// isLogin only checks that this flag is non-empty.
		editor.putString("islogin", "1");
		editor.putString("user.id", "" + userBean.getId());
		editor.putString("user.hwToken", userBean.getHwToken());
		editor.putString("user.user_name", userBean.getUser_name());
		editor.putString("user.phone", "" + userBean.getPhone());

		editor.commit();
	}

	/**
	 * 获取登录用户信息
	 */
	public UserBean getUserInfo() {
		// Null when the file is missing or could not be deserialized.
		return (UserBean) readObject(USER_FILE_NAME);
	}

	/**
	 * 登出登录用户
	 */
	public void logout() {
		try {
			// Removing the file makes getUserInfo return null from now on.
			deleteFile(USER_FILE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Removing islogin and user.hwToken is what makes isLogin return false afterwards.
		editor.remove("islogin");
		editor.remove("user.id");
		editor.remove("user.hwToken");
		editor.remove("user.user_name");
		editor.remove("user.phone");
		editor.remove("user.pwd");
		editor.remove(SytevoApplication.LOGIN_NAME);
		editor.remove(SytevoApplication.LOGIN_PASSWD);
		editor.commit();
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		String islogin = getProperty("islogin", "user");
		// Both conditions must hold. Example: the flag is "1" but no token is stored, so
		// getLoginToken gives "" and the result is false.
		if (StringUtil.isEmpty(islogin) || StringUtil.isEmpty(getLoginToken())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取版本号信息
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public String getVersionInfo() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = info.versionName;
			int versionCode = info.versionCode;
			// Example: versionName "1.2" and versionCode 5 give "1.2--5", then "--installTime:"
			// plus the install day as yyyy-MM-dd on GINGERBREAD and later. A missing package
			// returns "".
			String version = versionName + "--" + versionCode;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// android 2.3 以下版本无此属性
				try {
					Date d = new Date(info.firstInstallTime);
					String first = new SimpleDateFormat("yyyy-MM-dd")
							.format(d);
					version += "--installTime" + ":" + first;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return version;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 支付之前的Activity
	 * 
	 * @return
	 */
	public Class<?> getBeforePayClazz() {
		return beforePayClazz == null ? HomeActivity.class
				: beforePayClazz;
	}

	/**
	 * 设置支付之前的Activity
	 */
	public void setBeforePayClazz(Class<?> beforePayClazz) {
		this.beforePayClazz = beforePayClazz;
	}

	public String getVersion() {
		// The fixed prefix is kept even on failure; success appends " V" and versionName.
		String str = "香港自由行";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			str = str + " V" + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getVersionCode() {
		// versionCode as a decimal string, or "" if reading the package fails.
		String str = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int version = info.versionCode;
			str = str + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public String getSytevoChannel() {
		String channel = "";
		try {
			// Joins as UMENG_CHANNEL + "_" + SYTEVO_CHANNEL, so "a" and "b" give "a_b". A missing
			// key appears as "null" in its half through string concatenation.
			// NameNotFoundException returns "".
			channel = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("SYTEVO_CHANNEL");
			String umengChannel= getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
			channel = umengChannel + "_" + channel;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}

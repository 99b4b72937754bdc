/*
 * Works out where the face-recognition files live and checks that they exist. It also holds the
 * login token and current user. Each config file has two locations: a source folder on shared
 * storage and a copy under the app's cache directory. The token and the user are cached in memory
 * and backed by the default SPStaticUtils store. Reads load them lazily, and logout clears both
 * the memory and storage copies.
 */
package com.zenrorio.bank.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.zenrorio.bank.BApplication;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.base.BaseManagerInterface;
import com.zenrorio.bank.manager.listener.OnLoadListener;

import java.io.File;

/**
 * 文件缓存管理类
 */
public class StorageManager implements BaseManagerInterface, OnLoadListener {

	/**
	 * Log标记
	 */
	static public final String TAG = "com.zenrorio.bank.manager.StorageManager";

	/**
	 * 授权文件
	 */
	final static public String FACE_FILE_LICENSE = "license/xs_license.txt";
	/**
	 * Relative paths, resolved against either the shared-storage source folder or the cache
	 * directory.
	 */
	final static public String FACE_FILE_AUTH = "config/xs_auth.json";
	final static public String FACE_FILE_SDK = "config/xs_sdk.json";
	final static public String FACE_FILE_DEVICE = "config/xs_device.json";

	/**
	 * 人脸识别文件
	 */
	final static public String FACE_CONFIG_FILE = "config/face_config.txt";

	/**
	 * 单例
	 */
	static private StorageManager instance;

	/**
	 * 获取单例对象
	 * 
	 * @return StorageManager
	 */
	static public StorageManager getInstance() {
		// Created lazily, and the constructor's preference setup runs at that moment.
		if (instance == null) instance = new StorageManager();
		return instance;
	}

	private StorageManager() {
		// Replaces the process-wide default preference file; if this runs after AppManager.onLoad,
		// its "razor" file wins over "bank".
		SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance("razor"));
	}

	/**
	 * Empty, because all setup happens in the constructor on first getInstance.
	 */
	public void onLoad() {

	}

	/**
	 * True when shared storage is mounted, or when it is built in and cannot be removed.
	 */
	private boolean isExternalStorageEnable() {
		// 判断 外部缓存 是否可用
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!Environment.isExternalStorageRemovable();
	}

	/**
	 * 获取崩溃日志目录，不存在时创建
	 * 
	 * @return 缓存目录下的 crash 目录
	 */
	File getCrashCacheDir() {
		Context context = BApplication.getInstance();
		File crashDir;
		if (isExternalStorageEnable()) 
			crashDir = new File(context.getExternalCacheDir(), "crash");
		else
			crashDir = new File(context.getCacheDir(), "crash");
		// Only the crash directory is created on demand; the other paths here are returned without
		// creating them.
		if (!crashDir.exists()) crashDir.mkdirs();
		return crashDir;
	}

	File getFaceCacheDir() {
		Context context = BApplication.getInstance();
		if (isExternalStorageEnable())
			return new File(context.getExternalCacheDir().getPath());
		else
			return new File(context.getCacheDir().getPath());
	}

	public File getFaceLogDir() {
		return new File(getFaceCacheDir(), "face_rec_log");
	}

	public File getRecSceneParamsFile() {
		File cacheDir = getFaceCacheDir();
		File file = new File(cacheDir, FACE_CONFIG_FILE);
		return file;
	}

	/**
	 * 获取APK保存路径
	 */
	public File getApkCacheDir() {
		Context context = BApplication.getInstance();
		if (isExternalStorageEnable())
			return new File(context.getExternalCacheDir().getPath(), "app");
		else
			return new File(context.getCacheDir().getPath(), "app");
	}

	/**
	 * Tries the named folder under the external storage root first. When that was not chosen or
	 * does not exist, it builds the same folder under the parent of the data directory plus
	 * "storage/emulated/0", which is "/storage/emulated/0/..." for a data directory of "/data".
	 */
	private File getFaceSourceDir() {
		File faceSourceDir = null;
		if (isExternalStorageEnable())
			faceSourceDir = new File(Environment.getExternalStorageDirectory().getPath(), "com.xinshi.android.face.demo");
		if (!isFileExists(faceSourceDir)) {
			File dir = Environment.getDataDirectory().getParentFile();
			dir = new File(dir, "storage/emulated/0");
			faceSourceDir = new File(dir, "com.xinshi.android.face.demo");
		}
		return faceSourceDir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param file 文件
	 * @return 文件是否存在
	 */
	public boolean isFileExists(File file) {
		return FileUtils.isFileExists(file);
	}

	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceSourceLicenseFile() {
		// Each getX/isXExists pair below resolves one config name against one of the two roots;
		// the "Source" variants use the shared-storage folder and the others use the cache
		// directory.
		File faceSource = getFaceSourceDir();
		File file = new File(faceSource, FACE_FILE_LICENSE);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceSourceLicenseExists() {
		File file = getFaceSourceLicenseFile();
		return isFileExists(file);
	}

	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceLicenseFile() {
		File faceSource = getFaceCacheDir();
		File file = new File(faceSource, FACE_FILE_LICENSE);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceLicenseExists() {
		File file = getFaceLicenseFile();
		return isFileExists(file);
	}

	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceSourceAuthFile() {
		File faceSource = getFaceSourceDir();
		File file = new File(faceSource, FACE_FILE_AUTH);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceSourceAuthExists() {
		File file = getFaceSourceAuthFile();
		return isFileExists(file);
	}

	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceAuthFile() {
		File faceSource = getFaceCacheDir();
		File file = new File(faceSource, FACE_FILE_AUTH);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceAuthExists() {
		File file = getFaceAuthFile();
		return isFileExists(file);
	}

	
	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceSourceSdkFile() {
		File faceSource = getFaceSourceDir();
		File file = new File(faceSource, FACE_FILE_SDK);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceSourceSdkExists() {
		File file = getFaceSourceSdkFile();
		return isFileExists(file);
	}

	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceSdkFile() {
		File faceSource = getFaceCacheDir();
		File file = new File(faceSource, FACE_FILE_SDK);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceSdkExists() {
		File file = getFaceSdkFile();
		return isFileExists(file);
	}

	
	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceSourceDeviceFile() {
		File faceSource = getFaceSourceDir();
		File file = new File(faceSource, FACE_FILE_DEVICE);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceSourceDeviceExists() {
		File file = getFaceSourceDeviceFile();
		return isFileExists(file);
	}

	/**
	 * 获取人脸授权文件所在的路径
	 *
	 * @return File
	 */
	public File getFaceDeviceFile() {
		File faceSource = getFaceCacheDir();
		File file = new File(faceSource, FACE_FILE_DEVICE);
		return file;
	}

	/**
	 * 是否存在【人脸授权】授权文件
	 * 
	 * @return 是否存在【人脸授权】授权文件
	 */
	public boolean isFaceDeviceExists() {
		File file = getFaceDeviceFile();
		return isFileExists(file);
	}


	/**
	 * All four source files must exist; the check stops at the first missing one.
	 */
	public boolean isFaceSourceFileExist() {
		return isFaceSourceLicenseExists() && isFaceSourceAuthExists()
				&& isFaceSourceSdkExists() && isFaceSourceDeviceExists();
	}

	/**
	 * The same four-file check, applied to the copies in the cache directory.
	 */
	public boolean isFaceFileExist() {
		return isFaceLicenseExists() && isFaceAuthExists()
				&& isFaceSdkExists() && isFaceDeviceExists();
	}

	/**
	 * In-memory copy of the login token, filled on save or on the first read.
	 */
	private String token;

	/**
	 * 提交login_token
	 */
	public void saveLoginToken(String token) {
		this.token = token;
		SPStaticUtils.put("login_token", token);
	}

	/**
	 * 读取login_token
	 */
	public String readLoginToken() {
		// An empty cached value triggers a storage read, so an empty saved token is looked up
		// again on every call.
		if (TextUtils.isEmpty(token))
			token = SPStaticUtils.getString("login_token");
		return token;
	}

	/**
	 * 清除login_token
	 */
	public void clearLoginToken() {
		// Clearing the memory copy as well keeps readLoginToken from returning a stale token.
		token = null;
		SPStaticUtils.remove("login_token");
	}


	private UserBean userBean;

	/**
	 * 提交用户信息
	 */
	public void saveUser(UserBean user) {
		userBean = user;
		// Stored as JSON under the key "UserBean", the simple class name.
		String value = GsonUtils.toJson(userBean);
		SPStaticUtils.put(UserBean.class.getSimpleName(), value);
	}

	/**
	 * 读取用户信息
	 */
	public UserBean readUser() {
		// Read and parsed only while nothing is cached; later calls return the same object.
		if (userBean == null) {
			String value = SPStaticUtils.getString(UserBean.class.getSimpleName());
			userBean = GsonUtils.fromJson(value, UserBean.class);
		}
		return userBean;
	}

	/**
	 * 清除用户信息
	 */
	public void clearUser() {
		userBean = null;
		SPStaticUtils.remove(UserBean.class.getSimpleName());
	}

	/**
	 * Login state depends only on a non-empty token; the stored user is not checked.
	 */
	public boolean isUserLogin() {
		return !TextUtils.isEmpty(readLoginToken());
	}

	/**
	 * Clears both the token and the user, in memory and in storage; ActivityManager calls this
	 * when a response has status 10005.
	 */
	public void logout() {
		clearLoginToken();
		clearUser();
	}

}

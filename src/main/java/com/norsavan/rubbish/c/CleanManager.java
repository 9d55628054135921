/*
 * Scans external storage for per-package cache folders, APK files and junk-named files, samples
 * the private memory of running processes, and later kills those processes and deletes the
 * recorded files. Each public scan or clean call starts its own thread and reports progress
 * through a callback interface. Results live in four lists and a package-name list kept on the
 * instance, so cleanAll deletes only what earlier scans recorded and kills only packages that
 * cleanMemory recorded. A volatile cancelled flag, set by cancel(), makes loops return early. Size
 * getters sum a list and convert bytes to megabytes.
 */
package com.norsavan.rubbish.c;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.norsavan.rubbish.SecondAct;
import com.norsavan.rubbish.bean.FileBean;
import com.norsavan.rubbish.utils.FileHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 清理工具类
 */
public class CleanManager {
	// 存meomory数据集合
	private ArrayList<Float> memorySamples;// 内存使用率
	// apk文件数据集合
	private ArrayList<FileBean> apkEntries;
	// cache文件数据集合
	private ArrayList<FileBean> cacheEntries;
	// app缓存数据集合
	private ArrayList<FileBean> appEntries;
	/**
	 * 停止标签（volatile：工作线程立即可见）
	 */
	private volatile boolean cancelled = false;
	/**
	 * 缓存总大小
	 */
	private long totalBytes = 0L;

	// 运行中的包名
	private ArrayList<String> packages = new ArrayList<>();

	/**
	 * Created lazily by getInstance and set back to null by reset.
	 */
	private static CleanManager instance = null;

	public CleanManager() {
		initLists();
	}

	/**
	 * 实例化
	 * 
	 * @return 单例
	 */
	public static CleanManager getInstance() {
		// Locking on the class object makes concurrent first calls build only one instance.
		synchronized (CleanManager.class) {
			if (instance == null) {
				instance = new CleanManager();
			}
		}
		return instance;
	}

	/**
	 * Gives every list an empty instance; scans later clear and refill these lists, while reset
	 * sets them to null.
	 */
	private void initLists() {
		memorySamples = new ArrayList<>();
		cacheEntries = new ArrayList<>();
		apkEntries = new ArrayList<>();
		appEntries = new ArrayList<>();
	}

	public interface MemoryCallback {
		/*
		  扫描结束后调用
		 */
		void onStart();

		/*
		  当前清除进程使用内存数据
		 */
		void onProcessMemory(float memoryUsed);
	}

	/**
	 * 清理内存
	 *
	 * @param callback
	 *            回调接口
	 */
	public void cleanMemory(final MemoryCallback callback) {
		// Callbacks are invoked on this worker thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sampling runs first, so onStart is reported only after every onProcessMemory
				// call.
				scanRunningProcesses(callback);
				if (callback != null)
					callback.onStart();
			}
		}).start();
	}

	/**
	 * 扫描SDCard根目录下名称包含com.的文件夹
	 *
	 * @return 包信息
	 */
	private ArrayList<FileBean> scanSdcardPackages() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		return scanDirectoryForPackages(root, "com.");
	}

	/**
	 * 扫描指定文件夹下名称包含指定字符串的文件夹
	 *
	 * @param root
	 *            文件夹路径
	 * @param prefix
	 *            缀
	 * @return 包信息
	 */
	private ArrayList<FileBean> scanDirectoryForPackages(String root, String prefix) {
		ArrayList<FileBean> packages = new ArrayList<>();
		// listFiles returns null when the path is not a readable directory, which gives an empty
		// result.
		File[] files = new File(root).listFiles();
		if (files == null)
			return packages;
		for (File file : files) {
			if (cancelled)
				return packages;
			// The match uses contains, so a folder named "my.com.x" is also taken.
			if (file.isDirectory() && file.getName().contains(prefix)) {
				FileBean c = new FileBean();
				c.setFileLength(file.length());
				c.setPath(FileUtil.resolvePath(file));
				c.setFile(file);
				packages.add(c);
			}
		}
		return packages;
	}

	/**
	 * 扫描Android/data文件夹
	 *
	 * @return 包信息
	 */
	private ArrayList<FileBean> scanAndroidDataPackages() {
		// Same scan as the root scan, but under Android/data.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
		return scanDirectoryForPackages(root, "com.");

	}

	public interface ScanCallback {
		/*
		  开始
		 */
		void onStart();

		/*
		  发现缓存文件
		 */
		void onFileFound(long filesize);

		/*
		  结束
		 */
		void onFinish();
	}

	/**
	 * 扫描缓存文件
	 *
	 * @param callback
	 *            回调接口
	 * @param waitMillis
	 *            延迟时间
	 */
	public void scanCacheDirs(final ScanCallback callback, final long waitMillis) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A zero delay skips the sleep; an interrupt during the sleep is printed and the
				// scan goes on.
				if (waitMillis != 0) {
					try {
						Thread.sleep(waitMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (callback != null)
					callback.onStart();
				// When cleaning is disabled, only onStart and onFinish are reported.
				if (AppConfig.cleanEnabled) {
					ArrayList<FileBean> _packages1 = scanAndroidDataPackages();
					ArrayList<FileBean> _packages2 = scanSdcardPackages();

					ArrayList<FileBean> _packages = new ArrayList<>();
					_packages.addAll(_packages1);
					_packages.addAll(_packages2);

					// Clearing keeps repeated scans from adding up; after reset the list is null
					// and is created again here.
					if (cacheEntries == null) {
						cacheEntries = new ArrayList<>();
					} else {
						cacheEntries.clear();
					}
					for (FileBean c : _packages) {
						// Packages whose path contains this string are never searched for a cache
						// folder.
						if (c.getPath().contains("com.dalvino")){
							continue;
						}
						// Only direct children are checked, so a cache folder nested deeper is not
						// found.
						File[] files = c.getFile().listFiles();
						if (files != null) {
							for (File file : files) {
								// This break leaves only the current package's loop; the outer
								// loop still visits the rest, and onFinish still fires.
								if (cancelled)
									break;
								// The package's cache directory is recorded, with the size of all it
								// holds.
								if (file.getName().equals("cache")) {
									FileBean cache = new FileBean();
									cache.setFileLength(FileHelper.getFileSize(file));
									cache.setPath(FileUtil.resolvePath(file));
									cache.setFile(file);
									cacheEntries.add(cache);
									if (callback != null)
										callback.onFileFound(cache.getFileLength());
									try {
										// The short pause spaces out onFileFound callbacks.
										Thread.sleep(30);
									} catch (InterruptedException e) {
									}
								}
							}
						}
					}
				}
				if (callback != null)
					callback.onFinish();
			}
		}).start();

	}

	/**
	 * Chooses which recursive walk scanByType runs and which list it fills.
	 */
	public enum JunkType {
		// 包缓存文件
		apk,
		// app缓存
		app
	}

	/**
	 * 扫描设备
	 *
	 * @param callback
	 *            回调接口
	 * @param type
	 *            类型
	 * @param waitMillis
	 * 					延迟时间
	 */
	public void scanByType(final ScanCallback callback, final JunkType type, final long waitMillis) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (waitMillis != 0) {
					try {
						Thread.sleep(waitMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					callback.onStart();
				}
				// Walks all of external storage recursively. Each scan starts its list afresh.
				if (AppConfig.cleanEnabled) {
					File dir = Environment.getExternalStorageDirectory();
					switch (type) {
					case apk:
						if (apkEntries == null) {
							apkEntries = new ArrayList<>();
						} else {
							apkEntries.clear();
						}
						// Fills apkEntries with every file whose name ends in .apk, in any case.
						collectApkFiles(dir, apkEntries, callback);
						break;
					case app:
						if (appEntries == null) {
							appEntries = new ArrayList<>();
						} else {
							appEntries.clear();
						}
						// Fills appEntries with files that have junk-like names.
						collectCacheFiles(dir, appEntries, callback);
						break;
					default:
						break;

					}
				}
				// onFinish is reported even after a cancel or when cleaning is disabled.
				if (callback != null) {
					callback.onFinish();
				}
			}
		}).start();
	}

	public interface CleanCallback {
		/*
		  开始
		 */
		void onStart();

		/*
		  内存使用率
		 */
		void onMemoryUsage(float memoryUsage);

		/*
		  文件已删除
		 */
		void onFileDeleted(long fileSize);

		/*
		  结束
		 */
		void onFinish();
	}

	/**
	 * 清理内存及已扫描的文件
	 *
	 * @param callback
	 *            回调接口
	 * @param waitMillis
	 * 					延迟时间
	 */
	public void cleanAll(final CleanCallback callback, final long waitMillis) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitMillis > 0) {
					try {
						Thread.sleep(waitMillis);
					} catch (InterruptedException e) {
					}
				}
				if (callback != null)
					callback.onStart();
				// Kills the packages recorded by the last cleanMemory; without one, the list is
				// empty and nothing is killed.
				killBackgroundProcesses();
				try {
					// Replays the samples from the last memory scan as onMemoryUsage calls; a
					// cancel here returns before any file is deleted and before onFinish.
					if (memorySamples != null) {
						for (Float f : memorySamples) {
							Log.d("TaskUtils","f.floatValue():--------"+f.floatValue());
							if (cancelled)
								return;
							if (callback != null){
								callback.onMemoryUsage(f.floatValue());
							}
							try {
								// Pauses between 0 and 199 ms before the next sample is reported.
								Thread.sleep(new Random().nextInt(200));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Deletion order is cache, APK, app. A file already deleted through an earlier
				// list fails exists() and is not reported twice.
				deleteFiles(cacheEntries, callback);
				deleteFiles(apkEntries, callback);
				deleteFiles(appEntries, callback);
				if (callback != null)
					callback.onFinish();
			}
		}).start();
	}

	/**
	 * A directory is deleted with its content; only what was deleted is reported. Entries stay in
	 * the list, but exists() skips them on the next call. An exception stops the rest of the list.
	 */
	public void deleteFiles(List<FileBean> entries, CleanCallback callback) {
		// A null list does nothing.
		if (entries != null) {
			try {
				for (FileBean e : entries) {
					File file = e.getFile();
					if (file.exists()) {
						// The cancelled flag is checked only for files that still exist.
						if (cancelled)
							return;

						// A failed deletion is skipped and not reported.
						if (!FileHelper.deleteFile(file))
							continue;
						if (callback != null)
							callback.onFileDeleted(e.getFileLength());
						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
							
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Depth-first walk that pauses 10 ms per directory; any non-directory is tested by its
	 * extension.
	 */
	private void collectApkFiles(File root, List<FileBean> apks,
			final ScanCallback callback) {
		if (root.isDirectory()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			File[] files = root.listFiles();
			if (files != null) {
				for (File file : files) {
					if (cancelled)
						return;
					collectApkFiles(file, apks, callback);
				}
			}
		} else {
			// For example "Game.APK" matches, because the suffix test ignores case.
			if (FileUtil.isApkFile(root)) {
				FileBean c = new FileBean();
				c.setFileLength(root.length());
				c.setPath(FileUtil.resolvePath(root));
				c.setFile(root);
				apks.add(c);
				if (callback != null)
					callback.onFileFound(c.getFileLength());
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * The parameter hides the field of the same name; entries go into whichever list the caller
	 * passes.
	 */
	private void collectCacheFiles(File root, List<FileBean> cacheEntries, final ScanCallback callback) {
		if (root.isDirectory()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			File[] files = root.listFiles();
			if (files != null) {
				for (File file : files) {
					if (cancelled)
						return;
					collectCacheFiles(file, cacheEntries, callback);
				}
			}
		} else {
			String nm = root.getName();
			// Takes only files named exactly cache, tmp, temp, log or thumbs whose full path has
			// no "com."; /sdcard/Download/log is taken, /sdcard/Android/data/com.x/files/log is
			// not.
			if (!root.getPath().contains("com.")
					&& (nm.equals("cache") || nm.equals("tmp")
					|| nm.equals("temp") || nm.equals("log") || nm
					.equals("thumbs"))) {
				FileBean c = new FileBean();
				c.setFileLength(root.length());
				c.setPath(FileUtil.resolvePath(root));
				c.setFile(root);
				cacheEntries.add(c);
				if (callback != null)
					callback.onFileFound(c.getFileLength());
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * 扫描当前运行进程数据
	 *
	 * @param callback
	 *            回调接口
	 */
	@SuppressWarnings("deprecation")
	private void scanRunningProcesses(MemoryCallback callback) {
		// 清空原有数据
		if (memorySamples == null) {
			memorySamples = new ArrayList<>();
		} else {
			memorySamples.clear();
		}
		// Rebuilt on each scan, so killBackgroundProcesses acts only on the latest set of
		// processes.
		packages.clear();
		ActivityManager am = (ActivityManager) SecondAct.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The platform may return null here, which leaves both lists empty.
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo proc : procInfos) {
				if (proc != null && proc.processName != null
						&& proc.processName.length() > 0) {
					if (cancelled)
						return;
					final String processName = proc.processName;
					// A fixed set of process names and one prefix are neither sampled nor recorded
					// for killing.
					if (!"system".equals(processName)
							&& !"android.process.media".equals(processName)
							&& !"android.process.acore".equals(processName)
							&& !"com.android.phone".equals(processName)
							&& !"com.norsavan".equals(processName)
							&& !"com.tongji.cleaning".equals(processName)
							&& !processName.startsWith("com.lefter")) {

						try {
							// The name is recorded before the memory query, so the process stays a
							// kill candidate even if that query throws.
							packages.add(processName);
							Debug.MemoryInfo[] memos = am.getProcessMemoryInfo(new int[] { proc.pid });
							// The platform reports this figure in kB, so dividing by 1024 gives
							// MB; for example, 51200 kB becomes 50.0.
							float used = memos[0].getTotalPrivateDirty() / 1024f;
							if (memos[0] != null) {
								memorySamples.add(used);
								if (callback != null) {
									callback.onProcessMemory(used);
								}
								Thread.sleep(20);
							}
						} catch (InterruptedException e1) {
						} catch (Exception e2) {
						}
					}
				}
			}
		}
	}

	/**
	 * 停止后台服务线程
	 */
	private void killBackgroundProcesses() {
		ActivityManager am = (ActivityManager) SecondAct.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Nothing is killed before a memory scan has recorded packages.
		if (packages == null || packages.size() <= 0)
			return;

		for (int i = 0; i < packages.size(); i++) {
			if (cancelled)
				return;
			boolean isUserApp = true;
			String packageName = packages.get(i);
			if (packageName == null)
				continue;

			try {
				// Packages flagged as system or updated-system are kept. A name that the package
				// manager cannot resolve throws, and that name is skipped.
				PackageInfo pkgInfo = SecondAct.getInstance().getPackageManager().getPackageInfo(packageName, 0);
				final ApplicationInfo appInfo = pkgInfo.applicationInfo;
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					isUserApp = false;
				} else if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isUserApp = false;
				}
			} catch (Exception e) {
				continue;
			}

			// A second exclusion list; only user apps outside it are killed.
			if (!"com.norsavan".equals(packageName)
					&& !"com.hiveview.tv".equals(packageName)
					&& !"com.hiveview.appstore".equals(packageName)
					&& !"com.yijianjiasu".equals(packageName)
					&& !"system".equals(packageName)
					&& !"android.process.media".equals(packageName)
					&& !packageName.contains("com.dalsaria.tvlauncher")
					&& isUserApp) {
				Log.d("TaskUtils","packageName---"+packageName);

				// Requires the KILL_BACKGROUND_PROCESSES permission.
				am.killBackgroundProcesses(packageName);
			}
		}
	}

	/**
	 * Drops every list and the shared instance, so the next getInstance builds a new manager. This
	 * object's lists stay null, which the getters and scans both handle.
	 */
	public void reset() {
		if (memorySamples != null) {
			memorySamples.clear();
			memorySamples = null;
		}
		if (cacheEntries != null) {
			cacheEntries.clear();
			cacheEntries = null;
		}
		if (appEntries != null) {
			appEntries.clear();
			appEntries = null;
		}
		if (apkEntries != null) {
			apkEntries.clear();
			apkEntries = null;
		}
		instance = null;
	}

	/**
	 * Loops return at their next check of the flag.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * 缓存数据
	 *
	 * @return 缓存大小
	 */
	public float getCacheSize() {
		// Each size getter sums its own list into totalBytes, from zero.
		totalBytes = 0L;
		// Sums the byte lengths and returns megabytes through formatSize.
		if (cacheEntries != null) {
			for (int i = 0; i < CleanManager.getInstance().cacheEntries.size(); i++) {
				totalBytes += CleanManager.getInstance().cacheEntries.get(i).getFileLength();
			}
		}
		// formatSize gives a string, which is parsed back to a float here.
		return Float.valueOf(formatSize(totalBytes));
	}

	/**
	 * Apk 文件
	 *
	 * @return Apk 文件大小
	 */
	public float getApkSize() {
		totalBytes = 0L;
		if (apkEntries != null) {
			for (int i = 0; i < CleanManager.getInstance().apkEntries.size(); i++) {
				totalBytes += CleanManager.getInstance().apkEntries.get(i).getFileLength();
			}
		}
		return Float.valueOf(formatSize(totalBytes));

	}

	/**
	 * App数据
	 *
	 * @return App 缓存大小
	 */
	public float getAppSize() {
		totalBytes = 0L;
		if (appEntries != null) {
			for (int i = 0; i < CleanManager.getInstance().appEntries.size(); i++) {
				totalBytes += CleanManager.getInstance().appEntries.get(i).getFileLength();
			}
		}
		return Float.valueOf(formatSize(totalBytes));
	}

	/**
	 * 获取内存大小
	 *
	 * @return 内存大小
	 */
	public float getMemoryUsed() {
		// Sum of the sampled per-process memory, in MB.
		float used = 0F;
		if (memorySamples != null) {
			for (int i = 0; i < memorySamples.size(); i++) {
				used += memorySamples.get(i);
			}
		}
		return used;
	}

	/**
	 * 格式化
	 *
	 * @param size
	 *            文件大小
	 * @return 文件大小转化后文件
	 */
	private String formatSize(long size) {
		BigDecimal b1, b2;
		// Divides by 1048576 to two decimals, rounding up; 1572864 bytes gives 1.5, and 1 byte
		// gives 0.01.
		b1 = new BigDecimal(size);
		b2 = new BigDecimal(1024 * 1024);
		BigDecimal result = b1.divide(b2, 2, BigDecimal.ROUND_UP);
		return "" + result.floatValue();
	}
}

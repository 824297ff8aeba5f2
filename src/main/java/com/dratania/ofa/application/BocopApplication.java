/*
 * Application subclass that, on creation, registers a logger, initializes shared-preference
 * storage and the image loader, then installs a process-wide uncaught-exception handler. The
 * handler builds a CrachInfo and hands it to the shared default clog manager, which writes it to
 * files; the broadcast dispatcher registered here also sends it out. It then logs the message and
 * stack. Finally it passes the crash either to the handler that was installed before, or to a
 * listener set through setOnCrashedListener. exitApp broadcasts FINISH_ALL_ACTIVITY and then ends
 * the process, and onTerminate removes the logger that onCreate added.
 */
package com.dratania.ofa.application;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dratania.ofa.clog.core.BocopClogManager;
import com.dratania.ofa.clog.core.BocopClogManagerFactory;
import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.impl.BClog2ToolBroadcastDispatcher;
import com.dratania.ofa.clog.core.utils.BUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dratania.ofa.log.ILogger;
import com.dratania.ofa.log.Logger;
import com.dratania.ofa.log.PrintToLogCatLogger;
import com.dratania.ofa.utils.EventEmitter;
import com.dratania.ofa.utils.SharedPreferenceUtil;

/**
 * BocopApplication
 */
public class BocopApplication extends Application {
	public static final String FINISH_ALL_ACTIVITY = "finish_all_activity";
	public static final String TAG = BocopApplication.class.getSimpleName();
	/**
	 * Handler present before this class replaced it; crashes are passed to it when no listener is
	 * set.
	 */
	private Thread.UncaughtExceptionHandler mDefaultUncaughtHandler;
	private ILogger mLogger;
	/**
	 * Set at most once and read inside the crash handler, so whether the listener or the previous
	 * handler takes a crash is decided at crash time.
	 */
	private OnCrashedListener mOnCrashedListener;
	protected EventEmitter eventEmitter = new EventEmitter();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// getLogger builds a new instance on each call, so this one is kept and onTerminate can
		// remove exactly the logger added here.
		mLogger = getLogger();
		Logger.addLogger(mLogger);
		// 初始化本地存储框架
		SharedPreferenceUtil.init(this);
		initImageLoader();
		initCrashHandler();
	}

	/**
	 * 初始化崩溃日志捕获框架
	 */
	protected void initCrashHandler() {
		// Must be read before setDefaultUncaughtExceptionHandler below; read afterwards it would
		// be this class's own handler, and the fallback call would re-enter itself.
		mDefaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 创建日志收集器，使用默认Manager
		final BocopClogManager manager = BocopClogManagerFactory
				.getDefaultAppCLogManager(this);
		// 注册测试使用调度器
		manager.registerDispatcher(new BClog2ToolBroadcastDispatcher(this));
		// 注入自定义出错逻辑
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// 创建出错详细信息
				CrachInfo crachInfo = BUtils
						.buildCrachInfo(BocopApplication.this, thread, ex);
				// A dispatch failure is only printed, so the logcat output and the handoff below
				// still run.
				try {
					// 日志存储
					manager.dispatch(crachInfo);
				} catch (ClogDispatchException e) {
					e.printStackTrace();
				}

				Log.e(TAG, crachInfo.getMessage());
				Log.e(TAG, crachInfo.getStack());

				// With no listener the crash goes to the previous handler. With a listener, the
				// process exits only when the listener returns true.
				if (mOnCrashedListener == null) {
					mDefaultUncaughtHandler.uncaughtException(thread, ex);
				} else {
					try {
						if (mOnCrashedListener.uncaughtException(thread, ex,
								crachInfo, manager)) {
							exitApp();
						}
					} catch (Exception e2) {
						// If the listener throws, the exception is printed, and neither exitApp
						// nor the previous handler runs.
						e2.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 初始化图片加载器
	 */
	protected void initImageLoader() {
		// Three worker threads below normal priority, a 1.5 MB weak-reference memory cache, one
		// cached size per image, and disk cache files named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000) // 1.5 Mb
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new WeakMemoryCache()).build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * 设置崩溃时的处理事件，该方法只能执行一次，重复设置或传入null将抛出异常
	 * 
	 * @param listener
	 */
	protected void setOnCrashedListener(final OnCrashedListener listener) {
		// Checked before the null test, so a second call fails with IllegalStateException even
		// when the argument is null.
		if (mOnCrashedListener != null) {
			throw new IllegalStateException("OnCrashedListener already exists");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener con not be null");
		}
		mOnCrashedListener = listener;
	}

	/**
	 * 程序退出：关闭所有Activity并结束进程
	 */
	public void exitApp() {
		// The broadcast goes out first so that receivers of FINISH_ALL_ACTIVITY are asked to close
		// before the process is killed.
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 获取全局事件处理器
	 * 
	 * @return
	 */
	public EventEmitter getEventEmitter() {
		return this.eventEmitter;
	}

	/**
	 * 发送广播，关闭所有Activity
	 */
	public void finishAllActivity() {
		Intent intent = new Intent();
		intent.setAction(FINISH_ALL_ACTIVITY);
		sendBroadcast(intent);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.removeLogger(mLogger);
	}

	/**
	 * Override point for the logger that onCreate registers; each call returns a new
	 * PrintToLogCatLogger.
	 */
	public ILogger getLogger() {
		return new PrintToLogCatLogger();
	}

	/**
	 * 崩溃监听
	 */
	public interface OnCrashedListener {

		/**
		 * 崩溃异常处理回调逻辑 回调时机：{@link Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)}
		 * 
		 * @param thread
		 * @param ex
		 * @param crachinfo
		 *            崩溃日志
		 * @param clogManager
		 *            全局崩溃日志收集管理器
		 * @return true 表明程序将调用 {@link BocopApplication#exitApp()} 退出
		 */
		public boolean uncaughtException(Thread thread, Throwable ex,
				CrachInfo crachinfo, BocopClogManager clogManager);
	}
}

/*
 * Base activity that fixes the order of setup steps and gathers shared helpers for its subclasses.
 * onCreate makes this activity the listener of its own DefaultModeManager, creates the loading
 * dialog, then calls the ActivityWrapper hooks in a set order: getIntentData, setLayout, init,
 * setEventListener, loadData, setData. The ModeManager methods forward to that manager, and every
 * mode change it reports either shows or hides the loading dialog. Other members wrap Toasts,
 * system services and the soft keyboard, and setContentView(view, flag) joins a title bar to the
 * content through TitleHelper.
 */
package com.dratania.ofa.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dratania.ofa.application.BocopApplication;
import com.dratania.ofa.ui.LoadingDialog;
import com.dratania.ofa.ui.TitlebarView;

/**
 * setLayout and init are left abstract, while the other four hooks have empty bodies below, so a
 * subclass overrides only what it needs.
 */
public abstract class BocopActivity
        extends FragmentActivity
		implements ActivityWrapper, ModeManager, DefaultModeManager.OnModeChangeListener {
	
	/** 线性布局*/
	public static final int FLAG_TITLE_LINEARLAYOUT = 3;
	/** 相对布局*/
	public static final int FLAG_TITLE_RELATIVELAYOUT = 12;
	
	/**
	 * Built together with the instance, so the forwarding methods work from the first hook onward.
	 */
	private DefaultModeManager mModeManager = new DefaultModeManager();
    
    /** 标题栏*/
    private View mTitleBarView;
    /**
     * 对话框
     */
    private Dialog mLoadingDialog;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered before the hooks run, so a mode change made in init or loadData already
        // reaches onModeChange.
        mModeManager.setOnViewModeChangeListener(this);
        // Created before invokeTemplateMethod because the hooks may trigger showLoadingDialog or
        // onModeChange, both of which call this dialog directly. An override of
        // obtainLoadingDialog therefore has to return a dialog, since onDestroy also calls it.
        mLoadingDialog = obtainLoadingDialog();
		invokeTemplateMethod(savedInstanceState);
	}
	
	/**
	 * 模板方法
	 * @param savedInstanceState 保存的数据
	 */
	private void invokeTemplateMethod(Bundle savedInstanceState) {
		// Runs in this order on every onCreate, so views set up in setLayout already exist when
		// init runs, and intent data is available to all later hooks.
		getIntentData(savedInstanceState, getIntent());
		setLayout();
		init();
		setEventListener();
		// Called synchronously on the thread running onCreate, and setData follows at once. Moving
		// work off the main thread is left to the override.
		loadData();
		setData();
	}

	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 初始化获取数据
	 * @param savedInstanceState 保存的数据，在OnCreate函数中返回
	 * @param intent 传递进来的Intent
	 */
	@Override
	public void getIntentData(Bundle savedInstanceState, Intent intent) {
	}
	/**
	 * 设置事件
	 */
	@Override
	public void setEventListener() {
	}
	/**
	 * 设置数据
	 */
	@Override
	public void setData() {
	}
	/**
	 * 加载数据，一般放线程中进行，不与UI相干的内容
	 */
	@Override
	public void loadData() {
	}
	
	/**
	 * 获取Context，即本Activity
	 * @return
	 */
	public BocopActivity getContext() {
		return this;
	}
	
	/**
	 * Returns this activity rather than the manager, so chained calls keep going through these
	 * forwarders.
	 */
	@Override
	public ModeManager pushVisibleView(int flag, View... views) {
		mModeManager.pushVisibleView(flag, views);
		return this;
	}
	@Override
	public ModeManager pushInvisibleView(int flag, View... views) {
		mModeManager.pushInvisibleView(flag, views);
		return this;
	}
	@Override
	public ModeManager pushGoneView(int flag, View... views) {
		mModeManager.pushGoneView(flag, views);
		return this;
	}
	@Override
	public void changeModeByFlag(int flag) {
		mModeManager.changeModeByFlag(flag);
	}
	@Override
	public void changeModeByFlag(int flag, Object extra) {
		mModeManager.changeModeByFlag(flag, extra);
	}
	@Override
	public int getCurrentFlag() {
		return mModeManager.getCurrentFlag();
	}
	// ============================ 以下是简写方法,用于减少代码量===========================
	
	@Override
	public void onModeChange(int oldFlag, int flag, Object extra) {
		// 加载模式下显示加载对话框
		if(flag == -2147483647) {
			showLoadingDialog();
		}
		else {
			// Every other flag, including a move away from the loading mode, hides the dialog
			// again.
			dismissLoadingDialog();
		}
	}
	
	/**
	 * 显示短时间的Toast	
	 * @param text 显示的文字
	 */
	public void showShortToast(final String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
	/**
	 * 显示短时间的Toast
	 * @param resId 显示的文字的资源Id
	 */
	public void showShortToast(final int  resId) {
		showShortToast(getString(resId));
	}
	/**
	 * 显示长时间的Toast	
	 * @param text 显示的文字
	 */
	public void showLongToast(final String text) {
		showToast(text, Toast.LENGTH_LONG);
	}
	/**
	 * 显示长时间的Toast
	 * @param resId 显示的文字的资源Id
	 */
	public void showLongToast(final int resId) {
		showLongToast(getString(resId));
	}
	/**
	 * 显示Toast	
	 * @param text 显示的文字
	 * @param duration 显示的时间
	 */
	public void showToast(final String text, final int duration) {
		Toast.makeText(this, text, duration).show();
	}
	/**
	 * 显示Toast
	 * @param resId 显示的文字的资源Id
	 * @param duration 显示的时间
	 */
	public void showToast(final int resId, final int duration) {
		Toast.makeText(this, getString(resId), duration).show();
	}
	/**
	 * 获取Context的Application
	 * @return
	 */
	public BocopApplication getBocopApplication() {
		try {
			// Turns a wrong Application class into an IllegalStateException with a message,
			// instead of a bare ClassCastException.
			return (BocopApplication) getApplication();
		}
		catch(ClassCastException e) {
			throw new IllegalStateException("Please use BocopApplication !!");
		}
	}
	/**
	 * 显示对话框
	 */
	public void showLoadingDialog() {
		mLoadingDialog.show();
	}
	/**
	 * 隐藏对话框
	 */
	public void dismissLoadingDialog() {
		mLoadingDialog.dismiss();
	}
	/**
	 * 获取对话框
	 * @return
	 */
	public Dialog getLoadingDialog() {
		return mLoadingDialog;
	}
	@Override
	public final WindowManager getWindowManager() {
		// Marked final, so subclasses cannot change this lookup through getSystemService.
		return (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
	}
	
    public final InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    }
    
    public final ActivityManager getActivityManager() {
        return (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
    }
    
    public void hideSoftInputFromInputMethod(IBinder token) {
        // Flag 0 passes no extra hide options.
        getInputMethodManager().hideSoftInputFromInputMethod(token, 0);
    }
	
	/**
	 * 获取标题栏
	 * @return
	 */
	public View getTitlebarView() {
		if (mTitleBarView == null) {
            // Looked up by id Integer.MAX_VALUE and cached once found. While the lookup returns
            // null, every call searches again.
            mTitleBarView = findViewById(Integer.MAX_VALUE);
        }
		return mTitleBarView;
	}
	/**
	 * 加载内容布局
	 * @param view 内容布局
	 * @param flag 标题栏布局类型
	 */
	public void setContentView(View view, int flag) {
		TitleHelper helper = new TitleHelper(this);
		// A new title bar is built on each call and passed, with the content and flag, to
		// TitleHelper.addTitleBar. The view it returns becomes the whole content view.
		setContentView(helper.addTitleBar(view, obtainTitlebarView(), flag));
    }

    public void setContentView(int layoutResID, int flag) {
    	// Inflated without a parent, so layout params on the XML root are not applied before the
    	// view reaches the overload above.
    	setContentView(getLayoutInflater().inflate(layoutResID, null, false), flag);
    }
    /**
     * 获取标题栏控件
     * @return
     */
    public Class<? extends View> getTitleBarClass() {return TitlebarView.class;}
    /**
     * 获取title view，本方法未受{@link BocopActivity#getTitleBarClass()}影响
     * @return
     */
    protected View obtainTitlebarView() {
		// Always a TitlebarView, whatever getTitleBarClass returns.
		return new TitlebarView(this);
    }
    /**
     * 获取默认的对话框，覆盖本方法，可使用自定义的对话框
     * @return
     */
    protected Dialog obtainLoadingDialog() {
        return new LoadingDialog(this);
    }
    
    @Override
    protected void onDestroy() {
    	// Dismissed before super.onDestroy, so the dialog is not left attached to the window that
    	// is being torn down.
    	mLoadingDialog.dismiss();
    	super.onDestroy();
    }
}

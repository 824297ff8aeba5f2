/*
 * Base class for the main screen's tabs. A subclass's onCreateView calls obtainContentView, which
 * inflates the layout, creates the TitleView and wraps both together. Once the activity exists,
 * onActivityCreated runs init and then loadData, so init can rely on the view tree and title bar
 * being in place. The toast and loading-dialog helpers pass through to the host activity, which
 * must be a BocopActivity.
 */
package cn.gov.dalsaza.volunteer.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.dalsaza.volunteer.view.TitleView;

import com.dratania.ofa.activity.BocopActivity;
import com.dratania.ofa.activity.TitleHelper;

/**
 * 主界面各Tab的基类：onCreateView中调用obtainContentView，视图建好后依次调用init和loadData
 */
public abstract class TabFragment extends Fragment {

	private TitleView mTitleView;

	/**
	 * 加载内容布局，并在其上加标题栏
	 * @param layoutResID 内容布局
	 * @param container 父控件
	 * @param flag 标题栏布局类型
	 */
	public View obtainContentView(int layoutResID, ViewGroup container, int flag) {
		View content = getActivity().getLayoutInflater().inflate(layoutResID, container, false);
		mTitleView = new TitleView(getActivity());
		// The TitleView is kept in mTitleView, so getTitlebarView returns null until this method
		// has run.
		return new TitleHelper(getActivity()).addTitleBar(content, mTitleView, flag);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init comes before loadData because the tabs' loadData uses views that init looks up.
		init();
		loadData();
	}

	/**
	 * 初始化控件
	 */
	public abstract void init();

	/**
	 * 加载数据
	 */
	public void loadData() {
	}

	public TitleView getTitlebarView() {
		return mTitleView;
	}

	public View findViewById(int id) {
		// Looks up the fragment's root view, so it only works after onCreateView has returned a
		// view.
		return getView().findViewById(id);
	}

	private BocopActivity getBocopActivity() {
		// The cast fails if the fragment is hosted by an activity that is not a BocopActivity.
		return (BocopActivity) getActivity();
	}

	public void showShortToast(String text) {
		getBocopActivity().showShortToast(text);
	}

	public void showLoadingDialog() {
		getBocopActivity().showLoadingDialog();
	}

	public void dismissLoadingDialog() {
		getBocopActivity().dismissLoadingDialog();
	}

	public Dialog getLoadingDialog() {
		return getBocopActivity().getLoadingDialog();
	}
}

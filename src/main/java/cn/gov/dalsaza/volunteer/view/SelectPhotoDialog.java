/*
 * Shows an action sheet with camera, gallery and cancel buttons. Camera reports position 0 and
 * gallery position 1 to the OnSelectListener, and every button dismisses the dialog. Without a
 * listener a choice just closes the sheet, since the dialog starts nothing itself.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.gov.dalsaza.volunteer.R;

public class SelectPhotoDialog extends Dialog {

	public SelectPhotoDialog(Context context) {
		super(context, R.style.ActionSheet);

		View contentView = View
				.inflate(context, R.layout.dialog_select_photo_type, null);
		setContentView(contentView);

		findViewById(R.id.btn_paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(0);
						}
						dismiss();
					}
				});

		findViewById(R.id.btn_xiangce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(1);
						}
						dismiss();
					}
				});

		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

	}

	/**
	 * Read only when a button is clicked, so it may be set after construction but before the user
	 * chooses.
	 */
	private OnSelectListener mOnSelectListener;

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}

}

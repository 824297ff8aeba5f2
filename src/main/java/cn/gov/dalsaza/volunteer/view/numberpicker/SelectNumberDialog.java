/*
 * Shows an alert dialog with two pickers, hours 0 to 23 and minutes 0 to 59, and reports the
 * chosen pair to a listener. Each picker's change callback copies its value into mHour or mMins,
 * and the confirm button's click hands those fields to the listener. show resets the hour picker
 * before displaying.
 */
package cn.gov.dalsaza.volunteer.view.numberpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.gov.dalsaza.volunteer.R;

public class SelectNumberDialog extends AlertDialog implements DialogInterface.OnClickListener{

	private NumberPicker np_hour;
	private NumberPicker np_mins;
	/**
	 * Updated from the picker's change callback, and the hour also when show resets its picker, so
	 * what is reported is what the pickers show.
	 */
	private int mHour;
	private int mMins;
	private OnChoseListener mOnChoseListener;
	public SelectNumberDialog(Context context) {
		super(context);
		// Only the button labelled 确定 gets this dialog as its listener, so onClick runs for that
		// button alone; the other button just closes the dialog.
		setButton2("确定", this);
		setButton("取消", (OnClickListener)null);
		setTitle("请选择");
		View timeView = View.inflate(context, R.layout.dialog_select_number, null);
		setView(timeView);
		np_hour = (NumberPicker)timeView.findViewById(R.id.np_hour);
		np_mins = (NumberPicker)timeView.findViewById(R.id.np_mins);
		np_hour.setEditable(false);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		// Labels index i with the text of i, so value 7 shows as 7; the 24 labels match the range
		// 0 to 23 set just above.
		np_hour.setDisplayedValues(getHourDisplayedValues());
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mHour = newVal;
			}
		});
		np_mins.setEditable(false);
		np_mins.setMinValue(0);
		np_mins.setMaxValue(59);
		np_mins.setDisplayedValues(getMinsDisplayedValues());
		np_mins.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mMins = newVal;
			}
		});
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports the last values seen by the change callbacks; a field never updated is still 0.
		if(mOnChoseListener!=null){
			mOnChoseListener.onChose(this,mHour,mMins);
		}
	}

	public String[] getHourDisplayedValues(){
		String[] displayedValues = new String[24];
		for(int i=0;i<displayedValues.length;i++){
			displayedValues[i] = i+"";
		}
		return displayedValues;
	}
	public String[] getMinsDisplayedValues(){
		// Sixty labels match the minute range 0 to 59 set in the constructor.
		String[] displayedValues = new String[60];
		for(int i=0;i<displayedValues.length;i++){
			displayedValues[i] = i+"";
		}
		return displayedValues;
	}

	@Override
	public void show() {
		// Resets the hour shown on each show, and the hour reported with it; mMins keeps the
		// minutes that the picker still shows.
		np_hour.setValue(0);
		mHour = 0;
		super.show();
	}
	
	public void setOnChoseListener(OnChoseListener listener) {
		mOnChoseListener = listener;
	}
	

	public static interface OnChoseListener {
		void onChose(SelectNumberDialog dialog, int hour, int mins);
	}
}

/*
 * NumberPicker subclass that can block typed input and reports value changes with itself passed as
 * this subclass type.
 */
package cn.gov.dalsaza.volunteer.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可关闭键盘输入的NumberPicker，值变化时回调本类的OnValueChangeListener
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否允许输入，不允许时只能滚动选择
	 */
	public void setEditable(boolean editable) {
		// Blocking descendant focus keeps the inner text field from taking focus, so values can
		// only be scrolled.
		setDescendantFocusability(editable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// An overload, not an override: it wraps the callback so listeners receive this subclass
		// rather than the platform picker.
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}
}

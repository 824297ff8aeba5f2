/*
 * No-op TextWatcher to extend, so a caller overrides only the text-change callback it uses.
 */
package com.dratania.ofa.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，按需覆盖
 */
public class BaseTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

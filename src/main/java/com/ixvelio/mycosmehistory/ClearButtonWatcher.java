package com.ixvelio.mycosmehistory;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * EditText の入力とフォーカスを EditTextListener に伝える (クリアボタンの表示切替用)
 */
class ClearButtonWatcher implements TextWatcher, View.OnFocusChangeListener {
	final EditText edit;
	private EditTextListener listener;

	ClearButtonWatcher(EditText edit) {
		this.edit = edit;
	}

	void setListener(EditTextListener listener) {
		this.listener = listener;
		edit.addTextChangedListener(this);
		edit.setOnFocusChangeListener(this);
	}

	// 入力されたらクリアボタンを表示
	@Override
	public void afterTextChanged(Editable s) {
		listener.onEditTextChanged(edit);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// フォーカスが当たったらクリアボタンを隠す
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			listener.onEditTextFocused(edit);
		}
	}
}

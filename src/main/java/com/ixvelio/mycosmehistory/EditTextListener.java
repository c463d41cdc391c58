/*
 * Callback contract for an EditText's content changing and for it gaining focus; each call passes
 * the EditText involved.
 */
package com.ixvelio.mycosmehistory;

import android.widget.EditText;

import java.util.EventListener;

/**
 * EditText のイベントを受け取るリスナ
 */
public interface EditTextListener extends EventListener {
    public void onEditTextChanged(EditText editText);
    public void onEditTextFocused(EditText editText);
}

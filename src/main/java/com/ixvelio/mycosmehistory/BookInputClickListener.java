/*
 * Routes clicks on the book input screen's buttons, by view id, to the owning BookInputActivity,
 * mostly by plain delegation. The wide-name button flips the activity's tvViewMode, applies it and
 * stores it in shared preferences under "tv_view". The barcode button checks the entered length
 * before searching.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * BookInputActivity のボタンクリックを一括ハンドリング。
 * ロジック本体は BookInputActivity のメソッドにデリゲートする。
 */
class BookInputClickListener implements View.OnClickListener {

	private final BookInputActivity activity;

	BookInputClickListener(BookInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_mei :
			activity.onAddMeisaiClick();
			break;
		case R.id.btn_wide_mei :
			activity.tvViewMode = !activity.tvViewMode;
			activity.setNameViewMode(activity.tvViewMode);
			SharedPreferences.Editor ed = BookInputActivity.preferences.edit();
			ed.putBoolean("tv_view", activity.tvViewMode);
			// commit writes the preference synchronously, so the choice is saved before the click
			// returns.
			ed.commit();
			break;
		case R.id.btn_book_cancel :
			// Cancel still reports RESULT_OK to the caller, the same code the other screens use on
			// close.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case R.id.btn_book_shop :
			activity.openAffiliateUrl();
			break;
		case R.id.btn_book_save :
			activity.checkDuplicateAndFinish();
			break;
		case R.id.btn_book_img_change :
			activity.showImageChangeDialog();
			break;
		case R.id.btn_book_jan:
			// Hides the soft keyboard before validating, so the toast or the search result is not
			// covered.
			InputMethodManager ims = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            ims.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			EditText book_jan = (EditText)activity.findViewById(R.id.txt_book_jan);
			String jan = book_jan.getText().toString();
			// The minimum barcode length comes from the barcode_len string resource parsed as an
			// int. Shorter input shows err_jan_input and skips the search.
			int min_len = Integer.parseInt(activity.getResources().getString(R.string.barcode_len));
			if(jan.length() < min_len){
				Toast.makeText(activity, activity.getResources().getString(R.string.err_jan_input), Toast.LENGTH_SHORT).show();
				break;
			}
			activity.searchByJan(jan);
			break;
		case R.id.btn_book_delete :
			activity.showDeleteConfirm();
		}
	}
}

/*
 * Dispatches clicks on the detail screen by view id to BookMeisaiActivity, which holds all the
 * logic. The date field opens the activity's date picker with its shared dateSetListener, and that
 * listener later writes the picked date back onto the same view.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.view.View;

/**
 * BookMeisaiActivity のボタン・レイアウトクリックを一括ハンドリング。
 * 各ロジックは Activity 側のメソッドにデリゲートする。
 */
class MeisaiClickListener implements View.OnClickListener {

    private final BookMeisaiActivity activity;

    MeisaiClickListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_meisai_save:
            activity.finishWithResult();
            break;
        case R.id.btn_meisai_cancel:
            // Cancel reports RESULT_OK, as on the book input screen, rather than RESULT_CANCELED.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            break;
        case R.id.btn_meisai_delete:
            activity.confirmDelete();
            break;
        case R.id.txt_meisai_meidate:
            activity.showDatePicker(R.id.txt_meisai_meidate, activity.dateSetListener);
            break;
        case R.id.btn_meisai_shop:
            activity.openShopSearch();
            break;
        case R.id.meisai_image:
            activity.showImageOptions();
            break;
        }
    }
}

package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * 保存確認ダイアログのリスナー。
 * 保存に成功したら結果コード 2 で終了する。
 */
class MeisaiSaveDialogListener implements DialogInterface.OnClickListener {

    private final BookMeisaiActivity activity;

    MeisaiSaveDialogListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A negative return from save() means the save failed; in that case the activity stays
        // open. Result code 2 tells the caller that a save happened.
        if (activity.save() >= 0) {
            activity.setResult(2);
            activity.finish();
        }
    }
}

package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * 削除確認ダイアログのリスナー。
 * 削除に成功したら結果コード 2 で終了する。
 */
class MeisaiDeleteDialogListener implements DialogInterface.OnClickListener {

    private final BookMeisaiActivity activity;

    MeisaiDeleteDialogListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A negative return from deleteRecord() means the delete failed; in that case the activity
        // stays open. Result code 2 tells the caller that the detail was deleted.
        if (activity.deleteRecord() >= 0) {
            activity.setResult(2);
            activity.finish();
        }
    }
}

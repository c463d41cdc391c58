/*
 * When the reset dialog is confirmed, sets the activity's image field to null and displays the
 * bundled tapimage drawable. The placeholder is only shown and is not stored back into the field.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 画像を初期状態に戻すダイアログのリスナー。
 * プレースホルダ画像で上書きする。
 */
class ImageResetDialogListener implements DialogInterface.OnClickListener {

    private final BookMeisaiActivity activity;

    ImageResetDialogListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.image = null;
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tapimage);
        activity.showImage(bmp, false);
    }
}

/*
 * Acts on the choice picked from the image option list by its position. Camera and gallery start
 * other activities with request codes 100 and 101, whose results return to BookMeisaiActivity.
 * Rotation changes the activity's image directly, and zoom and clear open further activity
 * dialogs.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 画像操作ダイアログのリスナー。
 * カメラ撮影・ギャラリー選択・回転・ズーム・クリアの分岐を担当する。
 */
class MeisaiImageDialogListener implements DialogInterface.OnClickListener {

    private final BookMeisaiActivity activity;

    MeisaiImageDialogListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cases follow the order of the items in the option list, so reordering that list
        // requires changing these numbers.
        switch (which) {
        case 0: // camera
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "cosme_camera.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // A MediaStore entry is inserted first so the camera writes its photo to that Uri. The
            // Uri is kept on the activity, where it can be read once the result for request 100
            // arrives.
            activity.imageUri = activity.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
            activity.startActivityForResult(intent, 100);
            break;
        case 1: // gallery
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 101);
            break;
        case 2: // rotate
            // Each choice turns the image by 90 degrees, so four choices return it to the start,
            // and the turned bitmap replaces the stored one.
            activity.image = activity.imageHelper.rotate(activity.image, 90);
            activity.showImage(activity.image, true);
            break;
        case 3:
            activity.showZoomDialog();
            break;
        case 4:
            activity.confirmClearImage();
            break;
        }
    }
}

package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 商品画像の変更方法（カメラ・ギャラリー）を選ぶダイアログのリスナー。
 */
class ImageChangeDialogListener implements DialogInterface.OnClickListener {

	final BookInputActivity activity;

	ImageChangeDialogListener(BookInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which はダイアログの項目順（0:カメラ 1:ギャラリー）
		switch (which) {
		case 0: // カメラ
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "cosme_camera.jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// 撮影画像の保存先を先に作り、リクエスト100の戻りでこのUriから読み込む
			activity.cameraImageUri = activity.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri);
			activity.startActivityForResult(intent, 100);
			break;
		case 1: // ギャラリー
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 101);
			break;
		}
	}
}

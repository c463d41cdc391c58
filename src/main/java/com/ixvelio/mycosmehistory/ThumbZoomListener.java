/*
 * Shows the book input screen's thumbnail enlarged in an untitled dialog that is scaled to the
 * screen width.
 */
package com.ixvelio.mycosmehistory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 帳簿入力アクティビティのリスナクラス
 */
class ThumbZoomListener implements View.OnClickListener {

	BookInputActivity activity;
	private final ImageView thumb;

	ThumbZoomListener(BookInputActivity activity, ImageView thumb) {
		this.activity = activity;
		this.thumb = thumb;
	}

	/*
	 * サムネイルを画面幅に合わせて拡大表示する
	 */
	@Override
	public void onClick(View v) {
		// ビューを動的に生成
		ImageView imageView = new ImageView(this.activity);

		// 画像の原寸を取得し、画像表示領域にセット
		Bitmap btm = ((BitmapDrawable)this.thumb.getDrawable()).getBitmap();
		// The cast needs the thumbnail to hold a BitmapDrawable.
		imageView.setImageBitmap(btm);

		// 画面の幅を取得
		Point size = new ScreenHelper().getDisplaySize(this.activity);

		// 画面の幅に合わせて拡大率を算出
		float rate = (float)size.x / (float)btm.getWidth();

		// 画像を表示
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Dialog dialog = new Dialog(this.activity);
		// requestFeature has to be called before setContentView, otherwise Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(imageView);
		// The factor is screen width divided by image width, so a 270x360 bitmap on a screen 1080
		// wide gives rate 4.0 and a 1080x1440 window, keeping the aspect ratio.
		dialog.getWindow().setLayout((int)(btm.getWidth() * rate), (int)(btm.getHeight() * rate));
		dialog.show();
	}

}

package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 2本指のピンチで拡大・縮小できる ImageView。
 * 画像ページャ（ImageFragment）と明細画像のズーム表示（BookMeisaiActivity）で使う。
 */
public class ZoomView extends ImageView {

	private final ScaleGestureDetector scaleDetector;
	private final Matrix zoomMatrix = new Matrix();

	public ZoomView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new PinchListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}

	// ピンチ操作で表示倍率を変える
	private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 最初のピンチで、今の表示（FIT_CENTER）の行列から拡大を始める
			if (getScaleType() != ScaleType.MATRIX) {
				zoomMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			float factor = detector.getScaleFactor();
			zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(zoomMatrix);
			return true;
		}
	}
}

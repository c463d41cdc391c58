/*
 * Snapshots a view into a bitmap and shows it as a half-transparent overlay window that follows a
 * touch point. show must come first: it records the touch origin and the view's window position,
 * adds the overlay and sets visible. move and hide do nothing until then.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * ビューの画像をウィンドウ上に半透明で重ねて表示するクラス
 */
public class FloatingPreview extends ImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * White at alpha 128, drawn behind the snapshot as a half-transparent backing.
     */
    private static final int OVERLAY_COLOR = Color.argb(128, 255, 255, 255);

    private boolean visible = false;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private int[] windowLocation = new int[2];

    private int offsetX;

    private int offsetY;

    public FloatingPreview(Context context) {
        super(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable and not focusable, so touches and key input pass to the windows underneath
        // while the overlay is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    // 元ビューの位置を基準に、タッチ位置の移動量だけずらす
    private void updatePosition(int x, int y) {
        // Positions are relative to the first touch. For example, with the view at (30,200), a
        // touch starting at (50,60) and moving to (70,90), the overlay goes to x=50 and
        // y=200+30-20=210.
        layoutParams.x = windowLocation[0] + x - offsetX;
        layoutParams.y = windowLocation[1] + y - offsetY - 20;
    }

    private void setBitmap(View v) {
        // The bitmap matches the view's current size. Bitmap.createBitmap throws when the width or
        // height is 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                BITMAP_CONFIG);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        v.draw(canvas);
        setImageBitmap(bitmap);
        setBackgroundColor(OVERLAY_COLOR);
    }

    public void hide() {
        if (visible) {
            windowManager.removeView(this);
            visible = false;
        }
    }

    public void move(int x, int y) {
        if (visible) {
            updatePosition(x, y);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void show(int x, int y, View v) {
        if (visible) {
            // Removes the existing overlay first, so the same view is never added to the window
            // manager twice.
            hide();
        }
        offsetX = x;
        offsetY = y;
        // Stores the view's top-left corner in window coordinates, which is the base for
        // updatePosition.
        v.getLocationInWindow(windowLocation);
        setBitmap(v);
        updatePosition(x, y);
        windowManager.addView(this, layoutParams);
        visible = true;
    }

}

/*
 * Shows one stored image inside a ViewPager page. The pager adapter passes the image bytes under
 * the "img" argument key. onCreateView decodes them and adds a ZoomView that fills the inflated
 * LinearLayout.
 */
package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * ViewPager に表示する1枚分のフラグメント。
 * 引数バンドルからバイト配列の画像を取り出して表示する。
 */
public class ImageFragment extends android.support.v4.app.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle saved) {
        Bundle data = getArguments();
        byte[] img = data.getByteArray("img");
        Bitmap bmp = null;
        // Arrays of length 0 or 1 are not decoded, and decode exceptions are swallowed. In either
        // case bmp stays null and the ZoomView is shown empty.
        if(img != null && img.length > 1) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                bmp = BitmapFactory.decodeByteArray(img, 0, img.length, opt);
            }catch(Exception e){
                e.toString();
            }
        }

        View root = inflater.inflate(R.layout.view_item_image, parent, false);
        ZoomView image = new ZoomView(root.getContext());
        image.setImageBitmap(bmp);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((LinearLayout) root).addView(image, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));
        return root;
    }
}

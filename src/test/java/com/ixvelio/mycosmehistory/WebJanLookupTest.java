/*
 * Checks the JAN lookup on the new-product entry screen against the local API server: a known code
 * fills the name, maker, series, product id and image, and an unknown code reports an error
 * without touching the filled fields. Each lookup ends on a loader thread, so the test waits for
 * the toast that reports its outcome.
 */
package com.ixvelio.mycosmehistory;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** 17. 商品入力の JAN 検索: 見つかった商品で項目と画像が埋まる、見つからなければエラー */
@RunWith(RobolectricTestRunner.class)
public class WebJanLookupTest {

    @Before
    public void server() throws Exception {
        WebApiServer.start();
    }

    private static String text(BookInputActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void lookUp(BookInputActivity a, String jan, int expectedToast) throws Exception {
        // Clearing recorded toasts first keeps an earlier message from ending the wait at once.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.txt_book_jan)).setText(jan);
        a.findViewById(R.id.btn_book_jan).performClick();
        String msg = a.getString(expectedToast);
        // Waits until the latest toast is the expected message, polling through WebApiServer.
        WebApiServer.waitUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void janFillsFieldsAndImageNoHitReportsError() throws Exception {
        // id -1 and parent -1 open the screen for a new product at the root.
        Intent start = new Intent().putExtra("id", -1L).putExtra("parent_id", -1L);
        BookInputActivity a = Robolectric.buildActivity(BookInputActivity.class, start).setup().get();
        lookUp(a, "4567890100037", R.string.msg_jan_complete);
        assertEquals("ルミエール リップカラー ローズ", text(a, R.id.txt_book_product_name));
        assertEquals("ルミエール堂", text(a, R.id.txt_book_maker_name));
        assertEquals("カラーコレクション", text(a, R.id.txt_book_series_name));
        assertEquals("lumi-lip-rose", text(a, R.id.txt_book_product_id));
        assertEquals("4567890100037", text(a, R.id.txt_book_jan));
        ImageView img = (ImageView) a.findViewById(R.id.book_image);
        // The loaded image is checked by its bitmap width.
        assertEquals(256, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        lookUp(a, "4900000000000", R.string.err_jan_server);
        // The failed lookup leaves the earlier product name in place.
        assertEquals("ルミエール リップカラー ローズ", text(a, R.id.txt_book_product_name));
    }
}

package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 21. ショップ検索: 明細の店舗ボタンから、並び替え、記録済みの印、選んだ店が明細に入る */
@RunWith(RobolectricTestRunner.class)
public class WebShopSearchTest {

    @Before
    public void server() throws Exception {
        WebApiServer.start();
    }

    private static String row(ShopSearchActivity s, int pos, int id) {
        ListView lv = (ListView) s.findViewById(R.id.search_list);
        View v = lv.getAdapter().getView(pos, null, lv);
        return id == R.id.status ? String.valueOf(v.findViewById(id).getVisibility())
                : ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void shopPickedFromDetailFillsShopFields() throws Exception {
        SQLiteDatabase db = new CosmeDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("cosme_id", 1);
        v.put("item_code", "cosmeplaza:20001");
        db.insert(HistoryTable.TABLE_NAME, null, v);
        db.close();

        Intent detail = new Intent().putExtra("id", -1L).putExtra("cosme_id", 1L)
                .putExtra("product_name", "うるおい化粧水").putExtra("jancode", "4901234500013")
                .putExtra("product_id", "aoba-lotion-200");
        Activity m = Robolectric.buildActivity(BookMeisaiActivity.class, detail).setup().get();
        m.findViewById(R.id.btn_meisai_shop).performClick();
        ShadowActivity.IntentForResult shop = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(11, shop.requestCode);

        ShopSearchActivity s = Robolectric.buildActivity(ShopSearchActivity.class, shop.intent).setup().get();
        View cond = s.findViewById(R.id.lay_shopsearch_conditions);
        WebApiServer.waitUntil(() -> cond.getVisibility() == View.VISIBLE);
        assertEquals(3, ((ListView) s.findViewById(R.id.search_list)).getCount());
        assertEquals("￥1,650　美肌ストア", row(s, 0, R.id.bookName));
        assertEquals(String.valueOf(View.VISIBLE), row(s, 1, R.id.status));
        assertEquals(String.valueOf(View.GONE), row(s, 0, R.id.status));

        // 価格の安い順
        ((Spinner) s.findViewById(R.id.spn_shop_sort_mode)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        WebApiServer.waitUntil(() -> cond.getVisibility() == View.VISIBLE);
        assertEquals("￥1,480　ドラッグもり", row(s, 0, R.id.bookName));

        ListView lv = (ListView) s.findViewById(R.id.search_list);
        lv.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(m).receiveResult(shop.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("ドラッグもり", ((EditText) m.findViewById(R.id.txt_meisai_shop_name)).getText().toString());
        assertEquals("1480", ((EditText) m.findViewById(R.id.txt_meisai_price)).getText().toString());
        assertEquals("drugmori:30001", ((EditText) m.findViewById(R.id.txt_meisai_item_code)).getText().toString());
    }
}

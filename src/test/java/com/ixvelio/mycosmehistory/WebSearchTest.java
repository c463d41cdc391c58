/*
 * Walks one web search from start to saved product: a maker picked from saved products, a search
 * against the local API server, the count line and rows, the shop link, a new-product entry, and
 * the result that marks the row as saved. Saving is simulated by inserting the row directly and
 * returning its id the way the entry screen's result would.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 22. WEB検索: メーカーを選んで検索、件数表示、新規の商品は商品入力 (-3) へ、保存後は登録済みの印 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

    @Before
    public void server() throws Exception {
        WebApiServer.start();
    }

    /**
     * Inserts a product under folder 5 with a fixed maker and returns its row id, closing the
     * connection again.
     */
    private static long save(WebSearchActivity a, String name, String jan) {
        SQLiteDatabase db = a.dbHelper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("parent_id", 5);
        v.put("product_name", name);
        v.put("maker_name", "アオバ化粧品");
        v.put("jan", jan);
        long id = db.insert(BookTable.TABLE_NAME, null, v);
        db.close();
        return id;
    }

    @Test
    public void searchOpensNewProductEntryAndMarksItSaved() throws Exception {
        Intent start = new Intent().putExtra("parent_id", 5L);
        WebSearchActivity a = Robolectric.buildActivity(WebSearchActivity.class, start).setup().get();
        // This saved product is what gives the maker picker its entry.
        save(a, "UVガードミルク", "4901234500044");
        ((EditText) a.findViewById(R.id.txt_websearch_product_name)).setText("うるおい");
        // メーカーは登録済みの商品から選ぶ
        a.onMakerClick(null);
        // The picker lists makers of saved products; choice 0 fills the maker field and shows its
        // clear button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("アオバ化粧品", ((EditText) a.findViewById(R.id.txt_websearch_maker)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_websearch_clear_maker).getVisibility());
        a.findViewById(R.id.btn_websearch_start).performClick();
        View restart = a.findViewById(R.id.lay_websearch_restart);
        WebApiServer.waitUntil(() -> restart.getVisibility() == View.VISIBLE);

        assertEquals("検索結果：3件", ((TextView) a.findViewById(R.id.msg_websearch_count)).getText().toString());
        ListView lv = (ListView) a.findViewById(R.id.search_list);
        assertEquals(3, a.adapter.getCount());
        View row = a.adapter.getView(0, null, lv);
        assertEquals("うるおい化粧水 200mL", ((TextView) row.findViewById(R.id.bookName)).getText().toString());

        // 商品ページを開く
        row.findViewById(R.id.btn_shop).performClick();
        ShadowActivity sa = shadowOf(a);
        // The shop button starts an activity for the row's product page.
        assertEquals("http://localhost:18089/page/product/aoba-lotion-200?aff=1",
                sa.getNextStartedActivity().getDataString());

        // 新規の商品: JAN は画像名から
        lv.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
        assertEquals(BookInputActivity.class.getName(), next.intent.getComponent().getClassName());
        // The row's JAN is not saved, so it opens a new entry (-3) in folder 5 with the picked
        // maker and the JAN from the image name.
        assertEquals(-3L, next.intent.getLongExtra("id", 0));
        assertEquals(5L, next.intent.getLongExtra("parent_id", 0));
        assertEquals("4901234500013", next.intent.getStringExtra("jan"));
        assertEquals("アオバ化粧品", next.intent.getStringExtra("maker_name"));

        // 商品入力で保存された
        long id = save(a, "うるおい化粧水", "4901234500013");
        // Result code 1 with the new id marks the row saved, shows the saved name in the inmode
        // field, and sets the search screen's own result to 1.
        sa.receiveResult(next.intent, 1, new Intent().putExtra("id", id));
        ProductItem item = (ProductItem) a.adapter.getItem(0);
        assertTrue(item.getStatus());
        row = a.adapter.getView(0, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.status).getVisibility());
        assertEquals("うるおい化粧水", ((TextView) row.findViewById(R.id.inmode)).getText().toString());
        assertEquals(1, sa.getResultCode());
    }
}

/*
 * Checks the JAN and keyword search screen against the local API server: too short an input is
 * refused before any request, and a JAN search lists the product and opens a new entry for it. The
 * parent folder id from the start intent is passed on to the entry screen.
 */
package com.ixvelio.mycosmehistory;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 23. JAN・キーワード検索: 短い入力は断る、JAN で検索して新規の商品を商品入力 (-3) へ */
@RunWith(RobolectricTestRunner.class)
public class WebJancodeSearchTest {

    @Before
    public void server() throws Exception {
        WebApiServer.start();
    }

    @Test
    public void shortInputRefusedThenJanSearchOpensEntry() throws Exception {
        Intent start = new Intent().putExtra("parent_id", 7L);
        JancodeSearchActivity a = Robolectric.buildActivity(JancodeSearchActivity.class, start).setup().get();
        EditText text = (EditText) a.findViewById(R.id.txt_jancode_search_text);
        // Four characters is too short: only a toast appears.
        text.setText("4588");
        a.findViewById(R.id.btn_jancode_search_start).performClick();
        assertEquals(a.getString(R.string.msg_jancode_search_noinput), ShadowToast.getTextOfLatestToast());
        // Loader 10 is never created, so no request went out.
        assertNull(a.getLoaderManager().getLoader(10));

        text.setText("4588000200027");
        // Text in the field shows the clear button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_jancode_clear_search_text).getVisibility());
        a.findViewById(R.id.btn_jancode_search_start).performClick();
        WebApiServer.waitUntil(() -> a.resultAdapter.getCount() > 0);
        assertEquals(1, a.resultAdapter.getCount());
        ListView lv = (ListView) a.findViewById(R.id.search_list);
        View row = a.resultAdapter.getView(0, null, lv);
        assertEquals("ボタニカル 洗顔フォーム 120g", ((TextView) row.findViewById(R.id.bookName)).getText().toString());
        // The status mark is hidden since no saved product has this JAN.
        assertEquals(View.GONE, row.findViewById(R.id.status).getVisibility());

        lv.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BookInputActivity.class.getName(), next.intent.getComponent().getClassName());
        // id -3 opens a new entry prefilled with the result's JAN and product id, in the folder 7
        // given by the start intent.
        assertEquals(-3L, next.intent.getLongExtra("id", 0));
        assertEquals(7L, next.intent.getLongExtra("parent_id", 0));
        assertEquals("4588000200027", next.intent.getStringExtra("jan"));
        assertEquals("sakura-face-wash", next.intent.getStringExtra("product_id"));
    }
}

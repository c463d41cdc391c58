/*
 * Checks search screen rules against the local API server: when the next page is fetched, how
 * saved products are matched by a JAN taken from the image name and then updated or deleted, and
 * how a server error is shown. Each test starts a fresh WebSearchActivity at the root and waits
 * for a search to end by the restart layout becoming visible.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WEB検索の決まり: 次ページの条件、画像名の JAN で登録済みの印と更新・削除、サーバのエラー */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    private WebSearchActivity a;

    @Before
    public void server() throws Exception {
        WebApiServer.start();
        // Built after the server is up so every test has a ready screen.
        a = Robolectric.buildActivity(WebSearchActivity.class, new Intent().putExtra("parent_id", -1L)).setup().get();
    }

    private void search(int field, String text) throws Exception {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(R.id.btn_websearch_start).performClick();
        waitResult();
    }

    private void waitResult() throws Exception {
        View restart = a.findViewById(R.id.lay_websearch_restart);
        // The restart layout turning visible is taken as the end of a search, whether it found
        // rows or failed.
        WebApiServer.waitUntil(() -> restart.getVisibility() == View.VISIBLE);
    }

    @Test
    public void nextPageOnlyAfterFullPage() throws Exception {
        search(R.id.txt_websearch_maker, "ルミエール堂");
        ListView lv = (ListView) a.findViewById(R.id.search_list);
        assertEquals(4, a.adapter.getCount());
        // Scrolled to the end with 4 rows, the page stays 1: a short first page asks for nothing
        // more.
        a.onScroll(lv, 0, 4, 4);
        assertEquals(1, a.page);

        LinkedHashMap row = ((ProductItem) a.adapter.getItem(0)).getMap();
        for (int i = 4; i < 30; i++) {
            // Pads the list to 30 rows with copies of the first row to imitate a full page.
            a.adapter.addItem(row, false, "");
        }
        a.onScroll(lv, 0, 30, 30);
        // 30 rows at page 1 request page 2.
        assertEquals(2, a.page);
        waitResult();
        // The page 2 answer adds no rows, and with 30 rows at page 2 a further scroll asks for
        // nothing more.
        assertEquals(30, a.adapter.getCount());
        a.onScroll(lv, 0, 30, 30);
        assertEquals(2, a.page);
    }

    @Test
    public void savedByImageNameJanIsMarkedAndOffersUpdateDelete() throws Exception {
        SQLiteDatabase db = a.dbHelper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("parent_id", -1);
        v.put("product_name", "美容液");
        v.put("jan", "4567890100013");
        long id = db.insert(BookTable.TABLE_NAME, null, v);
        db.close();
        search(R.id.txt_websearch_product_name, "ホワイトクリア");
        assertEquals(2, a.adapter.getCount());
        // The first result matches the saved JAN and is marked; the second is not.
        assertTrue(((ProductItem) a.adapter.getItem(0)).getStatus());
        assertFalse(((ProductItem) a.adapter.getItem(1)).getStatus());

        ListView lv = (ListView) a.findViewById(R.id.search_list);
        lv.performItemClick(a.adapter.getView(0, null, lv), 0, 0);
        // Choice 0 of the saved row's dialog opens the saved product by its id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("id", 0));

        lv.performItemClick(a.adapter.getView(0, null, lv), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choice 1 asks for confirmation, and OK deletes the saved row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Afterwards the duplicate lookup for that JAN gives 0 and the row loses its mark.
        assertEquals(0, a.dbHelper.bookTable.findDuplicateId("4567890100013", "", -1));
        assertFalse(((ProductItem) a.adapter.getItem(0)).getStatus());
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        // 1文字の言葉はスタンドインが 400 で断る
        search(R.id.txt_websearch_product_name, "a");
        assertEquals(a.getString(R.string.err_websearch_server), ShadowToast.getTextOfLatestToast());
        // After the error the empty message shows and the list is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_websearch_null).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.search_list).getVisibility());
    }
}

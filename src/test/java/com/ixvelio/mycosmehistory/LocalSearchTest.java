/*
 * Exercises the local search screen against three seeded products and one history memo. It covers
 * searches built from the condition fields, opening a result, and deleting checked rows in
 * multi-select mode. Each test reads the result list through the adapter's items and confirms
 * deletions both in the list and in the table. AsyncTasks are made to run inline in seed, so a
 * click's search or delete has finished when click returns.
 */
package com.ixvelio.mycosmehistory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
    /**
     * Ids of the two MakerX/S1 products, kept to check which one a row opens or which one was
     * deleted.
     */
    private long lipA, lipB;

    /**
     * Inserts a top-level product with the given maker, series and in-mode text and returns its
     * row id. The caller owns db and closes it.
     */
    private static long book(SQLiteDatabase db, String name, String maker, String series, String inmode) {
        ContentValues v = new ContentValues();
        v.put("parent_id", -1);
        v.put("product_name", name);
        v.put("maker_name", maker);
        v.put("series_name", series);
        v.put("inmode", inmode);
        return db.insert(BookTable.TABLE_NAME, null, v);
    }

    /**
     * Lip A and Lip B share MakerX and S1 but differ in in-mode. Eye C is MakerY/S2. Only Lip A
     * has a history row, and its memo contains "sale".
     */
    @Before
    public void seed() {
        SQLiteDatabase db = new CosmeDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        lipA = book(db, "Lip A", "MakerX", "S1", "shop");
        lipB = book(db, "Lip B", "MakerX", "S1", "gift");
        book(db, "Eye C", "MakerY", "S2", "shop");
        ContentValues v = new ContentValues();
        v.put("cosme_id", lipA);
        v.put("memo", "summer sale");
        db.insert(HistoryTable.TABLE_NAME, null, v);
        db.close();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the visible child at pos, so pos must be on screen with the list at its top.
     */
    private static void tapRow(SysSearchActivity a, int pos) {
        ListView list = (ListView) a.findViewById(R.id.syssearch_list);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        idle();
    }

    /**
     * Appends a semicolon after each name, so an empty result gives the empty string and two items
     * read as Lip A;Lip B;.
     */
    private static String names(SysSearchActivity a) {
        StringBuilder sb = new StringBuilder();
        for (Object o : a.adapter.getItems()) sb.append(((BookItem) o).getName()).append(";");
        return sb.toString();
    }

    private static void click(SysSearchActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // 24: メーカを選んで検索、結果を開く、複数選択でチェックした行を削除 (進捗表示)
    @Test
    public void searchOpenAndDeleteChecked() {
        SysSearchActivity a = Robolectric.buildActivity(SysSearchActivity.class).setup().get();
        // Maker choice item 0 fills the maker field with MakerX, which matches both lips.
        click(a, R.id.btn_syssearch_maker);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("MakerX", ((EditText) a.findViewById(R.id.txt_syssearch_maker)).getText().toString());
        click(a, R.id.btn_syssearch_start);
        assertEquals("Lip A;Lip B;", names(a));

        tapRow(a, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInputActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(lipA, open.getLongExtra("id", 0));

        // In multi-select mode a tap checks the row instead of opening it.
        click(a, R.id.btn_syssearch_u_multi_select);
        tapRow(a, 0);
        click(a, R.id.btn_syssearch_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // One checked row gives a progress maximum of 1, and the dialog is gone once the delete
        // ends. The list keeps Lip B, the multi-select buttons hide and two products remain.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, progress.getMax());
        assertFalse(progress.isShowing());
        assertEquals("Lip B;", names(a));
        assertEquals(View.GONE, a.findViewById(R.id.buttons_syssearch_multi).getVisibility());
        assertEquals(2, (int) a.dbHelper.bookTable.countBooks());
    }

    // 条件は AND で結び、明細メモは部分一致
    @Test
    public void conditionsAreCombined() {
        SysSearchActivity a = Robolectric.buildActivity(SysSearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txt_syssearch_inmode)).setText("shop");
        ((EditText) a.findViewById(R.id.txt_syssearch_memo)).setText("sale");
        // In-mode "shop" matches Lip A and Eye C, and memo "sale" matches only Lip A, so together
        // they leave Lip A alone.
        click(a, R.id.btn_syssearch_start);
        assertEquals("Lip A;", names(a));

        ((EditText) a.findViewById(R.id.txt_syssearch_memo)).setText("");
        ((EditText) a.findViewById(R.id.txt_syssearch_maker)).setText("MakerX");
        ((EditText) a.findViewById(R.id.txt_syssearch_series)).setText("S2");
        // The in-mode field still says shop. Together with MakerX and S2, no product meets every
        // condition, so the empty message shows.
        click(a, R.id.btn_syssearch_start);
        assertEquals("", names(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_syssearch_null).getVisibility());
    }

    // 同じシリーズの一覧 (series_name) から、チェックを外した行は消さない
    @Test
    public void onlyCheckedRowsAreDeleted() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The series_name extra runs the search on start, listing both S1 products.
        Intent in = new Intent(ctx, SysSearchActivity.class).putExtra("series_name", "S1");
        SysSearchActivity a = Robolectric.buildActivity(SysSearchActivity.class, in).setup().get();
        idle();
        assertEquals("Lip A;Lip B;", names(a));
        click(a, R.id.btn_syssearch_u_multi_select);
        // Deleting with nothing checked only shows a toast.
        click(a, R.id.btn_syssearch_delete);
        assertEquals(a.getString(R.string.msg_syssearch_nocheck), ShadowToast.getTextOfLatestToast());

        tapRow(a, 0);
        // The second tap unchecks row 0, so only row 1, Lip B, is deleted.
        tapRow(a, 0);
        tapRow(a, 1);
        click(a, R.id.btn_syssearch_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Lip A;", names(a));
        assertEquals("Lip A", a.dbHelper.bookTable.getProductName(lipA));
        // getProductName returns an empty string for the deleted id.
        assertEquals("", a.dbHelper.bookTable.getProductName(lipB));
    }
}

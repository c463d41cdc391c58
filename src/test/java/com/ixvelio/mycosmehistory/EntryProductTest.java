/*
 * Drives the product entry screen and supplies the static fixtures that the detail tests also
 * import. Tests seed rows with insert and open the screen with an Intent built by open. They act
 * through click, type and positive, then check result codes, toasts, images and row counts read
 * back with count or direct queries. Each database helper call opens its own connection and closes
 * it. click and positive idle the main looper so posted work has finished before assertions run.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 商品入力画面（BookInputActivity）: ジョブ16・18・19 と保存・JANの規則 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryProductTest {

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG bytes, giving image tests a real,
     * decodable picture with known dimensions.
     */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    /**
     * Takes alternating column names and values, so kv must have even length or the loop reads
     * past its end. Byte arrays are stored as blobs and every other value as its String.valueOf
     * text, so -1 is put as "-1". Returns the id from SQLiteDatabase.insert, which is -1 when the
     * insert fails.
     */
    static long insert(String table, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof byte[]) cv.put((String) kv[i], (byte[]) kv[i + 1]);
            else cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        SQLiteDatabase db = new CosmeDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long id = db.insert(table, null, cv);
        db.close();
        return id;
    }

    /**
     * Counts every row of table through a fresh readable connection, closed before returning.
     */
    static int count(String table) {
        SQLiteDatabase db = new CosmeDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        int n = (int) android.database.DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    /**
     * Extras after id come in name/value pairs and are all put as strings. parent_id is always -1,
     * so products open at the top level.
     */
    static BookInputActivity open(long id, String... fields) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BookInputActivity.class)
                .putExtra("id", id).putExtra("parent_id", -1L);
        for (int i = 0; i < fields.length; i += 2) in.putExtra(fields[i], fields[i + 1]);
        return Robolectric.buildActivity(BookInputActivity.class, in).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the text, with no idle, so the value is picked up by whatever the next click
     * triggers.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Idles the main looper after the click so handlers and dialogs the click posted exist before
     * the caller inspects them.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses OK on the most recent AlertDialog, so it must follow the click that opened that
     * dialog.
     */
    static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job16_fromSearchPickInmodeSaveReopenToggleDelete() {
        // Runs the table's startup setup before open, so the in-mode choice list has entries when
        // the screen loads.
        new CosmeDatabaseHelper(RuntimeEnvironment.getApplication()).inmodeTable.onTableReady(); // 起動時の初期データ
        // Id -3 with name, JAN and link extras opens the screen as if from a search result. The
        // shop button then starts a view of the passed link.
        BookInputActivity a = open(-3L, "product_name", "モイストリップ", "jan", "4901234567894",
                "aff_url", "http://shop.example/lip");
        assertEquals("モイストリップ", text(a, R.id.txt_book_product_name));
        click(a, R.id.btn_book_shop);
        assertEquals(Uri.parse("http://shop.example/lip"), shadowOf(a).getNextStartedActivity().getData());

        // The choice button is reached as the third child of the in-mode field's parent row, so
        // this step depends on that layout order.
        ViewGroup inmodeRow = (ViewGroup) a.findViewById(R.id.txt_book_inmode).getParent();
        inmodeRow.getChildAt(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("使用中", text(a, R.id.txt_book_inmode));

        click(a, R.id.btn_book_save);
        // Result code 1 with a positive id shows the product was inserted. The reopened screen
        // then reads the stored JAN and in-mode back.
        assertEquals(1, shadowOf(a).getResultCode());
        long id = shadowOf(a).getResultIntent().getLongExtra("id", 0);
        assertTrue(a.isFinishing() && id > 0);

        BookInputActivity b = open(id);
        assertEquals("4901234567894", text(b, R.id.txt_book_jan));
        assertEquals("使用中", text(b, R.id.txt_book_inmode));
        // The wide button hides the name column, and the product name is then read from the
        // wide-layout view.
        click(b, R.id.btn_wide_mei);
        assertEquals(View.GONE, b.findViewById(R.id.tv_names).getVisibility());
        assertEquals("モイストリップ", text(b, R.id.tv_book_product_name));

        click(b, R.id.btn_book_delete);
        positive();
        // After confirmation, result code 2 reports the delete and the product table is empty.
        assertEquals(2, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
        assertEquals(0, count(BookTable.TABLE_NAME));
    }

    @Test
    public void duplicateJanOrProductIdIsRefused() {
        // One stored product owns both this JAN and product id P-1. A new product repeating either
        // value is refused with the same message and nothing is saved.
        insert(BookTable.TABLE_NAME, "parent_id", -1, "product_name", "A", "jan", "4900000000001", "product_id", "P-1");
        BookInputActivity a = open(-1L);
        type(a, R.id.txt_book_product_name, "B");
        type(a, R.id.txt_book_product_id, "P-1");
        click(a, R.id.btn_book_save);
        assertEquals(a.getString(R.string.err_jan_existed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.txt_book_product_id, "P-2");
        type(a, R.id.txt_book_jan, "4900000000001");
        // Clears the earlier toast so the assertion sees the one from this save, not the leftover
        // from the first attempt.
        ShadowToast.reset();
        click(a, R.id.btn_book_save);
        assertEquals(a.getString(R.string.err_jan_existed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(1, count(BookTable.TABLE_NAME));
    }

    @Test
    public void savingAnExistingProductUpdatesItsRow() {
        // Opening an existing id and saving returns that same id, keeps a single row and stores
        // the edited name.
        long id = insert(BookTable.TABLE_NAME, "parent_id", -1, "product_name", "A", "jan", "4900000000001");
        BookInputActivity a = open(id);
        type(a, R.id.txt_book_product_name, "A2");
        click(a, R.id.btn_book_save);
        assertEquals(id, shadowOf(a).getResultIntent().getLongExtra("id", 0));
        assertEquals(1, count(BookTable.TABLE_NAME));
        assertEquals("A2", new CosmeDatabaseHelper(a).bookTable.getProductName(id));
    }

    @Test
    public void janShorterThanBarcodeLenIsRefused() {
        BookInputActivity a = open(-1L);
        // A four-digit JAN is refused with the input error, and loader 0 is never created, so no
        // lookup starts.
        type(a, R.id.txt_book_jan, "1234");
        click(a, R.id.btn_book_jan);
        assertEquals(a.getString(R.string.err_jan_input), ShadowToast.getTextOfLatestToast());
        assertNull(a.getLoaderManager().getLoader(0));
    }

    @Test
    public void job18_cameraImageIsResizedRotatedZoomedAndSaved() {
        // Committed before open so the screen applies these size and rotation values to the camera
        // result below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ini_value_image_size", "2").putString("ini_value_image_rotate", "90").commit();
        BookInputActivity a = open(-1L);
        type(a, R.id.txt_book_product_name, "C");
        click(a, R.id.btn_book_img_change);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = png(400, 200);
        // The camera writes to the EXTRA_OUTPUT URI, so the PNG is registered there and RESULT_OK
        // comes back with no data Intent. The screen must read the photo from that URI.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(photo));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        ImageView thumb = (ImageView) a.findViewById(R.id.book_image);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());   // 400x200 → 大(200) に縮小して右に90度
        assertEquals(200, shown.getHeight());
        // Tapping the thumbnail opens a dialog showing the image.
        thumb.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(a, R.id.btn_book_save);
        long id = shadowOf(a).getResultIntent().getLongExtra("id", 0);
        // Reads the saved blob straight from the table to check that the stored image has the same
        // 200 height as the one shown.
        SQLiteDatabase db = new CosmeDatabaseHelper(a).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT img FROM dat_cosme WHERE _id=" + id, null);
        c.moveToFirst();
        byte[] blob = c.getBlob(0);
        c.close();
        db.close();
        assertEquals(200, BitmapFactory.decodeByteArray(blob, 0, blob.length).getHeight());
    }

    /**
     * Depth-first search for the first ZoomView under v, returning null when there is none. It is
     * used to reach the page view the pager created.
     */
    static ZoomView findZoom(View v) {
        if (v instanceof ZoomView) return (ZoomView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ZoomView z = findZoom(((ViewGroup) v).getChildAt(i));
            if (z != null) return z;
        }
        return null;
    }

    @Test
    public void job19_detailListRowsOpenDetailAndImagePager() {
        // Async loads run inline, so each thumbnail is set as soon as getView returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long id = insert(BookTable.TABLE_NAME, "parent_id", -1, "product_name", "D", "jan", "4900000000002");
        // Two history rows for one product: a shop entry (mode 0) with a 40×30 image and a mode 2
        // entry with a 30×40 image. The shop entry is the first row shown.
        long shop = insert(HistoryTable.TABLE_NAME, "cosme_id", id, "mode", 0, "meidate", "2024/03/01",
                "shop_name", "ショップA", "price", 1980, "img", png(40, 30));
        insert(HistoryTable.TABLE_NAME, "cosme_id", id, "mode", 2, "meidate", "2024/02/01",
                "memo", "半分", "img", png(30, 40));
        BookInputActivity a = open(id);
        ListView list = (ListView) a.findViewById(R.id.list_meisai);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.lbl_meisai_null).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024/03/01", ((TextView) row.findViewById(R.id.meiMeiDate)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.meiMode)).getText().toString().contains("【ショップA】"));
        ImageView thumb = (ImageView) row.findViewById(R.id.small_img);
        // Widths of 128 here and 96 below match a 40×30 and a 30×40 image, each scaled so its
        // longest side is 128.
        assertEquals(128, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth()); // DBの画像（40x30）
        // 行が2行目に使い回された後で1行目の読み込みが終わっても、画像は2行目（30x40）のまま
        java.util.List<Runnable> loads = new java.util.ArrayList<>();
        // Loads are queued instead of run, so their finishing order can be chosen. Index 0 belongs
        // to the view bound to row 0, and index 1 to the same view rebound to row 1.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        // Row 1's load finishes first and row 0's stale load finishes last. The assertion expects
        // row 1's picture to survive that late result.
        loads.get(1).run();
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView reusedThumb = (ImageView) reused.findViewById(R.id.small_img);
        assertEquals(96, ((BitmapDrawable) reusedThumb.getDrawable()).getBitmap().getWidth());
        // Restores inline execution for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Tapping the shop row opens the detail screen with that history row's id.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BookMeisaiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shop, detail.getLongExtra("id", 0));

        thumb.performClick();
        // Moves the paused looper clock 100 ms ahead, so delayed posts from the tap run as well as
        // pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pager_area).getVisibility());
        ViewPager pager = (ViewPager) a.findViewById(R.id.image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager holds both images, starts on page 1 and shows a swipe hint toast. Home closes
        // it again.
        assertEquals(1, pager.getCurrentItem());
        ZoomView page = findZoom(pager);
        assertNotNull(page.getDrawable());
        assertEquals(a.getString(R.string.msg_swaip), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, a.findViewById(R.id.pager_area).getVisibility());
    }

    @Test
    public void addingDetailToUnsavedProductSavesItFirst() {
        // The stored product holds this JAN, so the first attempt below collides with it.
        insert(BookTable.TABLE_NAME, "parent_id", -1, "product_name", "D", "jan", "4900000000003");
        BookInputActivity a = open(-1L);
        type(a, R.id.txt_book_product_name, "E");
        // 保存済みのJANなら保存ボタンと同じく断り、何も保存しない
        type(a, R.id.txt_book_jan, "4900000000003");
        // The save-first confirmation is accepted, yet the duplicate JAN stops the flow before any
        // detail screen opens.
        click(a, R.id.btn_new_mei);
        positive();
        assertEquals(a.getString(R.string.err_jan_existed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, count(BookTable.TABLE_NAME));

        // With the JAN cleared, the dialog's message is checked and confirming saves the product
        // as a second row. The detail screen then receives the new id as cosme_id.
        type(a, R.id.txt_book_jan, "");
        click(a, R.id.btn_new_mei);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_new_mei_no_cosme), shadowOf(ask).getMessage().toString());
        positive();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BookMeisaiActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getLongExtra("cosme_id", 0) > 0);
        assertEquals(2, count(BookTable.TABLE_NAME));
    }
}

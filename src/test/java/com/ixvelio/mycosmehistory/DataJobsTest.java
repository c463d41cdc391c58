package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * バックアップ・リストア、設定画面、ヘルプ・ヒント (メイン画面のメニューから)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataJobsTest {

    private MainActivity main;
    private long bookId;
    private long detailId;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask の doInBackground をその場で実行し、結果はメインルーパーで受け取る
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.setupActivity(MainActivity.class);
        SQLiteDatabase db = main.dbHelper.getWritableDatabase();
        ContentValues folder = new ContentValues();
        folder.put("parent_id", -1);
        folder.put("name", "化粧水");
        db.insert(FolderTable.TABLE_NAME, null, folder);
        ContentValues book = new ContentValues();
        book.put("parent_id", -1);
        book.put("product_name", "ローションA");
        book.put("img", png(Color.RED));
        book.putNull("caption");   // 値のない列もバックアップできる
        bookId = db.insert(BookTable.TABLE_NAME, null, book);
        ContentValues detail = new ContentValues();
        detail.put("cosme_id", bookId);
        detail.put("memo", "1行目\n2行目");
        detail.put("img", png(Color.BLUE));
        detailId = db.insert(HistoryTable.TABLE_NAME, null, detail);
        main.folderAdapter.reloadCurrent();
    }

    private static byte[] png(int color) {
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // メニューを選び、確認ダイアログで OK を押す
    private void runFromMenu(int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "MyCosmeHistory");
    }

    private String query(String sql) {
        Cursor c = main.dbHelper.getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    @Test
    public void backupWritesCsvAndImages() {
        // SDカードがなければ失敗を知らせ、何も書かない
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        runFromMenu(R.id.action_backup);
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_backup_result_fail), shadowOf(fail).getMessage().toString());
        assertFalse(new File("dat_cosme.csv").exists());
        fail.dismiss();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        runFromMenu(R.id.action_backup);

        assertEquals("バックアップしました", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"dat_folder.csv", "dat_cosme.csv", "dat_meisai.csv",
                "image/" + bookId + ".png", "image/" + detailId + "-1.png"}) {
            assertTrue(name, new File(backupDir(), name).isFile());
        }
        assertFalse(main.progressDialog.isShowing());
    }

    @Test
    public void restoreBringsBackupBackAtRoot() {
        runFromMenu(R.id.action_backup);
        SQLiteDatabase db = main.dbHelper.getWritableDatabase();
        db.delete(HistoryTable.TABLE_NAME, null, null);
        db.delete(BookTable.TABLE_NAME, null, null);
        db.delete(FolderTable.TABLE_NAME, null, null);
        main.folderAdapter.openFolder(-1);
        assertEquals(0, main.folderAdapter.getCount());

        runFromMenu(R.id.action_restore);

        assertEquals("リストアしました", ShadowToast.getTextOfLatestToast());
        assertEquals("化粧水", query("SELECT name FROM " + FolderTable.TABLE_NAME));
        assertEquals("ローションA", query("SELECT product_name FROM " + BookTable.TABLE_NAME + " WHERE _id=" + bookId));
        assertEquals("", query("SELECT caption FROM " + BookTable.TABLE_NAME + " WHERE _id=" + bookId));
        assertEquals("1行目\n2行目", query("SELECT memo FROM " + HistoryTable.TABLE_NAME + " WHERE cosme_id=" + bookId));
        assertEquals("1", query("SELECT count(*) FROM " + BookTable.TABLE_NAME + " WHERE img IS NOT NULL"));
        assertEquals("1", query("SELECT count(*) FROM " + HistoryTable.TABLE_NAME + " WHERE img IS NOT NULL"));
        // 一覧はルートで開き直される (フォルダと商品)
        assertEquals(-1, main.folderAdapter.getCurrentFolderId());
        assertEquals(2, main.folderAdapter.getCount());
        // 進捗の最大は商品と明細の行数の合計
        assertEquals(2, main.progressDialog.getMax());
    }

    @Test
    public void restoreWithoutBackupReportsFailure() {
        assertFalse(backupDir().exists());

        runFromMenu(R.id.action_restore);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.msg_restore_result_fail), shadowOf(dialog).getMessage().toString());
        assertEquals("1", query("SELECT count(*) FROM " + BookTable.TABLE_NAME));
    }

    @Test
    public void settingsScreenChoosesBswForBackup() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Preference pref = settings.findPreference("ini_value_backup_ext");
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);  // bsw
        idle();
        assertEquals("1", MainActivity.prefs.getString("ini_value_backup_ext", ""));

        runFromMenu(R.id.action_backup);

        File bsw = new File(backupDir(), "image/" + bookId + ".bsw");
        assertTrue(bsw.isFile());
        assertFalse(new File(backupDir(), "image/" + bookId + ".png").exists());
        try (FileInputStream in = new FileInputStream(bsw)) {
            assertEquals(0x30, in.read());   // 先頭1バイトの後に PNG が続く
            assertEquals(0x89, in.read());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void helpShowsSavedCountAndTipCloses() {
        shadowOf(main).clickMenuItem(R.id.action_help);
        Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("登録商品数：1件", ((TextView) help.findViewById(R.id.saved_book_count)).getText().toString());
        help.findViewById(R.id.btn_help_close).performClick();
        assertTrue(help.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_tips);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("id", -1));
        Activity tip = null;
        for (int i = 0; i < 10; i++) {   // ランダムに選ばれたヒントは毎回本文がある
            tip = Robolectric.buildActivity(InterHelpActivity.class, intent).setup().get();
            assertFalse(((TextView) tip.findViewById(R.id.msg_inter_help)).getText().toString().isEmpty());
        }
        tip.findViewById(R.id.btn_inter_help_close).performClick();
        assertTrue(tip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
    }
}

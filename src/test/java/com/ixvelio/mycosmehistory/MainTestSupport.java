/*
 * Shared helpers for the main-screen tests: seeding product and folder rows through the app's own
 * database helper, starting MainActivity, and driving its list, buttons, menu and the latest alert
 * dialog. Each action helper idles the main looper afterwards, so list reloads and dialogs are in
 * place before the caller asserts.
 */
package com.ixvelio.mycosmehistory;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** メイン画面のテストの共通処理 */
final class MainTestSupport {
    private MainTestSupport() {
    }

    /**
     * Opens through CosmeDatabaseHelper so table creation and upgrades run; the caller closes the
     * connection.
     */
    static SQLiteDatabase db() {
        return new CosmeDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static long book(SQLiteDatabase db, long parent, String name, String jan, String maker, String series) {
        ContentValues v = new ContentValues();
        v.put("parent_id", parent);
        v.put("product_name", name);
        v.put("jan", jan);
        v.put("maker_name", maker);
        v.put("series_name", series);
        // Returns the new row id, which tests compare with id extras; parent -1 is the root in
        // these tests.
        return db.insert(BookTable.TABLE_NAME, null, v);
    }

    static long folder(SQLiteDatabase db, long parent, String name) {
        ContentValues v = new ContentValues();
        v.put("parent_id", parent);
        v.put("name", name);
        return db.insert(FolderTable.TABLE_NAME, null, v);
    }

    /** ランチャーと同じく起動し、スプラッシュの起動記録を消す */
    static MainActivity start() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Idles before clearing so the splash launch made at startup is recorded first and then
        // dropped, leaving only the test's own launches.
        idle();
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(MainActivity a, int pos) {
        ListView lv = (ListView) a.findViewById(R.id.folder_list);
        // Passes a null view, with the position also used as the row id.
        lv.performItemClick(null, pos, pos);
        idle();
    }

    static void longTap(MainActivity a, int pos) {
        ListView lv = (ListView) a.findViewById(R.id.folder_list);
        // Calls the registered long-click listener directly with a null view and the position as
        // id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        idle();
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void menu(MainActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String name(MainActivity a, int pos) {
        return ((BookItem) a.folderAdapter.getItem(pos)).getName();
    }

    static String path(MainActivity a) {
        return ((TextView) a.findViewById(R.id.folder_path)).getText().toString();
    }

    /** ボタン上の画像のリソースID */
    static int arrow(MainActivity a, int id) {
        // Index 1 of getCompoundDrawables is the top drawable, and the shadow reports the resource
        // it was loaded from.
        return shadowOf(((Button) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }
}

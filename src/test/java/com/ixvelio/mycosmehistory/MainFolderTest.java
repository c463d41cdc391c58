/*
 * Drives the main list's folder operations through the MainTestSupport helpers. It covers renaming
 * and cutting from a row's long-press menu, deleting a folder with everything under it,
 * multi-select cut and paste, refused pastes, and trashing checked rows. Each test seeds folders
 * and books, starts the screen, and checks the adapter, toasts, button visibility and table
 * counts. AsyncTasks run inline, so each action's result is visible once the helper returns.
 */
package com.ixvelio.mycosmehistory;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.ixvelio.mycosmehistory.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** フォルダメニュー・切り取りと貼り付け・複数選択 (ジョブ4〜6) と貼り付け・削除の規則 */
@RunWith(RobolectricTestRunner.class)
public class MainFolderTest {

    /**
     * Set before every test so database work started by the screen finishes synchronously.
     */
    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Counts the rows of table and closes the connection it opened.
     */
    private static long count(String table) {
        SQLiteDatabase db = db();
        long n = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    @Test
    public void folderMenuRenamesAndCuts() {
        SQLiteDatabase db = db();
        folder(db, -1, "A");
        db.close();
        MainActivity a = start();
        longTap(a, 0);
        // Long-press menu item 0 renames the folder through a dialog whose view is the text field.
        chooseItem(0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Lips");
        ok();
        assertEquals("Lips", name(a, 0));
        longTap(a, 0);
        // Item 2 cuts the folder: the paste button appears and a toast reports one cut item.
        chooseItem(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_u_paste).getVisibility());
        assertEquals("1 " + a.getString(R.string.msg_pop_cut_count), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderDeleteTakesItsSubtree() {
        SQLiteDatabase db = db();
        long f = folder(db, -1, "A");
        long sub = folder(db, f, "B");
        book(db, sub, "Deep", "", "", "");
        book(db, -1, "Top", "", "", "");
        db.close();
        MainActivity a = start();
        longTap(a, 0);
        // Item 1 deletes A after confirmation, taking sub-folder B and the book inside it. Only
        // the top-level book stays.
        chooseItem(1);
        ok();
        assertEquals(1, a.folderAdapter.getCount());
        assertEquals("Top", name(a, 0));
        assertEquals(0, count(FolderTable.TABLE_NAME));
        assertEquals(1, count(BookTable.TABLE_NAME));
    }

    @Test
    public void multiSelectCutThenPasteMovesRows() {
        SQLiteDatabase db = db();
        folder(db, -1, "A");
        book(db, -1, "X", "", "", "");
        book(db, -1, "Y", "", "", "");
        db.close();
        MainActivity a = start();
        menu(a, R.id.action_multi_select);
        // Rows 1 and 2 are the two books listed after folder A at row 0. They are cut and
        // multi-select ends. Tapping row 0 then enters A, where paste moves both books in and
        // hides the paste button.
        tap(a, 1);
        tap(a, 2);
        click(a, R.id.btn_u_cut);
        click(a, R.id.btn_u_end);
        tap(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_u_paste).getVisibility());
        click(a, R.id.btn_u_paste);
        assertEquals(View.GONE, a.findViewById(R.id.btn_u_paste).getVisibility());
        assertEquals(2, a.folderAdapter.getCount());
        click(a, R.id.btn_u_home);
        // Back at the root only folder A is left, which shows the books were moved.
        assertEquals(1, a.folderAdapter.getCount());
    }

    @Test
    public void pasteIntoSameFolderOrIntoCutFolderIsRefused() {
        SQLiteDatabase db = db();
        folder(db, -1, "A");
        db.close();
        MainActivity a = start();
        longTap(a, 0);
        chooseItem(2);
        // Pasting into A's own parent is refused, and so is pasting inside A itself. The path
        // shows the screen is inside A, and no folder row is added.
        click(a, R.id.btn_u_paste);
        assertEquals(a.getString(R.string.err_pop_sameparent), ShadowToast.getTextOfLatestToast());
        tap(a, 0);
        click(a, R.id.btn_u_paste);
        assertEquals(a.getString(R.string.err_pop_place), ShadowToast.getTextOfLatestToast());
        assertEquals("/A", path(a));
        assertEquals(1, count(FolderTable.TABLE_NAME));
    }

    @Test
    public void multiSelectTrashesCheckedRows() {
        SQLiteDatabase db = db();
        long f = folder(db, -1, "F");
        book(db, f, "Inner", "", "", "");
        book(db, -1, "X", "", "", "");
        book(db, -1, "Y", "", "", "");
        db.close();
        MainActivity a = start();
        menu(a, R.id.action_multi_select);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttons_multi).getVisibility());
        // The trash icon keeps its hidden drawable until a row is checked.
        assertEquals(R.drawable.trashbox_hide, arrow(a, R.id.btn_u_trashbox));
        tap(a, 0);
        tap(a, 1);
        assertEquals(R.drawable.trashbox, arrow(a, R.id.btn_u_trashbox));
        click(a, R.id.btn_u_trashbox);
        // Trashing folder F also removes the book inside it, leaving only Y in the list and one
        // book row.
        ok();
        assertEquals(1, a.folderAdapter.getCount());
        assertEquals("Y", name(a, 0));
        assertEquals(1, count(BookTable.TABLE_NAME));
        // Ending multi-select brings the normal button bar back.
        click(a, R.id.btn_u_end);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttons_normal).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.buttons_multi).getVisibility());
    }
}

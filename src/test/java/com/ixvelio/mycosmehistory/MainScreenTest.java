/*
 * Checks the main screen's startup listing, the database upgrade from version 1, folder creation
 * and folder navigation with its back, forward, up, home and path buttons. Each test seeds the
 * database through MainTestSupport, starts MainActivity, then reads the adapter, the path label
 * and the arrow drawables to see where navigation stands. Arrow buttons switch between a normal
 * and a hide drawable, so the drawable id tells whether that move is possible.
 */
package com.ixvelio.mycosmehistory;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ixvelio.mycosmehistory.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 起動・新しいフォルダ・フォルダ移動 (ジョブ1〜3) と戻る・進むの履歴 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startOpensRootWithFoldersThenProductsAndSplash() {
        SQLiteDatabase db = db();
        book(db, -1, "Lip", "", "M", "S");
        long base = folder(db, -1, "Base");
        book(db, base, "Foundation", "", "M", "S");
        db.close();
        // setupActivity is used directly instead of start() so the splash launch record is still
        // there to check.
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        idle();
        // Folders come before products: the folder Base at 0 counts its one product, and the root
        // product Lip is at 1; Foundation sits inside Base and is not listed.
        assertEquals(2, a.folderAdapter.getCount());
        assertEquals("Base", name(a, 0));
        assertEquals(1, ((BookItem) a.folderAdapter.getItem(0)).getAmount());
        assertEquals("Lip", name(a, 1));
        assertEquals("/", path(a));
        // At the root the path bar holds only the root button.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.buttons_folder_path)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.lbl_folder_null).getVisibility());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper three seconds is enough for the splash to finish itself.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void version1DatabaseIsUpgradedOrLeftAsItWas() {
        // 版1の商品に名前のない行があると、新しい表 (product_name not null) に移せない
        File file = RuntimeEnvironment.getApplication().getDatabasePath("cosme.db");
        file.getParentFile().mkdirs();
        // Builds a version 1 file by hand with product_name nullable and one row lacking a name.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("create table dat_cosme (_id integer primary key autoincrement, parent_id integer not null, product_name text, jan text)");
        v1.execSQL("create table dat_folder (_id integer primary key autoincrement, parent_id integer not null, name text not null)");
        v1.execSQL("insert into dat_cosme (parent_id, jan) values (-1, '4900000000001')");
        v1.setVersion(1);
        v1.close();
        try {
            // Opening through the helper must fail on that row, and afterwards the file is still
            // version 1 with its row, so the failed upgrade changed nothing.
            db();
            fail();
        } catch (SQLiteException expected) {
        }
        v1 = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(1, v1.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(v1, BookTable.TABLE_NAME));

        // 直せば次に開いた時に移し終える
        v1.execSQL("update dat_cosme set product_name = 'Lip'");
        v1.close();
        // Once the name is filled in, the next open upgrades to version 2 and keeps the row's JAN.
        SQLiteDatabase db = db();
        assertEquals(2, db.getVersion());
        assertEquals("4900000000001", DatabaseUtils.stringForQuery(db, "SELECT jan FROM dat_cosme WHERE product_name = 'Lip'", null));
        db.close();
    }

    @Test
    public void newFolderIgnoresBlankName() {
        MainActivity a = start();
        // An empty root shows the empty-list label.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lbl_folder_null).getVisibility());
        menu(a, R.id.action_new_folder);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("  ");
        // OK on a name of only spaces adds no folder.
        ok();
        assertEquals(0, a.folderAdapter.getCount());
        menu(a, R.id.action_new_folder);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Eye");
        ok();
        assertEquals(1, a.folderAdapter.getCount());
        assertEquals("Eye", name(a, 0));
    }

    @Test
    public void movesThroughFolders() {
        SQLiteDatabase db = db();
        long f = folder(db, -1, "A");
        folder(db, f, "B");
        db.close();
        MainActivity a = start();
        // At the root there is no parent, so the up arrow uses its hide drawable.
        assertEquals(R.drawable.arrow_up_hide, arrow(a, R.id.btn_u_up));
        tap(a, 0);
        // Both taps hit position 0: A at the root, then B inside A.
        tap(a, 0);
        assertEquals("/A/B", path(a));
        assertEquals(R.drawable.arrow_up, arrow(a, R.id.btn_u_up));
        assertEquals(R.drawable.arrow_left, arrow(a, R.id.btn_u_prev));
        // Forward is hidden because nothing has been backed out of yet.
        assertEquals(R.drawable.arrow_right_hide, arrow(a, R.id.btn_u_next));
        click(a, R.id.btn_u_prev);
        assertEquals("/A", path(a));
        assertEquals(R.drawable.arrow_right, arrow(a, R.id.btn_u_next));
        click(a, R.id.btn_u_next);
        assertEquals("/A/B", path(a));
        click(a, R.id.btn_u_up);
        assertEquals("/A", path(a));
        click(a, R.id.btn_u_home);
        assertEquals("/", path(a));
        assertEquals(R.drawable.arrow_up_hide, arrow(a, R.id.btn_u_up));
        tap(a, 0);
        tap(a, 0);
        // パスボタン [/][A]/[B] の A
        LinearLayout buttons = (LinearLayout) a.findViewById(R.id.buttons_folder_path);
        // At /A/B the bar has four children, and child 1 is the button for A.
        assertEquals(4, buttons.getChildCount());
        buttons.getChildAt(1).findViewById(R.id.btn_folder).performClick();
        idle();
        assertEquals("/A", path(a));
        ((Button) buttons.getChildAt(0).findViewById(R.id.btn_folder)).performClick();
        idle();
        assertEquals("/", path(a));
    }

    @Test
    public void newMoveDropsForwardHistory() {
        SQLiteDatabase db = db();
        folder(db, -1, "A");
        folder(db, -1, "C");
        db.close();
        MainActivity a = start();
        // Back is hidden at first since the history holds only the root.
        assertEquals(R.drawable.arrow_left_hide, arrow(a, R.id.btn_u_prev));
        tap(a, 0);
        click(a, R.id.btn_u_prev);
        assertEquals(R.drawable.arrow_right, arrow(a, R.id.btn_u_next));
        // Opening C after backing out of A drops A from the forward history, so forward is hidden
        // and clicking it stays on /C.
        tap(a, 1);
        assertEquals("/C", path(a));
        assertEquals(R.drawable.arrow_right_hide, arrow(a, R.id.btn_u_next));
        click(a, R.id.btn_u_next);
        assertEquals("/C", path(a));
        // Back from C reaches the root with back hidden there, so A is not kept behind the root
        // either.
        click(a, R.id.btn_u_prev);
        assertEquals("/", path(a));
        assertEquals(R.drawable.arrow_left_hide, arrow(a, R.id.btn_u_prev));
    }
}

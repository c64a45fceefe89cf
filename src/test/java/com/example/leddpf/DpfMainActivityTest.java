package com.example.leddpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.H806SB;

@RunWith(RobolectricTestRunner.class)
public class DpfMainActivityTest {
    H806SB controller;

    @Before
    public void setUp() throws Exception {
        controller = new H806SB("127.0.0.1", 5);
        Launch.forget();
    }

    @After
    public void tearDown() throws Exception {
        controller.close();
    }

    // started and linked to the controller, its tiles laid out
    static DpfMainActivity linked(int tiles) throws Exception {
        DpfMainActivity a = Launch.start();
        assertTrue(Launch.waitFor(() -> a.tv_title.getCurrentTextColor() == 0xff00ff00, 10));
        GridView grid = a.findViewById(R.id.workspace);
        assertTrue(Launch.waitFor(() -> grid.getChildCount() == tiles, 5));
        return a;
    }

    static Object tile(DpfMainActivity a, int i, String key) {
        return ((Map<?, ?>) ((GridView) a.findViewById(R.id.workspace)).getItemAtPosition(i)).get(key);
    }

    @Test
    public void startShowsATilePerFileOnTheController() throws Exception {
        DpfMainActivity a = linked(6);
        assertEquals("NO.5", tile(a, 4, "ItemText"));
        assertEquals("DAT", tile(a, 5, "ItemText"));
        assertTrue(Launch.waitFor(() -> controller.speed == 25 && controller.byteNum == 16 * 16 * 3, 5));
    }

    @Test
    public void tapPlaysTheFileAndHighlightsItsTile() throws Exception {
        GridView grid = linked(6).findViewById(R.id.workspace);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(Launch.waitFor(() -> controller.playing == 2, 5));
        assertEquals(0xff00007f, ((android.graphics.drawable.ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void longPressAndOkDeleteTheFile() throws Exception {
        DpfMainActivity a = linked(6);
        GridView grid = a.findViewById(R.id.workspace);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Launch.waitFor(() -> controller.files.size() == 4, 5));
        assertTrue(Launch.waitFor(() -> ((GridView) a.findViewById(R.id.workspace)).getCount() == 5, 10));

        grid = a.findViewById(R.id.workspace);          // no count comes back (no checked controller): the tiles stay
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        new ActivityDevice().SetCheck(0, false);
        assertFalse(Launch.waitFor(() -> ((GridView) a.findViewById(R.id.workspace)).getCount() != 5, 3));
    }

    public static class Pictures extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path});
            return c;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    static void picture(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // the settings reach the controller, are saved on back and read at the next start
    @Test
    public void settingsAreSentSavedAndRead() throws Exception {
        DpfMainActivity a = linked(6);
        shadowOf(a).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.width)).setText("200");
        ((EditText) a.findViewById(R.id.height)).setText("4");
        ((SeekBar) a.findViewById(R.id.seekBar2)).setProgress(40);
        ((SeekBar) a.findViewById(R.id.seekBar3)).setProgress(20);
        ((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(false);
        assertTrue(Launch.waitFor(() -> controller.speed == 40 && controller.bright == 20 && !controller.single
                && controller.byteNum == 200 * 4 * 3, 5));

        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(3, true);
        ((Spinner) a.findViewById(R.id.spinner2)).setSelection(8, true);
        View edit = a.findViewById(R.id.btEditSculpt);
        assertTrue(Launch.waitFor(() -> edit.getVisibility() == View.VISIBLE, 2));
        edit.performClick();
        Intent sculpt = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitySculpt.class.getName(), sculpt.getComponent().getClassName());
        assertEquals(200, sculpt.getIntExtra("wid", 0));
        assertEquals(4, sculpt.getIntExtra("hei", 0));

        a.findViewById(R.id.selectPicture).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File dir = Files.createTempDirectory("icons").toFile();
        picture(new File(dir, "dat_1.png"));
        picture(new File(dir, "dat_3.png"));
        Pictures.path = dir + "/dat_1.png";
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        shadowOf(a).receiveResult(pick, -1, new Intent().setData(Uri.parse("content://pictures/1")));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tile(a, 0, "ItemImage") instanceof Bitmap);
        assertEquals(R.drawable.i00, tile(a, 1, "ItemImage"));
        assertTrue(tile(a, 2, "ItemImage") instanceof Bitmap);
        SharedPreferences set = a.getSharedPreferences("H806SB", 0);
        assertEquals(200, set.getInt("Width", 0));
        assertEquals(3, set.getInt("RGB", 0));
        assertEquals(8, set.getInt("ScuSel", 0));

        DpfMainActivity b = Launch.start();
        assertEquals(4, b.hei);
        assertEquals(3, b.rgb_sel);
        assertEquals(8, b.scu_sel);
        assertEquals(Pictures.path, b.iconPath);
    }

    @Test
    public void backLeavesSettingsThenAsksForASecondPress() throws Exception {
        DpfMainActivity a = Launch.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(a).clickMenuItem(2);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.findViewById(R.id.workspace) != null);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(a.getString(R.string.pressAgainToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void wifiMenuOpensTheSystemSettings() throws Exception {
        DpfMainActivity a = Launch.start();
        shadowOf(a).clickMenuItem(4);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}

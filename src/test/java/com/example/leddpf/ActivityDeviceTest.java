package com.example.leddpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.H806SB;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceTest {
    H806SB one, two;

    @Before
    public void setUp() throws Exception {
        one = new H806SB("127.0.0.1", 3);
        two = new H806SB("127.0.0.2", 4);
        Launch.forget();
    }

    // the Wi-Fi panels' ScanAPThreads post to their handlers for ten seconds: they end within their test, and
    // their last messages run here, not in the next test's start, where Robolectric has no application yet
    @After
    public void tearDown() throws Exception {
        while (scanning())
            Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        one.close();
        two.close();
    }

    static boolean scanning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().endsWith("$ScanAPThread"))
                    return true;
        return false;
    }

    // the main screen, linked
    static DpfMainActivity main() throws Exception {
        DpfMainActivity a = Launch.start();
        assertTrue(Launch.waitFor(() -> a.tv_title.getCurrentTextColor() == 0xff00ff00, 10));
        return a;
    }

    // menu Device, its list showing both controllers
    static ActivityDevice devices(DpfMainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(3);
        ActivityDevice d = Robolectric.buildActivity(ActivityDevice.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Launch.waitFor(() -> d.list.getChildCount() == 2, 10));
        return d;
    }

    static int row(ActivityDevice d, H806SB c) {
        for (int i = 0; i < d.GetDeviceNum(); i++)
            if (d.GetSSID(i).equals(c.ssid))
                return i;
        return -1;
    }

    static String text(ActivityDevice d, int row, int id) {
        return ((TextView) d.list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void devicesListsTheControllersAndOnlyCheckedOnesGetCommands() throws Exception {
        DpfMainActivity main = main();
        two.ap = "HomeNet";
        ActivityDevice d = devices(main);
        assertEquals(new HashSet<>(Arrays.asList(one.ssid, two.ssid)), new HashSet<>(Arrays.asList(text(d, 0, R.id.text_ssid), text(d, 1, R.id.text_ssid))));

        shadowOf(d).clickMenuItem(1);                   // search again
        assertEquals(0, d.list.getAdapter().getCount());
        assertTrue(Launch.waitFor(() -> d.list.getChildCount() == 2, 10));
        int k = row(d, two);
        assertEquals("HomeNet", text(d, k, R.id.text_ap));
        ((CheckBox) d.list.getChildAt(k).findViewById(R.id.checkBox1)).setChecked(false);
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());

        GridView grid = main.findViewById(R.id.workspace);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(Launch.waitFor(() -> one.playing == 1, 5));
        Thread.sleep(300);
        assertEquals(-1, two.playing);
    }

    @Test
    public void wifiPanelConfiguresOneController() throws Exception {
        ScanResult router = new ScanResult();
        router.SSID = "HomeNet";
        router.capabilities = "[WPA2-PSK-CCMP]";
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(router));
        ActivityDevice d = devices(main());
        int k = row(d, two);
        String factory = two.ssid;
        d.list.performItemClick(d.list.getChildAt(k), k, k);
        assertEquals(d.getString(R.string.version) + 0x0105, ((TextView) d.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(factory, ((EditText) d.findViewById(R.id.ssid)).getText().toString());
        assertTrue(Launch.waitFor(() -> "HomeNet".equals(d.apssid), 5));   // the router picked from the scan
        ((EditText) d.findViewById(R.id.appassword)).setText("routerpw-routerpw-routerpw-routerpw");   // 35: the field holds 32
        ((CheckBox) d.findViewById(R.id.check_ssid)).setChecked(true);
        ((EditText) d.findViewById(R.id.ssid)).setText("Lämp2");
        ((EditText) d.findViewById(R.id.password)).setText("lamppw");
        d.findViewById(R.id.ok).performClick();
        assertTrue(Launch.waitFor(() -> "Lämp2".equals(d.GetSSID(k)) && "HomeNet".equals(d.GetAP(k)), 5));
        assertEquals("routerpw-routerpw-routerpw-route", two.apPassword);
        assertEquals("lamppw", two.password);
        assertEquals("", one.ap);

        assertTrue(Launch.waitFor(() -> d.list.getChildCount() == 2, 5));
        d.list.performItemClick(d.list.getChildAt(k), k, k);
        ((CheckBox) d.findViewById(R.id.check_ap)).setChecked(false);
        d.findViewById(R.id.ok).performClick();
        assertEquals(d.getString(R.string.not_select), ShadowToast.getTextOfLatestToast());
        ((CheckBox) d.findViewById(R.id.check_upgrade)).setChecked(true);
        d.findViewById(R.id.ok).performClick();
        assertTrue(Launch.waitFor(() -> two.upgrades == 1, 5));
        assertEquals(0, one.upgrades);

        assertTrue(Launch.waitFor(() -> d.list.getChildCount() == 2, 5));
        d.list.performItemClick(d.list.getChildAt(k), k, k);
        ((CheckBox) d.findViewById(R.id.restore_factory)).setChecked(true);
        d.findViewById(R.id.ok).performClick();
        assertTrue(Launch.waitFor(() -> factory.equals(d.GetSSID(k)) && d.GetAP(k).isEmpty(), 5));

        d.list.performItemClick(d.list.getChildAt(k), k, k);
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.findViewById(R.id.listView1) != null);
        assertFalse(d.isFinishing());
    }

    // ConfigActivity, the older copy of this panel: it opens, shows the version, and its upgrade box stays checked
    @Test
    public void configActivityOpensAndKeepsItsUpgradeBox() {
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class).putExtra("VERSION", (short) 105);
        ConfigActivity c = Robolectric.buildActivity(ConfigActivity.class, in).setup().get();
        assertEquals(c.getString(R.string.version) + "1.0.5", ((TextView) c.findViewById(R.id.tv_version)).getText().toString());
        c.chk_upgrade.setChecked(true);
        assertTrue(c.chk_upgrade.isChecked());
        assertFalse(c.chk_ap.isChecked());
    }

    // native-lib's list: one entry per controller however often it answers, refreshed in place; checks by index
    @Test
    public void listKeepsOneEntryPerControllerAndChecksByIndex() throws Exception {
        DpfMainActivity main = main();
        ActivityDevice d = new ActivityDevice();
        assertTrue(Launch.waitFor(() -> d.GetDeviceNum() == 2, 5));
        int k1 = row(d, one), k2 = row(d, two);
        assertEquals(k1 == 0 ? 0x0100007f : 0x0200007f, main.GetIP());   // first octet in the low byte
        d.SetCheck(k1, false);
        assertEquals(0x0200007f, main.GetIP());
        synchronized (two) {
            two.files.add(new byte[1]);
        }
        assertTrue(Launch.waitFor(() -> main.GetDatFileNum() == 5, 5));
        assertEquals(2, d.GetDeviceNum());
        assertFalse(d.GetCheck(k1));
        assertTrue(d.GetCheck(k2));
        main.SetFile(1);
        assertTrue(Launch.waitFor(() -> two.playing == 1, 5));
        assertEquals(-1, one.playing);
        d.SetCheck(k2, false);
        assertEquals(0, main.GetIP());
        assertEquals(0, main.GetDatFileNum());
    }
}

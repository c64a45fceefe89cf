package com.example.leddpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.H806SB;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
    // tap "DAT", OK: the FileDialog intent that the main screen asks for
    static Intent askForFile(DpfMainActivity main) {
        GridView grid = main.findViewById(R.id.workspace);
        // The click goes to the tile at position datNum, which must be the DAT tile.
        grid.performItemClick(null, main.datNum, main.datNum);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK button posted, so that the FileDialog start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Collects each row's "key" in list order, so a test can compare the whole listing at once.
     */
    static ArrayList<Object> names(FileDialog f) {
        ArrayList<Object> names = new ArrayList<Object>();
        for (int i = 0; i < f.getListView().getCount(); i++)
            names.add(((Map<?, ?>) f.getListView().getItemAtPosition(i)).get("key"));
        return names;
    }

    @Test
    public void uploadSendsThePickedDatFile() throws Exception {
        try (H806SB controller = new H806SB("127.0.0.1", 5)) {
            // Clears controllers that an earlier test may have left in the list.
            Launch.forget();
            DpfMainActivity main = DpfMainActivityTest.linked(6);
            Intent ask = askForFile(main);
            assertEquals(".dat", ask.getStringExtra("Filter"));
            File dir = Files.createTempDirectory("dats").toFile();
            byte[] dat = new byte[3000];
            // The fixed seed gives the same bytes every run. 3000 bytes take three 1024-byte
            // packets: 1024, 1024 and 952.
            new Random(1).nextBytes(dat);
            Files.write(new File(dir, "show.dat").toPath(), dat);
            Files.write(new File(dir, "notes.txt").toPath(), dat);
            new File(dir, "sub").mkdir();

            // The "dir" extra opens the dialog on the temporary folder.
            FileDialog f = Robolectric.buildActivity(FileDialog.class, new Intent(ask).putExtra("dir", dir.getPath())).setup().get();
            ListView list = f.getListView();
            // The ".dat" filter hides notes.txt, "../" comes first, and folders end in "/".
            assertEquals(Arrays.asList("../", "show.dat", "sub/"), names(f));
            // Position 2 is "sub/". An empty folder lists only "../".
            list.performItemClick(null, 2, 2);
            assertEquals(new File(dir, "sub").getPath(), ((TextView) f.findViewById(R.id.path)).getText().toString());
            assertEquals(Arrays.asList("../"), names(f));
            // "../" leads back to the temporary folder, where position 1 is show.dat. Picking a
            // file ends the dialog.
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 1, 1);
            assertTrue(f.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());

            // Robolectric does not pass the result back by itself, so it is handed to the main
            // screen here.
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(f).getResultIntent());
            assertTrue(Launch.waitFor(() -> main.getString(R.string.sendSuccess).equals(ShadowToast.getTextOfLatestToast()), 10));
            assertEquals(7, ((GridView) main.findViewById(R.id.workspace)).getCount());
            // The stub started with five files at indices 0 to 4, so the upload is added as index
            // 5.
            assertArrayEquals(dat, controller.files.get(5));
        }
    }

    @Test
    public void uploadWithNoControllerFails() throws Exception {
        Launch.forget();
        DpfMainActivity main = Launch.start();
        // No controller is started here, so sending this file can only fail.
        File dat = File.createTempFile("show", ".dat");
        shadowOf(main).receiveResult(askForFile(main), Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dat.getPath()));
        assertTrue(Launch.waitFor(() -> main.getString(R.string.sendFail).equals(ShadowToast.getTextOfLatestToast()), 10));
    }

    @Test
    public void anUnreadableFolderShowsTheRoot() throws Exception {
        Intent in = new Intent().putExtra("dir", "/no/such/folder").putExtra("Filter", ".dat");
        FileDialog f = Robolectric.buildActivity(FileDialog.class, in).setup().get();
        assertEquals(f.getString(R.string.cant_read_folder), ShadowToast.getTextOfLatestToast());
        assertEquals("/", ((TextView) f.findViewById(R.id.path)).getText().toString());
        // The root listing is the host's own file system, so this relies on /tmp existing there.
        assertTrue(names(f).contains("tmp/"));
    }
}

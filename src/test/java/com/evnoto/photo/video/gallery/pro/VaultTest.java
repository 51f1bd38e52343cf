/*
 * Exercises the hidden-media vault end to end: tests start the app with TestSupport, hide grid
 * cells from the main screen, open the vault through Login's keypad, and check what unhiding does
 * to files, to the provider's date_modified column and to the JSON lists in AppPreferences. Files
 * left by one test would still be in PhotoUnhideActivity.photoDir, whose path stays the same for
 * the whole run, so setUp clears that folder. The keypad helpers map digits through KEYS and press
 * OK; openLock reaches the password dialog fragment by its tag.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privoto.fragments.PagerFragment;
import com.privoto.model.HiddenItem;
import com.privoto.prefs.SecurityPreferences;
import com.privoto.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vault: hidden menu, rate gate, Login, unhide, change password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class VaultTest {
    /**
     * Indexed by digit value, so KEYS[c - '0'] is the button for the character c.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
    /**
     * One day in milliseconds, used to give files distinct times.
     */
    private static final long DAY = 86400000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.setUp();
        // The hidden folder's path is fixed once per run (a static), so each test starts it empty.
        File[] left = new File(PhotoUnhideActivity.photoDir).listFiles();
        // Only the folder's direct entries are removed; listFiles is null while the folder does
        // not exist, and the loop then does nothing.
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
    }

    @Test
    public void hiddenItemOpensLoginTwiceThenRateDialogUntilRated() throws Exception {
        TestSupport.photo(tmp.getRoot(), "a.jpg", Color.RED, 1500000000000L);
        TestSupport.scan(tmp.getRoot());
        MainActivity main = start();
        // The first two visits to the hidden item go straight to Login.
        for (int i = 0; i < 2; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidden));
            assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The third visit shows a rate dialog and starts nothing.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidden));
        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Negative closes the dialog, but the next visit asks again.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidden));
        assertNull(shadowOf(main).getNextStartedActivity());
        rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Positive opens the app's store page, and from then on visits go to Login again.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().startsWith("market://details"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidden));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unhideSelectAllReturnsFilesToTheirFoldersMediaAndLists() throws Exception {
        File camera = new File(tmp.getRoot(), "Camera");
        TestSupport.photo(camera, "a.jpg", Color.RED, 1500000000000L);
        TestSupport.video(camera, "v.mp4", 1500000000000L + DAY);
        TestSupport.scan(camera);
        MainActivity main = start();
        // Cell 0 is the photo; the pager then turns to its second page, the videos tab, whose cell
        // 0 is the video.
        hide(main, main.findViewById(R.id.grid), 0);
        PagerFragment.pager.setCurrentItem(1);
        TestSupport.idle();
        hide(main, ((PagerFragment) main.getSupportFragmentManager().findFragmentByTag("photo")).videosTab.getView().findViewById(R.id.grid), 0);
        // Hiding takes the file out of its folder and its entry out of the stored lists.
        assertFalse(new File(camera, "a.jpg").exists());
        assertFalse(AppPreferences.getImageList(main).contains("a.jpg"));
        assertFalse(AppPreferences.getVideoList(main).contains("v.mp4"));

        PhotoUnhideActivity vault = openVault(main, "1234");
        GridView grid = vault.findViewById(R.id.gridUnhidePhoto);
        assertEquals(2, grid.getAdapter().getCount());
        // Unhide with nothing selected only shows a toast, and both files stay in the vault.
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unhide));
        assertEquals("Please select at least one photo first!..", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new File(PhotoUnhideActivity.photoDir).list().length);

        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_selectall));
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unhide));
        TestSupport.idle();
        assertEquals("Photos Unhidden", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(new File(camera, "a.jpg").exists() && new File(camera, "v.mp4").exists());
        assertEquals(0, new File(PhotoUnhideActivity.photoDir).list().length);
        // date_modified is in seconds: 1500000000000 ms / 1000 = 1500000000, so the original time
        // survived hiding and unhiding.
        assertEquals("1500000000", mediaDateModified(vault, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "a.jpg")));
        assertEquals(String.valueOf((1500000000000L + DAY) / 1000), mediaDateModified(vault, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(camera, "v.mp4")));
        assertTrue(AppPreferences.getImageList(vault).contains(new File(camera, "a.jpg").getPath()));
        assertTrue(AppPreferences.getVideoList(vault).contains(new File(camera, "v.mp4").getPath()));
        // Unhiding everything leaves an empty record list.
        assertEquals("[]", AppPreferences.getHidePhotoPref(vault));
    }

    /** Unhiding some files keeps the other records; each file goes to its own folder; an unrecorded one to storage. */
    @Test
    public void unhideKeepsOtherRecordsAndUsesEachFilesOwnRecord() throws Exception {
        File camera = new File(tmp.getRoot(), "Camera");
        File trip = new File(tmp.getRoot(), "Trip");
        TestSupport.photo(camera, "a.jpg", Color.RED, 1500000000000L);
        TestSupport.photo(trip, "c.jpg", Color.GREEN, 1500000000000L + 2 * DAY);
        TestSupport.scan(tmp.getRoot());
        MainActivity main = start();
        // Long-pressing cell 0 and tapping cell 1 hides both photos at once.
        hide(main, main.findViewById(R.id.grid), 0, 1);
        // x.jpg is put straight into the vault with no record.
        TestSupport.photo(new File(PhotoUnhideActivity.photoDir), "x.jpg", Color.BLUE, 1500000000000L);

        PhotoUnhideActivity vault = openVault(main, "1234");
        GridView grid = vault.findViewById(R.id.gridUnhidePhoto);
        assertEquals(3, grid.getAdapter().getCount());
        // Long-pressing c selects it alone.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((com.privoto.model.MediaItem) grid.getAdapter().getItem(i)).getPath().endsWith("c.jpg")) {
                grid.getChildAt(i).performLongClick();
            }
        }
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unhide));
        TestSupport.idle();
        assertTrue(new File(trip, "c.jpg").exists());
        String records = AppPreferences.getHidePhotoPref(vault);
        // a's record stays and c's is dropped.
        assertTrue(records, records.contains("\"a.jpg\"") && !records.contains("c.jpg"));

        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_selectall));
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unhide));
        TestSupport.idle();
        assertTrue(new File(camera, "a.jpg").exists());
        // x.jpg has no record, so it lands at the storage root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "x.jpg").exists());
        assertEquals("1500000000", mediaDateModified(vault, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "a.jpg")));
        assertEquals("[]", AppPreferences.getHidePhotoPref(vault));
    }

    /** A long press selects; files return under their first names, beside same-named ones; a failed copy keeps the file hidden. */
    @Test
    public void unhideRestoresNamesKeepsOtherFilesAndKeepsWhatItCannotPlace() throws Exception {
        File camera = new File(tmp.getRoot(), "Camera");
        File vaultDir = new File(PhotoUnhideActivity.photoDir);
        TestSupport.photo(camera, "a.jpg", Color.RED, 1500000000000L);
        TestSupport.photo(vaultDir, "a.jpg", Color.GREEN, 1500000000000L + DAY);
        TestSupport.photo(vaultDir, "1_a.jpg", Color.BLUE, 1500000000000L);
        TestSupport.photo(vaultDir, "b.jpg", Color.GRAY, 1500000000000L);
        // Gone is a plain file, so no folder can be made at that path.
        new File(tmp.getRoot(), "Gone").createNewFile();
        // names holds pairs of vault name and original path under tmp, and record i/2 takes pair
        // i. a.jpg goes back to Camera, where a file of that name exists; 1_a.jpg goes to
        // Trip/a.jpg, whose folder does not exist; b.jpg goes to Gone/b.jpg, under the plain file.
        List<HiddenItem> records = new ArrayList<HiddenItem>();
        String[] names = {"a.jpg", "Camera/a.jpg", "1_a.jpg", "Trip/a.jpg", "b.jpg", "Gone/b.jpg"};
        for (int i = 0; i < names.length; i += 2) {
            records.add(new HiddenItem());
            records.get(i / 2).setFileName(names[i]);
            records.get(i / 2).setOriginalPath(new File(tmp.getRoot(), names[i + 1]).getPath());
        }
        AppPreferences.setHidePhotoPref(RuntimeEnvironment.getApplication(), new Gson().toJson(records));
        TestSupport.scan(tmp.getRoot());
        PhotoUnhideActivity vault = openVault(start(), "1234");
        GridView grid = vault.findViewById(R.id.gridUnhidePhoto);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // On release the platform also clicks unless the long click was consumed.
            if (((com.privoto.model.MediaItem) grid.getAdapter().getItem(i)).getPath().endsWith("1_a.jpg")
                    && !grid.getChildAt(i).performLongClick()) {
                grid.getChildAt(i).performClick();
            }
        }
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unhide));
        TestSupport.idle();
        // 1_a.jpg came back under its first name, a.jpg, and the Trip folder was created.
        assertTrue(new File(tmp.getRoot(), "Trip/a.jpg").exists());

        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_selectall));
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unhide));
        TestSupport.idle();
        // Camera's own a.jpg keeps its time, so it was not written over; the vault's a.jpg, one
        // DAY newer, now sits beside it as 1_a.jpg.
        assertEquals(1500000000000L, new File(camera, "a.jpg").lastModified());
        assertEquals(1500000000000L + DAY, new File(camera, "1_a.jpg").lastModified());
        // b.jpg could not be placed, so it stays in the vault and keeps its record.
        assertTrue(new File(vaultDir, "b.jpg").exists());
        assertTrue(AppPreferences.getHidePhotoPref(vault).contains("\"b.jpg\""));
    }

    @Test
    public void changePasswordThenLoginTakesOnlyTheNewOne() throws Exception {
        TestSupport.photo(tmp.getRoot(), "a.jpg", Color.RED, 1500000000000L);
        TestSupport.scan(tmp.getRoot());
        MainActivity main = start();
        // A fresh install opens the vault with 1234.
        PhotoUnhideActivity vault = openVault(main, "1234");
        View dialog = openLock(vault);
        TextView status = dialog.findViewById(R.id.tv_topon_password);
        assertEquals("Enter New Password", status.getText().toString());
        // Three digits are refused, but they stay entered, so tapping 8 next makes 5678, which
        // becomes the new password.
        type(dialog, "567");
        assertEquals("Password is too short (Minimum 4 digits are required)", ShadowToast.getTextOfLatestToast());
        type(dialog, "8");
        assertEquals("PLEASE CONFIRM PASSWORD", status.getText().toString());
        // A confirmation that differs is rejected; 5678 matches and leads to an email dialog.
        type(dialog, "5679");
        assertEquals("Password does not Match", status.getText().toString());
        type(dialog, "5678");
        TestSupport.idle();
        android.app.AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = (EditText) shadowOf(email).getView();
        // An invalid address shows a toast and keeps the dialog open; a valid one closes it and is
        // saved under email_address.
        address.setText("not-an-email");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter valid Email address", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isShowing());
        address.setText("me@example.com");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(email.isShowing());
        assertEquals("me@example.com", SecurityPreferences.getPreferences(vault).getString("email_address", null));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidden));
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The old password opens nothing and Login stays open; 5678 opens the vault and finishes
        // Login.
        type(login.getWindow().getDecorView(), "1234");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        type(login.getWindow().getDecorView(), "5678");
        vault = Robolectric.buildActivity(PhotoUnhideActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(login.isFinishing());

        // Once a password is set, the lock asks for the current one first.
        dialog = openLock(vault);
        status = dialog.findViewById(R.id.tv_topon_password);
        assertEquals("Enter Password", status.getText().toString());
        type(dialog, "1234");
        assertEquals("Wrong password", status.getText().toString());
        // Four correct digits move on without OK being pressed.
        for (char c : "5678".toCharArray()) {
            dialog.findViewById(KEYS[c - '0']).performClick();
        }
        assertEquals("NOW ENTER NEW PASSWORD", status.getText().toString());
    }

    /** The main screen, with Splash's permission request taken off the list of started activities. */
    private static MainActivity start() {
        MainActivity main = TestSupport.start();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Long-presses the first of the given grid cells, taps the others, and picks "hide" in the toolbar. */
    private static void hide(MainActivity main, GridView grid, int... cells) {
        List<View> items = new ArrayList<View>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only RelativeLayout children count as cells, so cells indexes this list and other
            // children of the grid do not shift it.
            if (grid.getChildAt(i) instanceof RelativeLayout) {
                items.add(grid.getChildAt(i));
            }
        }
        // The long press starts selection mode, and the later taps add to it.
        items.get(cells[0]).performLongClick();
        for (int i = 1; i < cells.length; i++) {
            items.get(cells[i]).performClick();
        }
        // idle lets the hide task's posted result update the grid and the stored lists.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hide));
        TestSupport.idle();
    }

    /** The main screen's "hidden" item, then Login with the password; returns the vault Login opens. */
    private static PhotoUnhideActivity openVault(MainActivity main, String password) {
        // Login is built from the intent main started, and the vault from the intent Login starts
        // once the password is accepted.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidden));
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(login.getWindow().getDecorView(), password);
        PhotoUnhideActivity vault = Robolectric.buildActivity(PhotoUnhideActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return vault;
    }

    private static View openLock(Activity vault) {
        vault.findViewById(R.id.btn_lock).performClick();
        // idle lets the dialog fragment attach, so findFragmentByTag finds it under txn_tag.
        TestSupport.idle();
        return ((DialogFragment) vault.getFragmentManager().findFragmentByTag("txn_tag")).getView();
    }

    /** Taps the digits on the keypad, then OK. */
    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            keypad.findViewById(KEYS[c - '0']).performClick();
        }
        keypad.findViewById(R.id.iv_btn_ok).performClick();
    }

    /**
     * Returns the column as text for the row with that path, or null when the provider has no such
     * row.
     */
    private static String mediaDateModified(Activity activity, android.net.Uri uri, File file) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"date_modified"}, "_data=?",
                new String[]{file.getPath()}, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

/*
 * Drives the Photos tab of MainActivity under Robolectric against three generated photos in two
 * temporary folders, which are scanned into the media store before the activity starts. Helpers
 * read the grid as the user sees it, find a visible cell by title, fire toolbar menu ids and tap
 * albums in the picker dialog. Each action is then checked in three places: files on disk, the
 * image list kept in AppPreferences as JSON (parsed by stored, searched by find), and MediaStore
 * rows counted by rows. Selection state is read from the static PhotoGridFragment.selectionMode,
 * and the grid fragment is reached through the static PagerFragment.pager.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privoto.fragments.PagerFragment;
import com.privoto.fragments.PhotoGridFragment;
import com.privoto.model.AlbumItem;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos tab: grid, sort, columns, slider, and the selection actions from the toolbar menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class PhotosTest {
    /**
     * A fresh temporary root for every test, removed afterwards, so moves, deletes and hides in
     * one test never change the files another test starts from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Reassigned by tests that add media after setUp and must start the activity again so that it
     * loads them.
     */
    private MainActivity main;
    private File camera, trips;

    /**
     * The order matters: TestSupport.setUp comes first, and the scan runs before start so that the
     * activity's first load already sees all three photos.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        camera = new File(tmp.getRoot(), "DCIM/Camera");
        trips = new File(tmp.getRoot(), "Trips");
        // Noon UTC, so each photo's day is the same in every usual time zone.
        TestSupport.photo(camera, "apple.jpg", Color.RED, 1488715200000L);
        TestSupport.photo(camera, "Banana.jpg", Color.BLUE, 1488801600000L);
        TestSupport.photo(trips, "cherry.jpg", Color.GREEN, 1491825600000L);
        TestSupport.scan(tmp.getRoot());
        main = TestSupport.start();
        // Drains whatever intents the start itself queued, so that later getNextStartedActivity
        // calls return only what a test's own taps caused; the loop body is empty on purpose.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
    }

    /**
     * Asks the pager's adapter for page 0 and casts it; the tests take that page to be the Photos
     * grid built by the running activity.
     */
    static PhotoGridFragment photos() {
        return (PhotoGridFragment) PagerFragment.pager.getAdapter().instantiateItem(PagerFragment.pager, 0);
    }

    /** The grid as the user reads it: "[section]" headers and item titles, in order. */
    static List<String> shown(GridView grid) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            TextView header = item == null ? (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.header) : null;
            if (item != null) {
                out.add(((MediaItem) item).getTitle());
            } else if (header != null) {
                out.add("[" + header.getText() + "]");
            }
        }
        return out;
    }

    /**
     * Searches only the children currently attached and offsets by getFirstVisiblePosition to map
     * a child back to its adapter position, so a photo scrolled out of view fails with "no cell".
     */
    static View cell(GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            if (item != null && ((MediaItem) item).getTitle().equals(title)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + title);
    }

    /**
     * Calls onOptionsItemSelected directly with a RoboMenuItem that carries only the id, then
     * idles so the work the action posted has finished before the caller asserts.
     */
    static void menu(MainActivity main, int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
        TestSupport.idle();
    }

    /** Taps the album of that name in the open album picker, then Move (0) or Copy (1). */
    static void pick(Dialog picker, String album, int which) {
        // The first click picks the album, which opens an AlertDialog list of choices; the second
        // click is on that dialog's list at index which. Fails if no album has exactly that bucket
        // name.
        ListView list = picker.findViewById(R.id.listAlbum);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AlbumItem) list.getAdapter().getItem(i)).getBucketName().equals(album)) {
                list.performItemClick(null, i, i);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no album " + album);
    }

    /**
     * An empty string or the literal "null" means nothing is stored and yields an empty list;
     * otherwise the Gson array is copied into a mutable list.
     */
    static List<MediaItem> stored(String json) {
        return json.equals("") || json.equals("null") ? new ArrayList<MediaItem>()
                : new ArrayList<MediaItem>(Arrays.asList(new Gson().fromJson(json, MediaItem[].class)));
    }

    /**
     * The probe carries only a path, so List.contains and indexOf compare it through MediaItem's
     * equals; returns null when no element matches.
     */
    static MediaItem find(List<MediaItem> list, String path) {
        MediaItem probe = new MediaItem();
        probe.setPath(path);
        return list.contains(probe) ? list.get(list.indexOf(probe)) : null;
    }

    /**
     * Counts the media store rows whose _data column equals the path exactly; 0 means the store
     * has no entry for that file.
     */
    static int rows(android.content.Context context, Uri uri, String path) {
        return context.getContentResolver().query(uri, null, "_data=?", new String[]{path}, null).getCount();
    }

    private GridView grid() {
        return photos().getView().findViewById(R.id.grid);
    }

    /**
     * The default view sorts newest first, and each photo falls on its own day, so every photo
     * gets a section header of its own.
     */
    @Test
    public void gridShowsDaySectionsInThreeColumns() {
        assertEquals(Arrays.asList("[10 April 2017]", "cherry", "[6 March 2017]", "Banana", "[5 March 2017]", "apple"),
                shown(grid()));
        assertEquals(3, grid().getNumColumns());
        // photoList follows the same order as the grid, so index 0 is the newest photo, cherry
        // from the Trips folder.
        MediaItem cherry = photos().photoList.get(0);
        assertEquals("Trips", cherry.getBucketName());
        // Only the first 14 characters are compared: the day and the space after it, whatever time
        // of day follows.
        assertEquals("10 April 2017 ", cherry.getDateTaken().substring(0, 14));
    }

    @Test
    public void eachSortOrderFromTheMenu() {
        // ids and expected are paired by index. The "created" and "added" sorts expect the same
        // two orders, and each sort is checked on its own, right after its menu call.
        int[] ids = {R.id.sort_asc, R.id.sort_desc, R.id.sort_newest_created, R.id.sort_oldest_created,
                R.id.sort_newest_added, R.id.sort_oldest_added};
        // Name headers keep the case of the first letter, so "B" stays upper case while "a" and
        // "c" are lower.
        List<String> az = Arrays.asList("[a : Name start]", "apple", "[B : Name start]", "Banana", "[c : Name start]", "cherry");
        List<String> newest = Arrays.asList("[10 April 2017]", "cherry", "[6 March 2017]", "Banana", "[5 March 2017]", "apple");
        List<String> oldest = Arrays.asList("[5 March 2017]", "apple", "[6 March 2017]", "Banana", "[10 April 2017]", "cherry");
        List<String> za = Arrays.asList("[c : Name start]", "cherry", "[B : Name start]", "Banana", "[a : Name start]", "apple");
        List<List<String>> expected = Arrays.asList(az, za, newest, oldest, newest, oldest);
        for (int i = 0; i < ids.length; i++) {
            menu(main, ids[i]);
            assertEquals("sort " + i, expected.get(i), shown(grid()));
        }
    }

    @Test
    public void twoAndThreeColumns() {
        menu(main, R.id.menu_twocolums);
        assertEquals(2, grid().getNumColumns());
        // each section: a header row (header + filler), then one photo and a filler ending the row
        assertEquals(11, grid().getAdapter().getCount());
        menu(main, R.id.menu_threecolums);
        assertEquals(3, grid().getNumColumns());
        // With three columns each row holds 3 slots, so the sections take 6 + 6 + 4 = 16.
        assertEquals(16, grid().getAdapter().getCount());
    }

    @Test
    public void tapOpensTheSliderAtThatPhoto() {
        // Banana sits at index 1 of the date-sorted list, which is the position the slider is
        // asked to open.
        cell(grid(), "Banana").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        // The slider is built from the recorded intent, since Robolectric only records started
        // activities and does not launch them.
        ImageSlidingActivity slider = Robolectric.buildActivity(ImageSlidingActivity.class, open).setup().get();
        assertEquals("Banana.jpg", ((TextView) slider.findViewById(R.id.tvPhotoName)).getText().toString());
        assertEquals(View.VISIBLE, slider.findViewById(R.id.lout_rotate).getVisibility());
    }

    @Test
    public void longPressSelectsThenSelectAllAndShare() {
        // A long press enters selection mode, and from then on a plain tap toggles a photo and the
        // action bar title shows the count.
        cell(grid(), "apple").performLongClick();
        assertTrue(PhotoGridFragment.selectionMode);
        assertEquals("1", main.getSupportActionBar().getTitle().toString());
        cell(grid(), "Banana").performClick();
        assertEquals("2", main.getSupportActionBar().getTitle().toString());
        menu(main, R.id.menu_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The stream list follows grid order (Banana above apple), not the order in which the two
        // photos were selected.
        assertEquals(Arrays.asList(Uri.fromFile(new File(camera, "Banana.jpg")), Uri.fromFile(new File(camera, "apple.jpg"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        menu(main, R.id.menu_selectall);
        assertEquals("3", main.getSupportActionBar().getTitle().toString());
        menu(main, R.id.menu_share);
        assertEquals(3, shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void hideMovesThePhotoIntoTheVault() {
        File banana = new File(camera, "Banana.jpg");
        cell(grid(), "Banana").performLongClick();
        menu(main, R.id.menu_hide);
        assertFalse(banana.exists());
        assertTrue(new File(PhotoGridFragment.photoDir, "Banana.jpg").exists());
        HiddenItem hidden = new Gson().fromJson(AppPreferences.getHidePhotoPref(main), HiddenItem[].class)[0];
        assertEquals(banana.getPath(), hidden.getOriginalPath());
        assertNull(find(stored(AppPreferences.getImageList(main)), banana.getPath()));
        assertEquals(0, rows(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, banana.getPath()));
        // Banana's whole day section goes with it, because it was the only photo taken on that
        // day.
        assertEquals(Arrays.asList("[10 April 2017]", "cherry", "[5 March 2017]", "apple"), shown(grid()));
    }

    @Test
    public void deleteAsksFirst() {
        File apple = new File(camera, "apple.jpg");
        cell(grid(), "apple").performLongClick();
        menu(main, R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must leave the file untouched; the menu is then fired again to
        // reopen the confirmation.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(apple.exists());
        menu(main, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is clicked outside menu, so the looper is idled here before the
        // deletion is checked.
        TestSupport.idle();
        assertFalse(apple.exists());
        assertEquals("Photos deleted", ShadowToast.getTextOfLatestToast());
        assertNull(find(stored(AppPreferences.getImageList(main)), apple.getPath()));
        assertEquals(0, rows(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, apple.getPath()));
        assertFalse(shown(grid()).contains("apple"));
    }

    @Test
    public void moveToAnotherAlbum() {
        cell(grid(), "apple").performLongClick();
        menu(main, R.id.menu_album);
        pick(ShadowDialog.getLatestDialog(), "Trips", 0);
        File moved = new File(trips, "apple.jpg");
        assertTrue(moved.exists());
        assertFalse(new File(camera, "apple.jpg").exists());
        assertEquals("Photos moved to Trips", ShadowToast.getTextOfLatestToast());
        List<MediaItem> list = stored(AppPreferences.getImageList(main));
        // A move rewrites the existing entry instead of adding one, so the stored list still holds
        // three photos, now under the Trips bucket.
        assertEquals(3, list.size());
        assertEquals("Trips", find(list, moved.getPath()).getBucketName());
        assertEquals("0", find(list, moved.getPath()).getMediaType());
        assertEquals(1, rows(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, moved.getPath()));
    }

    @Test
    public void copyIntoANewAlbumMadeInThePicker() {
        cell(grid(), "cherry").performLongClick();
        menu(main, R.id.menu_album);
        Dialog picker = ShadowDialog.getLatestDialog();
        // tvAddAlbum opens a second dialog for the name, and tvSave appends the new album as the
        // last row of the still-open picker.
        picker.findViewById(R.id.tvAddAlbum).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etAlbumName)).setText("Party");
        add.findViewById(R.id.tvSave).performClick();
        ListView albums = picker.findViewById(R.id.listAlbum);
        assertEquals("Party", ((AlbumItem) albums.getAdapter().getItem(albums.getAdapter().getCount() - 1)).getBucketName());
        // The new album's cover path is read as its folder, and the test expects the copy to land
        // in that folder.
        File folder = new File(((AlbumItem) albums.getAdapter().getItem(albums.getAdapter().getCount() - 1)).getCoverPath());
        pick(picker, "Party", 1);
        File copy = new File(folder, "cherry.jpg");
        assertTrue(copy.exists());
        assertTrue(new File(trips, "cherry.jpg").exists());
        assertEquals("Photos Copied to Party", ShadowToast.getTextOfLatestToast());
        List<MediaItem> list = stored(AppPreferences.getImageList(main));
        // A copy adds an entry and keeps the source, so three photos become four.
        assertEquals(4, list.size());
        assertEquals("0", find(list, copy.getPath()).getMediaType());
    }

    @Test
    public void actionsWithoutSelectionOnlyToast() {
        int[] ids = {R.id.menu_share, R.id.menu_delete, R.id.menu_album, R.id.menu_hide};
        for (int id : ids) {
            // The toast is reset before each action so that showedToast proves this action
            // produced the message and not one from an earlier pass.
            ShadowToast.reset();
            menu(main, id);
            assertTrue(ShadowToast.showedToast("Please select at least one photo first!.."));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // None of the four actions may start an activity or change the stored list while nothing
        // is selected.
        assertEquals(3, stored(AppPreferences.getImageList(main)).size());
        // deselecting the only selected photo leaves selection mode
        cell(grid(), "apple").performLongClick();
        cell(grid(), "apple").performClick();
        assertFalse(PhotoGridFragment.selectionMode);
    }

    @Test
    public void moveOrCopyOntoItselfKeepsThePhoto() {
        File apple = new File(camera, "apple.jpg");
        // Pass 0 moves and pass 1 copies into Camera, the folder apple already lives in. Each pass
        // long-presses again, since each action ends the selection. Neither may lose the file or
        // create a duplicate entry or row.
        for (int which = 0; which < 2; which++) {
            cell(grid(), "apple").performLongClick();
            menu(main, R.id.menu_album);
            pick(ShadowDialog.getLatestDialog(), "Camera", which);
            assertTrue(apple.exists());
            assertEquals(3, stored(AppPreferences.getImageList(main)).size());
            assertEquals(1, rows(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, apple.getPath()));
        }
    }

    @Test
    public void hideKeepsEveryPhotoWhenTheVaultIsBlockedOrANameRepeats() throws Exception {
        // a file where the vault folder belongs: Banana can be neither renamed nor copied into it
        File vault = new File(PhotoGridFragment.photoDir);
        // The parent folders are made first so createNewFile can succeed; a plain file at the
        // vault path blocks both renaming and copying into it.
        vault.getParentFile().mkdirs();
        assertTrue(vault.createNewFile());
        File banana = new File(camera, "Banana.jpg");
        cell(grid(), "Banana").performLongClick();
        menu(main, R.id.menu_hide);
        assertTrue(banana.exists());
        assertNotNull(find(stored(AppPreferences.getImageList(main)), banana.getPath()));
        assertEquals(1, rows(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, banana.getPath()));
        assertFalse(AppPreferences.getHidePhotoPref(main).contains("Banana"));
        // with the vault free, two apple.jpg from two folders are hidden with the rest
        vault.delete();
        File old = new File(tmp.getRoot(), "Old");
        // A second apple.jpg in another folder. The activity is started again so that it lists
        // four photos.
        TestSupport.photo(old, "apple.jpg", Color.BLACK, 1488715200000L);
        TestSupport.scan(old);
        main = TestSupport.start();
        menu(main, R.id.menu_selectall);
        menu(main, R.id.menu_hide);
        // Four files must be in the vault even though two share a name. Reading the records as raw
        // maps gives the stored fileName strings, and four distinct names prove each was renamed
        // to be unique.
        assertEquals(4, new File(PhotoGridFragment.photoDir).list().length);
        Set<String> names = new HashSet<String>();
        for (java.util.Map<?, ?> hidden : new Gson().fromJson(AppPreferences.getHidePhotoPref(main), java.util.Map[].class)) {
            assertTrue(new File(PhotoGridFragment.photoDir, (String) hidden.get("fileName")).exists());
            names.add((String) hidden.get("fileName"));
        }
        assertEquals(4, names.size());
    }

    @Test
    public void moveKeepsThePhotoWhenTheAlbumIsGoneOrHasThatName() throws Exception {
        // Trips' folder removed after the scan: its album is still offered, and the move fails
        File apple = new File(camera, "apple.jpg");
        // The folder is deleted after the scan, so the picker still offers Trips from the scanned
        // data while the move has nowhere to write.
        new File(trips, "cherry.jpg").delete();
        trips.delete();
        cell(grid(), "apple").performLongClick();
        menu(main, R.id.menu_album);
        pick(ShadowDialog.getLatestDialog(), "Trips", 0);
        assertTrue(apple.exists());
        assertEquals(1, rows(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, apple.getPath()));
        assertNotNull(find(stored(AppPreferences.getImageList(main)), apple.getPath()));
        // Trips again, holding another apple.jpg: a copy, then a move, keep it
        File other = TestSupport.photo(trips, "apple.jpg", Color.BLACK, 1488715200000L);
        byte[] bytes = Files.readAllBytes(other.toPath());
        for (int which = 1; which >= 0; which--) {
            cell(grid(), "apple").performLongClick();
            menu(main, R.id.menu_album);
            pick(ShadowDialog.getLatestDialog(), "Trips", which);
            assertTrue(Arrays.equals(bytes, Files.readAllBytes(other.toPath())));
        }
        // The two incoming files get numbered prefixes instead; after the move, the Camera
        // original is gone.
        assertTrue(new File(trips, "1_apple.jpg").exists());
        assertTrue(new File(trips, "2_apple.jpg").exists());
        assertFalse(apple.exists());
    }

    @Test
    public void longPressReleaseKeepsTheSelectionAndSelectAllMarksEveryCell() {
        cell(grid(), "apple").performLongClick();
        // the same photo long-pressed again by touch: the release must not tap it off
        View apple = cell(grid(), "apple");
        long down = SystemClock.uptimeMillis();
        // The touch point is 5 px inside the cell's top-left corner so that both events hit apple;
        // down and up together form the tap that must not deselect it.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, apple.getLeft() + 5, apple.getTop() + 5, 0));
        TestSupport.idle();
        grid().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, apple.getLeft() + 5, apple.getTop() + 5, 0));
        TestSupport.idle();
        assertTrue(PhotoGridFragment.selectionMode);
        assertEquals("1", main.getSupportActionBar().getTitle().toString());
        menu(main, R.id.menu_selectall);
        for (String title : Arrays.asList("apple", "Banana", "cherry")) {
            // A selected cell is drawn with a background on its check box, so every visible cell
            // must have one after select all.
            assertNotNull(title, cell(grid(), title).findViewById(R.id.rememberMeCheckBox).getBackground());
        }
    }

    @Test
    public void nameSortGroupsFirstLettersOfEitherCase() throws Exception {
        File fruit = new File(tmp.getRoot(), "Fruit");
        TestSupport.photo(fruit, "Apricot.jpg", Color.RED, 1488715200000L);
        TestSupport.photo(fruit, "avocado.jpg", Color.RED, 1488715200000L);
        TestSupport.scan(fruit);
        // Inserted straight into the media store with an empty TITLE, so the grid gets an untitled
        // item; the activity is restarted to load it together with the two Fruit photos.
        ContentValues untitled = new ContentValues();
        untitled.put(MediaStore.Images.Media.DATA, TestSupport.photo(fruit, "x.jpg", Color.RED, 1488715200000L).getPath());
        untitled.put(MediaStore.Images.Media.TITLE, "");
        main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, untitled);
        main = TestSupport.start();
        menu(main, R.id.sort_asc);
        // An empty title gets a header with an empty letter and sorts first, while "apple",
        // "Apricot" and "avocado" share one "a" group whatever their case.
        assertEquals(Arrays.asList("[ : Name start]", "", "[a : Name start]", "apple", "Apricot", "avocado",
                "[B : Name start]", "Banana", "[c : Name start]", "cherry"), shown(grid()));
    }

    /** The cell's thumbnail once Glide has set one that has the given shape (bounded wait). */
    private Drawable thumbnail(String title, boolean upright) throws InterruptedException {
        Drawable shown = null;
        for (int i = 0; i < 100; i++) {
            shown = ((ImageView) cell(grid(), title).findViewById(R.id.ivPhoto)).getDrawable();
            if (shown != null && shown.getIntrinsicHeight() > shown.getIntrinsicWidth() == upright) {
                return shown;
            }
            TestSupport.idle();
            Thread.sleep(20);
        }
        throw new AssertionError(title + " shows " + (shown == null ? "nothing"
                : shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight()));
    }

    /**
     * Native graphics give decoded bitmaps their real sizes, which the shape checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotatedInTheSliderThenDrawnRotatedInTheGrid() throws Exception {
        cell(grid(), "Banana").performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        ImageSlidingActivity slider = Robolectric.buildActivity(ImageSlidingActivity.class, open.intent).setup().get();
        slider.findViewById(R.id.lout_rotate).performClick();
        slider.onBackPressed();
        // Robolectric does not deliver results between activities, so the slider's result code and
        // intent are handed to main.onActivityResult by hand.
        main.onActivityResult(open.requestCode, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        TestSupport.idle();
        assertEquals(90, photos().photoList.get(1).getRotation());
        Drawable banana = thumbnail("Banana", true);
        // the 64x48 photo turned a quarter: 48 wide for 64 high; apple stays wider than high
        assertEquals(48 * banana.getIntrinsicHeight(), 64 * banana.getIntrinsicWidth());
        thumbnail("apple", false);
    }
}

/*
 * Robolectric tests of the album screen. setUp writes media into a temporary folder, scans it,
 * starts the app, opens the first row of the drawer's Albums list, builds AlbumPhotoListActivity
 * from the intent MainActivity started, and checks the title. Tests drive the screen through
 * onOptionsItemSelected with a RoboMenuItem and let queued work run with TestSupport.idle. They
 * then check files on disk, MediaStore rows, the JSON lists in AppPreferences and the grid's item
 * count. Activity results come back only through explicit receiveResult calls.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.model.MediaItem;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album screen opened from the Albums screen: its menu actions and the slider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp-xhdpi")
public class AlbumScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File camera;
    private File trips;
    private MainActivity main;
    private AlbumPhotoListActivity album;

    /** Camera (1 May) and Trips (a photo of 2 June, a video of 12 June); the test opens Trips from the drawer's Albums. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        camera = new File(tmp.getRoot(), "DCIM/Camera");
        trips = new File(tmp.getRoot(), "Trips");
        TestSupport.photo(camera, "a.jpg", Color.RED, 1493640000000L);
        // Trips' photo and video carry later timestamps than Camera's photo, and the video is the
        // newest, so Trips lists first among the albums and d.mp4 is grid cell 0 in every test.
        TestSupport.photo(trips, "c.jpg", Color.GREEN, 1496404800000L);
        TestSupport.video(trips, "d.mp4", 1497268800000L);
        TestSupport.scan(tmp.getRoot());
        ContentValues fiveSeconds = new ContentValues();
        fiveSeconds.put("duration", 5000L);
        // The provider row of d.mp4 gets a 5000 ms duration, which the move and copy tests expect
        // to find carried into the stored video list.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                fiveSeconds, "_data=?", new String[]{new File(trips, "d.mp4").getPath()});
        main = TestSupport.start();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_album));
        TestSupport.idle();
        ((RecyclerView) main.findViewById(R.id.listAlbum)).getChildAt(0).performClick();
        // The album screen is started for a result from row 0. Its intent is kept to build the
        // screen, and the queue is cleared so later checks on main see only new launches.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        album = Robolectric.buildActivity(AlbumPhotoListActivity.class, open).setup().get();
        TestSupport.idle();
        assertEquals("Trips(1)", album.getSupportActionBar().getTitle());
    }

    private RecyclerView grid() {
        return album.findViewById(R.id.gridAlbum);
    }

    /**
     * Each menu action is followed by idle, so the work it queues has run before the test checks
     * anything.
     */
    private void menu(int id) {
        album.onOptionsItemSelected(new RoboMenuItem(id));
        TestSupport.idle();
    }

    /**
     * Counts the rows in that provider table whose _data equals the exact path; 0 means the file
     * is not indexed there.
     */
    private int providerRows(Uri uri, File file) {
        Cursor cursor = album.getContentResolver().query(uri, new String[]{"_id"}, "_data=?",
                new String[]{file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The duration the stored video list holds for that file. */
    private long storedDuration(File video) {
        // The lookup goes through indexOf with a probe that holds only the path, so it finds the
        // stored entry only if MediaItem's equals matches on that path. With no match, indexOf
        // gives -1 and get throws, failing the test.
        List<MediaItem> videos = new Gson().fromJson(AppPreferences.getVideoList(album),
                new TypeToken<List<MediaItem>>() {
                }.getType());
        MediaItem probe = new MediaItem();
        probe.setPath(video.getPath());
        return videos.get(videos.indexOf(probe)).getDuration();
    }

    @Test
    public void withNothingSelectedShareHideAndMoveOnlyAsk() {
        // With nothing selected, each of the three actions must only show a toast; toasts are
        // reset per action, so each check reads its own message.
        for (int id : new int[]{R.id.menu_share, R.id.menu_hide, R.id.menu_album}) {
            ShadowToast.reset();
            menu(id);
            assertEquals("Please select at least one photo/video first!..", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was launched, both files are untouched, and the grid still lists both items.
        assertNull(shadowOf(album).getNextStartedActivity());
        assertTrue(new File(trips, "c.jpg").exists() && new File(trips, "d.mp4").exists());
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    @Test
    public void selectAllThenShareSendsEveryItem() {
        menu(R.id.menu_selectall);
        menu(R.id.menu_share);
        Intent share = shadowOf(album).getNextStartedActivity();
        // Select all puts both items into one ACTION_SEND_MULTIPLE intent, whose streams are file
        // Uris of the original paths.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(Uri.fromFile(new File(trips, "c.jpg"))) && streams.contains(Uri.fromFile(new File(trips, "d.mp4"))));
    }

    @Test
    public void hideMovesTheSelectedItemsIntoTheVaultAndRecordsThem() {
        // The vault is the screen's PHOTO_DIRECTORY path.
        File vault = new File(AlbumPhotoListActivity.PHOTO_DIRECTORY);
        menu(R.id.menu_selectall);
        menu(R.id.menu_hide);
        assertTrue(new File(vault, "c.jpg").exists() && new File(vault, "d.mp4").exists());
        assertFalse(new File(trips, "c.jpg").exists());
        String hidden = AppPreferences.getHidePhotoPref(album);
        // The hidden list records both original paths, and the stored JSON serves as the failure
        // message. The image and video lists drop both files, and the grid empties.
        assertTrue(hidden, hidden.contains(new File(trips, "c.jpg").getPath()) && hidden.contains(new File(trips, "d.mp4").getPath()));
        assertFalse(AppPreferences.getImageList(album).contains("c.jpg"));
        assertFalse(AppPreferences.getVideoList(album).contains("d.mp4"));
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedItem() {
        // A long press on cell 0 selects just that item; its path is read back from the adapter,
        // so the checks don't depend on which item sorts first.
        grid().getChildAt(0).performLongClick();
        String path = ((AlbumPhotoListActivity.AlbumAdapter) grid().getAdapter()).getSelectedItems().get(0).getPath();
        // Delete only asks. The confirm dialog's positive button does the work, and idle lets it
        // finish before the checks.
        menu(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Photos/videos deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        // The path is looked up in both tables, since either the photo or the video may have been
        // the one selected.
        assertEquals(0, providerRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(path))
                + providerRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(path)));
        assertFalse(AppPreferences.getImageList(album).contains(path) || AppPreferences.getVideoList(album).contains(path));
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    /** The album picker's position of the named album. */
    private int pick(String name) {
        // The last match wins; -1 means no album in albumList has that name.
        int position = -1;
        for (int i = 0; i < album.albumList.size(); i++) {
            if (album.albumList.get(i).getBucketName().equals(name)) {
                position = i;
            }
        }
        return position;
    }

    /** Taps the album at that place in the picker, then Move (0) or Copy (1). */
    private void transfer(int position, int choice) {
        // The tap passes a null view and uses the position as the id too, so it works only with a
        // picker listener that uses just the position and id.
        album.albumListView.performItemClick(null, position, position);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, choice, choice);
        TestSupport.idle();
    }

    @Test
    public void moveTakesPhotosAndVideosToTheChosenAlbum() {
        menu(R.id.menu_selectall);
        menu(R.id.menu_album);
        // Moves both items to Camera through choice 0 of the Move/Copy dialog.
        transfer(pick("Camera"), 0);
        assertEquals("Photos/videos moved to Camera", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(camera, "c.jpg").exists() && new File(camera, "d.mp4").exists());
        assertFalse(new File(trips, "c.jpg").exists() || new File(trips, "d.mp4").exists());
        // The video's provider row follows the file: one row under the new path and none under the
        // old one.
        assertEquals(1, providerRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(camera, "d.mp4")));
        assertEquals(0, providerRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(trips, "d.mp4")));
        // The 5000 ms duration set in setUp is carried into the stored entry for the new path.
        assertEquals(5000, storedDuration(new File(camera, "d.mp4")));
        assertFalse(AppPreferences.getImageList(album).contains(new File(trips, "c.jpg").getPath()));
        assertEquals(0, grid().getAdapter().getItemCount());

        // The back press sets the album's result code, which is handed to main by hand. After main
        // reloads, only one album row remains, since Trips is now empty.
        album.onBackPressed();
        shadowOf(main).receiveResult(new Intent(album, AlbumPhotoListActivity.class), shadowOf(album).getResultCode(), null);
        TestSupport.idle();
        RecyclerView albums = main.findViewById(R.id.listAlbum);
        assertEquals(1, albums.getAdapter().getItemCount());
        assertEquals("2", ((TextView) albums.getChildAt(0).findViewById(R.id.tvAlbumCount)).getText().toString());
    }

    @Test
    public void copyIntoAnAlbumAddedInThePickerLeavesTheOriginals() {
        menu(R.id.menu_selectall);
        menu(R.id.menu_album);
        // The picker's own add button opens the name dialog; saving "Party" adds the album, so
        // pick below can find it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAddAlbum).performClick();
        android.app.AlertDialog add = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etAlbumName)).setText("Party");
        add.findViewById(R.id.tvSave).performClick();
        // The new album's folder under external storage, resolved by the test itself for the file
        // checks.
        File party = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Party");
        // Choice 1 copies, so both files must exist in Party and still exist in Trips.
        transfer(pick("Party"), 1);
        assertEquals("Photos/videos Copied to Party", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(party, "c.jpg").exists() && new File(trips, "c.jpg").exists());
        assertTrue(new File(party, "d.mp4").exists() && new File(trips, "d.mp4").exists());
        // The copied photo is listed under its new path and the copied video keeps the 5000 ms
        // duration, while the grid still shows Trips' two originals.
        assertTrue(AppPreferences.getImageList(album).contains(new File(party, "c.jpg").getPath()));
        assertEquals(5000, storedDuration(new File(party, "d.mp4")));
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    @Test
    public void anItemOpensInTheSliderAndComesBackWithItsOwnDate() {
        // Cell 1 is the photo. The slider gets its position 1 and the whole list under "arrylist",
        // with the newer video first.
        grid().getChildAt(1).performClick();
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ImageSlidingActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.intent.getIntExtra("position", -1));
        ArrayList<MediaItem> shown = (ArrayList<MediaItem>) open.intent.getSerializableExtra("arrylist");
        assertEquals(2, shown.size());
        assertEquals(new File(trips, "d.mp4").getPath(), shown.get(0).getPath());
        String first = shown.get(0).getDateTaken();
        String second = shown.get(1).getDateTaken();
        // The two items' dates differ, so a swap or an overwrite on the way back would show in the
        // checks below.
        assertNotEquals(first, second);
        // The slider is built from the same intent and left at once, and its result is passed back
        // to the album by hand. The list sent on the next tap must then hold the same dates in the
        // same places.
        Activity slider = Robolectric.buildActivity(ImageSlidingActivity.class, open.intent).setup().get();
        slider.onBackPressed();
        shadowOf(album).receiveResult(open.intent, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        TestSupport.idle();
        grid().getChildAt(0).performClick();
        ArrayList<MediaItem> again = (ArrayList<MediaItem>)
                shadowOf(album).getNextStartedActivityForResult().intent.getSerializableExtra("arrylist");
        assertEquals(first, again.get(0).getDateTaken());
        assertEquals(second, again.get(1).getDateTaken());
    }

    /** Trips' items are stored and listed where they are. */
    private void stillInTrips() {
        // Each file must still exist, have exactly one provider row across both tables, and appear
        // in one of the two stored lists.
        for (File file : new File[]{new File(trips, "c.jpg"), new File(trips, "d.mp4")}) {
            assertTrue(file.exists());
            assertEquals(1, providerRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)
                    + providerRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file));
            assertTrue((AppPreferences.getImageList(album) + AppPreferences.getVideoList(album)).contains(file.getPath()));
        }
    }

    @Test
    public void aMoveThatCannotWriteKeepsTheItemsAndAMoveNeverOverwrites() throws Exception {
        // Removing Camera's only photo and then its folder leaves the first move with no directory
        // to write into; stillInTrips then checks that nothing was lost.
        new File(camera, "a.jpg").delete();
        camera.delete();
        menu(R.id.menu_selectall);
        menu(R.id.menu_album);
        transfer(pick("Camera"), 0);
        stillInTrips();
        // A different photo is then placed at Camera/c.jpg, and its length is kept to prove that
        // the second move leaves it alone.
        long length = TestSupport.photo(camera, "c.jpg", Color.BLUE, 1L).length();
        // Cell 1 is c.jpg, so only the photo takes part in the second move.
        grid().getChildAt(1).performLongClick();
        menu(R.id.menu_album);
        transfer(pick("Camera"), 0);
        assertEquals(length, new File(camera, "c.jpg").length());
        // The moved photo is stored as 1_c.jpg, the first-free naming FileUtils.freeName also
        // produces, and it is recorded under that path.
        assertTrue(new File(camera, "1_c.jpg").exists() && !new File(trips, "c.jpg").exists());
        assertTrue(AppPreferences.getImageList(album).contains(new File(camera, "1_c.jpg").getPath()));
    }

    @Test
    public void hideKeepsWhatItCannotStoreAndNeverOverwritesTheVault() throws Exception {
        File vault = new File(AlbumPhotoListActivity.PHOTO_DIRECTORY);
        // A plain file sits where the vault directory should be, so the first hide can't store
        // anything and must leave the items in Trips.
        vault.getParentFile().mkdirs();
        assertTrue(vault.createNewFile());
        menu(R.id.menu_selectall);
        menu(R.id.menu_hide);
        stillInTrips();
        // The blocking file is removed and the vault is made again, holding a file named c.jpg
        // from the video helper; its length is checked below to show that the hide did not replace
        // it.
        vault.delete();
        TestSupport.video(vault, "c.jpg", 1L);
        // Cell 1 is the photo c.jpg; hiding it alone must give it the name 1_c.jpg.
        grid().getChildAt(1).performLongClick();
        menu(R.id.menu_hide);
        assertEquals(1024, new File(vault, "c.jpg").length());
        assertTrue(new File(vault, "1_c.jpg").exists() && !new File(trips, "c.jpg").exists());
        // The hidden list names the new file, matched together with the quotes around a JSON
        // string value.
        assertTrue(AppPreferences.getHidePhotoPref(album).contains("\"1_c.jpg\""));
    }

    @Test
    public void anItemRenamedInTheSliderKeepsItsOwnDate() {
        // Cell 0 is d.mp4. Its date is read from the list sent to the slider before any rename.
        grid().getChildAt(0).performClick();
        Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
        String first = ((ArrayList<MediaItem>) open.getSerializableExtra("arrylist")).get(0).getDateTaken();
        Activity slider = Robolectric.buildActivity(ImageSlidingActivity.class, open).setup().get();
        // The settings view opens a popup, and Rename is chosen by calling the popup's click
        // listener directly.
        slider.findViewById(R.id.lout_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_rename));
        android.app.AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.etPhotoName)).setText("e");
        // Saving "e" renames the video and keeps its extension, so once the result comes back the
        // first item is Trips/e.mp4, with the date it had before.
        rename.findViewById(R.id.tvSave).performClick();
        slider.onBackPressed();
        shadowOf(album).receiveResult(open, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        TestSupport.idle();
        grid().getChildAt(0).performClick();
        MediaItem renamed = ((ArrayList<MediaItem>) shadowOf(album).getNextStartedActivityForResult().intent
                .getSerializableExtra("arrylist")).get(0);
        assertEquals(new File(trips, "e.mp4").getPath(), renamed.getPath());
        assertEquals(first, renamed.getDateTaken());
    }

    @Test
    public void theMenuBeforeTheFirstLoadDoesNotCrash() {
        // AsyncTask work is held in a list instead of being run, so the new screen has not loaded
        // when Select all is chosen and must cope with an empty list.
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AlbumPhotoListActivity early = Robolectric.buildActivity(AlbumPhotoListActivity.class, album.getIntent()).setup().get();
        early.onOptionsItemSelected(new RoboMenuItem(R.id.menu_selectall));
        // Running the first held task, the initial load, then fills the grid with both items.
        held.get(0).run();
        TestSupport.idle();
        assertEquals(2, ((RecyclerView) early.findViewById(R.id.gridAlbum)).getAdapter().getItemCount());
    }
}

/*
 * Robolectric tests of the drawer's Albums list. setUp writes five media files in three folders
 * with rising timestamps, and each test calls albums() to scan them and open the list, then reads
 * the rows back as "name count" strings. Settings are changed through a real SettingActivity whose
 * result is handed back to MainActivity, and album actions go through the long-press dialog.
 * Outcomes are checked on disk, in the MediaStore rows under a folder, and in the JSON lists of
 * AppPreferences.
 */
package com.evnoto.photo.video.gallery.pro;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.album.AlbumAdapter;
import com.privoto.fragments.AlbumFragment;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Albums screen: list, settings it follows, add album, hide and delete album, open an album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp-xhdpi")
public class AlbumsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File camera;
    private File trips;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        camera = new File(tmp.getRoot(), "DCIM/Camera");
        trips = new File(tmp.getRoot(), "Trips");
        // Timestamps rise from a.jpg to v.mp4, so by newest item Movies comes first, then Trips,
        // then Camera, which is the order the tests expect.
        TestSupport.photo(camera, "a.jpg", Color.RED, 1500000000000L);
        TestSupport.photo(camera, "b.jpg", Color.BLUE, 1500000100000L);
        TestSupport.photo(trips, "c.jpg", Color.GREEN, 1500000200000L);
        TestSupport.video(trips, "d.mp4", 1500000250000L);
        TestSupport.video(new File(tmp.getRoot(), "Movies"), "v.mp4", 1500000300000L);
    }

    /** Starts the app on the media written so far and opens Albums from the drawer. */
    private MainActivity albums() {
        // Scanning here rather than in setUp lets a test write more media first.
        TestSupport.scan(tmp.getRoot());
        MainActivity main = TestSupport.start();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_album));
        TestSupport.idle();
        return main;
    }

    /** The rows shown: "name count" per album, "ad" for an ad row (which must stay empty). */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.listAlbum);
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so the final size check fails if rows fall off
        // screen; the tall screen set in @Config keeps every row attached.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvAlbum);
            // A row without tvAlbum counts as an ad row.
            if (name == null) {
                assertEquals(0, ((ViewGroup) row.findViewById(R.id.native_ad_containera)).getChildCount());
                rows.add("ad");
            } else {
                rows.add(name.getText() + " " + ((TextView) row.findViewById(R.id.tvAlbumCount)).getText());
            }
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static AlbumFragment fragment(MainActivity main) {
        // Finds the Albums fragment by its "album" tag.
        return (AlbumFragment) main.getSupportFragmentManager().findFragmentByTag("album");
    }

    /** Opens Settings from the drawer, taps one setting row and comes back as the user does. */
    private static void toggleSetting(MainActivity main, int row) {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_setting));
        // The setting is tapped in a SettingActivity built from main's intent; main sees the
        // change once the result code is handed back and idle runs the queued work.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
        settings.findViewById(row).performClick();
        settings.onBackPressed();
        shadowOf(main).receiveResult(next.intent, shadowOf(settings).getResultCode(), null);
        TestSupport.idle();
    }

    private static void longPressRow(MainActivity main, int position, int option) {
        RecyclerView list = main.findViewById(R.id.listAlbum);
        // A long press opens an options dialog; in these tests, option 0 hides the album and
        // option 1 deletes it.
        list.getChildAt(position).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, option, option);
        TestSupport.idle();
    }

    private static int rowsIn(Context context, android.net.Uri uri, File folder) {
        // The LIKE pattern counts rows for any file under the folder, at any depth.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, "_data LIKE ?",
                new String[]{folder.getPath() + "/%"}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void listsOneRowPerFolderNewestFirstWithCoverAndCount() {
        MainActivity main = albums();
        // Shows one row per folder, newest first. Trips' count reads 1, although its media list
        // below holds both the photo and the video.
        assertEquals(Arrays.asList("Movies 1", "Trips 1", "Camera 2"), rows(main));
        AlbumFragment albums = fragment(main);
        // Each cover comes from its album's own folder.
        assertEquals(trips.getPath(), new File(albums.albums.get(1).getCoverPath()).getParent());
        assertEquals(camera.getPath(), new File(albums.albums.get(2).getCoverPath()).getParent());
        assertEquals(2, albums.albums.get(1).getMediaList().size());
    }

    @Test
    public void cameraAlbumComesFirstWhenThatSettingIsOn() {
        MainActivity main = albums();
        toggleSetting(main, R.id.lout_Camera);
        // The setting lifts Camera to the top, and the other albums keep their order.
        assertEquals(Arrays.asList("Camera 2", "Movies 1", "Trips 1"), rows(main));
    }

    @Test
    public void videoFoldersAreLeftOutWhenIncludeVideosIsOff() {
        MainActivity main = albums();
        // With videos left out, Movies, which holds only a video, disappears, and Trips keeps just
        // its photo.
        toggleSetting(main, R.id.lout_includeVideo);
        assertEquals(Arrays.asList("Trips 1", "Camera 2"), rows(main));
        assertEquals(1, fragment(main).albums.get(0).getMediaList().size());
    }

    @Test
    public void adRowsTakeEveryFifthPlaceWhenAdsAreOnAlsoWithCameraFirst() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Adds five one-photo folders with later timestamps than setUp's media, so F5 through
            // F1 list first.
            TestSupport.photo(new File(tmp.getRoot(), "F" + i), "p.jpg", Color.GRAY, 1600000000000L + i * 1000L);
        }
        // commit() writes synchronously, so the flag is stored before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("tryAds", Context.MODE_PRIVATE).edit()
                .putBoolean("showAds", true).commit();
        MainActivity main = albums();
        // One ad row follows the first five albums. With Camera lifted to the top, the ad still
        // follows F1, now at index 6 instead of 5.
        assertEquals(Arrays.asList("F5 1", "F4 1", "F3 1", "F2 1", "F1 1", "ad", "Movies 1", "Trips 1", "Camera 2"),
                rows(main));
        toggleSetting(main, R.id.lout_Camera);
        assertEquals(Arrays.asList("Camera 2", "F5 1", "F4 1", "F3 1", "F2 1", "F1 1", "ad", "Movies 1", "Trips 1"),
                rows(main));
    }

    @Test
    public void addAlbumMakesTheFolderUnderInternalStorageAndListsIt() {
        MainActivity main = albums();
        // The add-folder action opens the name dialog; saving "Party" creates the folder.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_folder));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAlbumName)).setText("Party");
        dialog.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Party");
        assertTrue(folder.isDirectory());
        // The new album is listed first with count 0, and tapping it starts no activity.
        assertEquals(Arrays.asList("Party 0", "Movies 1", "Trips 1", "Camera 2"), rows(main));
        shadowOf(main).clearNextStartedActivities();
        ((RecyclerView) main.findViewById(R.id.listAlbum)).getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hideAlbumMovesItsPhotosAndVideosIntoTheVaultAndRecordsThem() {
        MainActivity main = albums();
        // Row 1 is Trips; option 0 hides it.
        longPressRow(main, 1, 0);
        File vault = new File(AlbumAdapter.hiddenDir);
        assertTrue(new File(vault, "c.jpg").exists() && new File(vault, "d.mp4").exists());
        assertFalse(new File(trips, "c.jpg").exists());
        String hidden = AppPreferences.getHidePhotoPref(main);
        assertTrue(hidden, hidden.contains(new File(trips, "c.jpg").getPath()) && hidden.contains(new File(trips, "d.mp4").getPath()));
        assertFalse(AppPreferences.getImageList(main).contains("c.jpg"));
        assertFalse(AppPreferences.getVideoList(main).contains("d.mp4"));
        // Trips' provider rows are removed along with the files.
        assertEquals(0, rowsIn(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, trips)
                + rowsIn(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, trips));
        assertEquals(Arrays.asList("Movies 1", "Camera 2"), rows(main));
    }

    @Test
    public void deleteAlbumAsksThenRemovesItFromTheProviderAndTheStoredLists() {
        MainActivity main = albums();
        // Option 1 asks first; the negative button leaves Trips in the provider, in the list and
        // on disk.
        longPressRow(main, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, rowsIn(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, trips));
        assertEquals(3, rows(main).size());
        assertTrue(new File(trips, "c.jpg").exists() && new File(trips, "d.mp4").exists());

        // Asked again, the positive button deletes the album, its provider rows, its stored list
        // entries and its files, while Camera's entries stay.
        longPressRow(main, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Album deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Movies 1", "Camera 2"), rows(main));
        assertEquals(0, rowsIn(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, trips)
                + rowsIn(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, trips));
        assertFalse(AppPreferences.getImageList(main).contains("c.jpg"));
        assertFalse(AppPreferences.getVideoList(main).contains("d.mp4"));
        assertTrue(AppPreferences.getImageList(main).contains("a.jpg"));
        assertFalse(new File(trips, "c.jpg").exists() || new File(trips, "d.mp4").exists());
    }

    @Test
    public void tapOpensTheAlbumScreenWithItsPhotosAndVideos() {
        MainActivity main = albums();
        ((RecyclerView) main.findViewById(R.id.listAlbum)).getChildAt(1).performClick();
        // Tapping Trips starts the album screen for a result. The screen built from that intent
        // shows Trips' two items, one with the play icon and one without.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(49, next.requestCode);
        AlbumPhotoListActivity album = Robolectric.buildActivity(AlbumPhotoListActivity.class, next.intent).setup().get();
        TestSupport.idle();
        assertEquals("Trips(1)", album.getSupportActionBar().getTitle());
        RecyclerView grid = album.findViewById(R.id.gridAlbum);
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(0).findViewById(R.id.ivVideoPlay).getVisibility()
                != grid.getChildAt(1).findViewById(R.id.ivVideoPlay).getVisibility());
    }

    @Test
    public void hidingKeepsEveryFileWhenItsNameIsTakenInTheVault() throws Exception {
        // 251 letters plus ".jpg" or ".mp4" make 255-character names, so adding a "1_" prefix
        // would give 257.
        String longName = new String(new char[251]).replace('\0', 'n');
        // The bytes of both c.jpg photos are kept to tell which one lands under which vault name.
        byte[] tripsPhoto = Files.readAllBytes(new File(trips, "c.jpg").toPath());
        byte[] cameraPhoto = Files.readAllBytes(TestSupport.photo(camera, "c.jpg", Color.YELLOW, 1500000050000L).toPath());
        TestSupport.photo(trips, longName + ".jpg", Color.GRAY, 1500000210000L);
        TestSupport.video(trips, longName + ".mp4", 1500000260000L);
        File longPhoto = TestSupport.photo(camera, longName + ".jpg", Color.GRAY, 1500000060000L);
        File longVideo = TestSupport.video(camera, longName + ".mp4", 1500000070000L);
        MainActivity main = albums();
        // Trips is hidden before Camera, so Trips' c.jpg and long-named files take the plain
        // names, and Camera's files find those names taken.
        longPressRow(main, rows(main).indexOf("Trips 2"), 0);
        longPressRow(main, rows(main).indexOf("Camera 4"), 0);
        // c.jpg gets a free name; the long names leave no room for one, so those files stay as they were
        assertArrayEquals(tripsPhoto, Files.readAllBytes(new File(AlbumAdapter.hiddenDir, "c.jpg").toPath()));
        assertArrayEquals(cameraPhoto, Files.readAllBytes(new File(AlbumAdapter.hiddenDir, "1_c.jpg").toPath()));
        String hidden = AppPreferences.getHidePhotoPref(main);
        // The hidden list records the renamed entry by its fileName field and has no entry for
        // Camera's long-named photo.
        assertTrue(hidden, hidden.contains("\"fileName\":\"1_c.jpg\"") && !hidden.contains(longPhoto.getPath()));
        assertTrue(longPhoto.exists() && longVideo.exists());
        assertTrue(AppPreferences.getImageList(main).contains(longPhoto.getPath()));
        assertTrue(AppPreferences.getVideoList(main).contains(longVideo.getPath()));
        // Camera keeps just its two long-named files in the provider.
        assertEquals(2, rowsIn(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera)
                + rowsIn(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, camera));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coversFollowTheBrightnessSetting() throws Exception {
        MainActivity main = albums();
        // Toggles the brightness setting through SettingActivity before the covers are read.
        toggleSetting(main, R.id.lout_brightness);
        // A new ARGB_8888 bitmap starts with every pixel 0, so a non-zero centre pixel means a
        // cover has been drawn into it.
        Bitmap cover = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Polls up to 100 times, 50 ms apart, running queued work each time, until a drawn cover
        // leaves a non-zero centre pixel.
        for (int i = 0; i < 100 && cover.getPixel(10, 10) == 0; i++) {
            TestSupport.idle();
            Thread.sleep(50);
            RecyclerView list = main.findViewById(R.id.listAlbum);
            // Row 2 is Camera.
            Drawable drawable = ((ImageView) list.getChildAt(2).findViewById(R.id.ivAlbum)).getDrawable();
            if (drawable != null) {
                drawable.setBounds(0, 0, 20, 20);
                drawable.draw(new Canvas(cover));
            }
        }
        int green = (cover.getPixel(10, 10) >> 8) & 0xFF; // a red or blue photo, brightened
        // Brightening that adds one offset to each channel, as BrightnessFilter does, raises green
        // by that offset alone when the photo has none of its own. The pixel in hex is the failure
        // message.
        assertTrue(Integer.toHexString(cover.getPixel(10, 10)), green >= 15 && green <= 35);
    }

    @Test
    public void leavingTheScreenWhileItsTasksRunKeepsTheAppRunning() {
        MainActivity main = albums();
        final List<Runnable> background = new ArrayList<>();
        // AsyncTasks are held in a list, so the hide and the load below are still pending when the
        // user switches to photos.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        longPressRow(main, 1, 0);
        fragment(main).new LoadAlbumsTask().execute(); // a load still running when the user leaves
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_photo));
        TestSupport.idle();
        // From here on, tasks run inline, so anything the held tasks start also runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The held tasks run after the Albums screen has been left, and the app must not crash.
        for (Runnable task : background) {
            task.run();
        }
        TestSupport.idle();
        // The hide still completed, and Albums opened again lists no Trips row.
        assertTrue(new File(AlbumAdapter.hiddenDir, "c.jpg").exists());
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_album));
        TestSupport.idle();
        assertEquals(Arrays.asList("Movies 1", "Camera 2"), rows(main));
    }
}

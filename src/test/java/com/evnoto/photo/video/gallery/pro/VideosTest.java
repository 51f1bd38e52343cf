/*
 * Robolectric tests that drive the Videos tab (pager page 1) and the drawer's Videos screen of
 * MainActivity over two videos in a temporary folder. setUp creates the files, gives them dates
 * and retriever durations, scans them and starts the activity, so every test begins with the same
 * two-video grid. Each test then acts through menu ids, clicks and dialog picks, and checks the
 * grid order, started intents, toasts, files on disk and the lists kept in AppPreferences. Grid
 * and dialog access goes through the shared PhotosTest helpers.
 */
package com.evnoto.photo.video.gallery.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.privoto.fragments.PagerFragment;
import com.privoto.fragments.VideoListFragment;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.evnoto.photo.video.gallery.pro.PhotosTest.cell;
import static com.evnoto.photo.video.gallery.pro.PhotosTest.find;
import static com.evnoto.photo.video.gallery.pro.PhotosTest.menu;
import static com.evnoto.photo.video.gallery.pro.PhotosTest.pick;
import static com.evnoto.photo.video.gallery.pro.PhotosTest.shown;
import static com.evnoto.photo.video.gallery.pro.PhotosTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos where their path differs from photos: the Videos tab and the drawer's Videos screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class VideosTest {
    /**
     * TemporaryFolder gives each test a fresh root and removes it afterwards, so videos moved,
     * copied, hidden or deleted in one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;
    private File alps, beach;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // alps gets the earlier timestamp, which is why every newest-first expectation below lists
        // beach's day heading before alps's.
        alps = TestSupport.video(new File(tmp.getRoot(), "Movies"), "alps.mp4", 1488715200000L);
        beach = TestSupport.video(new File(tmp.getRoot(), "Clips"), "beach.mp4", 1491825600000L);
        // The durations are registered with the shadow retriever before the scan, so code that
        // reads them during the scan finds them. Worked: 65000 ms is 65 s, that is 0 h 1 m 5 s,
        // shown as "0:1:5"; 3725000 ms is 3725 s, that is 1 h 2 m 5 s, shown as "1:2:5".
        ShadowMediaMetadataRetriever.addMetadata(alps.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(beach.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        TestSupport.scan(tmp.getRoot());
        main = TestSupport.start();
        // Page index 1 is the Videos tab; idling afterwards lets its fragment build and fill the
        // grid before any test reads it.
        PagerFragment.pager.setCurrentItem(1);
        TestSupport.idle();
    }

    private GridView grid() {
        // The drawer screen is looked up by the tag "video" first, so after openDrawerScreen the
        // tests read that screen rather than the pager page.
        Object screen = main.getSupportFragmentManager().findFragmentByTag("video");
        VideoListFragment videos = (VideoListFragment) (screen != null ? screen
                : PagerFragment.pager.getAdapter().instantiateItem(PagerFragment.pager, 1));
        return videos.getView().findViewById(R.id.grid);
    }

    private String duration(String title) {
        return ((TextView) cell(grid(), title).findViewById(R.id.tvDuration)).getText().toString();
    }

    private void openDrawerScreen() {
        // Calls the navigation listener directly with a fake menu item, as if the drawer's Videos
        // entry had been tapped.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_video));
        TestSupport.idle();
    }

    @Test
    public void videosTabShowsDurationsAndOpensTheSlider() {
        // Day headings appear in brackets between titles, and the default order is newest first.
        assertEquals(Arrays.asList("[10 April 2017]", "beach", "[5 March 2017]", "alps"), shown(grid()));
        assertEquals("1:2:5", duration("beach"));
        assertEquals("0:1:5", duration("alps"));
        cell(grid(), "alps").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The grid shows alps as its fourth entry, yet the position sent is 1: it counts only the
        // videos, not the date headings.
        assertEquals(1, open.getIntExtra("position", -1));
        // Element 1 of the list sent is alps, and its duration has to survive being passed as a
        // Serializable extra.
        MediaItem sent = ((ArrayList<MediaItem>) open.getSerializableExtra("arrylist")).get(1);
        assertEquals(65000, sent.getDuration());
    }

    @Test
    public void eachSortOrder() {
        List<String> az = Arrays.asList("[a : Name start]", "alps", "[b : Name start]", "beach");
        List<String> za = Arrays.asList("[b : Name start]", "beach", "[a : Name start]", "alps");
        List<String> newest = Arrays.asList("[10 April 2017]", "beach", "[5 March 2017]", "alps");
        List<String> oldest = Arrays.asList("[5 March 2017]", "alps", "[10 April 2017]", "beach");
        // The ids are paired by index with the expected lists; the name orders group by first
        // letter, and both "added" orders expect the same lists as the matching "created" orders.
        int[] ids = {R.id.sort_asc, R.id.sort_desc, R.id.sort_newest_created, R.id.sort_oldest_created,
                R.id.sort_newest_added, R.id.sort_oldest_added};
        List<List<String>> expected = Arrays.asList(az, za, newest, oldest, newest, oldest);
        for (int i = 0; i < ids.length; i++) {
            menu(main, ids[i]);
            // The index in the message shows which sort order failed.
            assertEquals("sort " + i, expected.get(i), shown(grid()));
        }
    }

    @Test
    public void videosTabSelectShareAndDelete() {
        // A long click starts selection with that one video, and the action bar title counts the
        // selected videos.
        cell(grid(), "alps").performLongClick();
        assertEquals("1", main.getSupportActionBar().getTitle().toString());
        menu(main, R.id.menu_selectall);
        assertEquals("2", main.getSupportActionBar().getTitle().toString());
        for (String title : new String[]{"alps", "beach"}) {
            // A non-null background on a cell's check box is what marks it as selected.
            assertNotNull(title, cell(grid(), title).findViewById(R.id.rememberMeCheckBox).getBackground());
        }
        menu(main, R.id.menu_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(main, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(alps.exists() || beach.exists());
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        // Deleting clears the stored video list and the grid as well as the files.
        assertEquals(0, stored(AppPreferences.getVideoList(main)).size());
        assertEquals(0, grid().getAdapter().getCount());
    }

    @Test
    public void videosTabHideKeepsTheDuration() throws Exception {
        // A plain file is created at the hidden-folder path so that the folder cannot be made
        // there. The first hide must then leave alps in place with its stored duration and record
        // nothing as hidden (an empty preference).
        File blocker = new File(VideoListFragment.hiddenFolderPath);
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        cell(grid(), "alps").performLongClick();
        menu(main, R.id.menu_hide);
        assertTrue(alps.exists());
        assertEquals(65000, find(stored(AppPreferences.getVideoList(main)), alps.getPath()).getDuration());
        assertEquals("", AppPreferences.getHidePhotoPref(main));
        // Once the blocker is gone, the same hide really moves alps into the hidden folder.
        blocker.delete();
        cell(grid(), "alps").performLongClick();
        menu(main, R.id.menu_hide);
        assertFalse(alps.exists());
        assertTrue(new File(VideoListFragment.hiddenFolderPath, "alps.mp4").exists());
        // The hidden preference holds a JSON array; its one entry keeps the original path, and the
        // duration is stored as the string "65000".
        HiddenItem hidden = new Gson().fromJson(AppPreferences.getHidePhotoPref(main), HiddenItem[].class)[0];
        assertEquals(alps.getPath(), hidden.getOriginalPath());
        assertEquals("65000", hidden.getDuration());
        assertEquals(Arrays.asList("[10 April 2017]", "beach"), shown(grid()));
    }

    @Test
    public void drawerScreenMoveAndCopyKeepTheDuration() {
        openDrawerScreen();
        cell(grid(), "beach").performLongClick();
        menu(main, R.id.menu_album);
        // Going by the assertions, the last argument 1 copies (both files remain), while 0, used
        // further down, moves.
        pick(ShadowDialog.getLatestDialog(), "Movies", 1);
        File copy = new File(alps.getParentFile(), "beach.mp4");
        assertTrue(copy.exists() && beach.exists());
        assertEquals("Videos Copied to Movies", ShadowToast.getTextOfLatestToast());
        assertEquals(3725000, find(stored(AppPreferences.getVideoList(main)), copy.getPath()).getDuration());
        // The copy also gets exactly one row in the video media store, under its new path.
        assertEquals(1, PhotosTest.rows(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, copy.getPath()));
        cell(grid(), "alps").performLongClick();
        menu(main, R.id.menu_album);
        pick(ShadowDialog.getLatestDialog(), "Clips", 0);
        File moved = new File(beach.getParentFile(), "alps.mp4");
        assertTrue(moved.exists() && !alps.exists());
        assertEquals("Videos moved to Clips", ShadowToast.getTextOfLatestToast());
        assertEquals(65000, find(stored(AppPreferences.getVideoList(main)), moved.getPath()).getDuration());
        // The moved alps still shows 65000 ms as "0:1:5".
        assertEquals("0:1:5", duration("alps"));
        menu(main, R.id.menu_selectall);
        // Select all and hide now cover three videos: beach, its copy in Movies, and alps, now in
        // Clips.
        menu(main, R.id.menu_hide);
        List<String> names = new ArrayList<>();
        for (JsonObject item : new Gson().fromJson(AppPreferences.getHidePhotoPref(main), JsonObject[].class)) {
            names.add(item.get("fileName").getAsString());
        }
        List<String> vault = Arrays.asList(new File(VideoListFragment.hiddenFolderPath).list());
        // Both lists are sorted before they are compared, because the hidden folder's listing and
        // the preference's entries need not come in the same order.
        Collections.sort(names);
        Collections.sort(vault);
        assertEquals(3, vault.size());
        assertEquals(vault, names);
    }

    @Test
    public void moveAndCopyIntoAClashingOrMissingFolderKeepEveryVideo() {
        openDrawerScreen();
        cell(grid(), "beach").performLongClick();
        menu(main, R.id.menu_album);
        // The first copy creates Movies/beach.mp4; the select-all copy into Movies that follows
        // clashes with it, and the test expects the clashing copy to be saved as 1_beach.mp4
        // instead of overwriting it.
        pick(ShadowDialog.getLatestDialog(), "Movies", 1);
        menu(main, R.id.menu_selectall);
        menu(main, R.id.menu_album);
        pick(ShadowDialog.getLatestDialog(), "Movies", 1);
        File second = new File(alps.getParentFile(), "1_beach.mp4");
        assertTrue(second.exists());
        assertEquals(3725000, find(stored(AppPreferences.getVideoList(main)), second.getPath()).getDuration());
        cell(grid(), "alps").performLongClick();
        menu(main, R.id.menu_album);
        // The target folder Clips is emptied and removed after the dialog opens but before the
        // pick, so the move aims at a missing folder and alps must stay put with its duration.
        beach.delete();
        beach.getParentFile().delete();
        pick(ShadowDialog.getLatestDialog(), "Clips", 0);
        assertTrue(alps.exists());
        assertEquals(65000, find(stored(AppPreferences.getVideoList(main)), alps.getPath()).getDuration());
    }

    @Test
    public void drawerScreenActionsWithoutSelectionOnlyToast() {
        openDrawerScreen();
        for (int id : new int[]{R.id.menu_share, R.id.menu_delete, R.id.menu_album, R.id.menu_hide}) {
            // The toast record is reset first, so that each check sees only the toast from this
            // one action.
            ShadowToast.reset();
            menu(main, id);
            assertEquals("Please select at least one Video first!..", ShadowToast.getTextOfLatestToast());
        }
        // With nothing selected, none of the four actions changes the stored list of two videos.
        assertEquals(2, stored(AppPreferences.getVideoList(main)).size());
    }
}

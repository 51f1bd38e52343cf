/*
 * Opens SettingActivity from MainActivity's toolbar item, changes one setting, leaves by Back and
 * hands the result to main.onActivityResult with request code 50. Each test then checks the screen
 * that reads the setting and reopens settings to see the kept value. The fixture holds black
 * photos in Pics and Camera and a video in Clips, scanned before the activity starts. The helpers
 * skip started intents that name no component, read text views and identify icons by the drawable
 * resource their background was created from.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings opened from the main screen, each kept and read back by the screens that use it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity main;

    /** Black photos in Pics and in an older Camera album, and a video alone in Clips. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.photo(new File(tmp.getRoot(), "Camera"), "old.jpg", Color.BLACK, 1400000000000L);
        TestSupport.photo(new File(tmp.getRoot(), "Pics"), "a.jpg", Color.BLACK, 1500000000000L);
        TestSupport.photo(new File(tmp.getRoot(), "Pics"), "b.jpg", Color.BLACK, 1500000100000L);
        TestSupport.video(new File(tmp.getRoot(), "Clips"), "v.mp4", 1450000000000L);
        TestSupport.scan(tmp.getRoot());
        main = TestSupport.start();
    }

    /**
     * Implicit intents, those with a null component, are skipped until one that names an activity
     * is found.
     */
    private IntentForResult nextStarted(Activity from) {
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        while (next.intent.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivityForResult();
        }
        return next;
    }

    /** The toolbar's "Settings" item, as the user picks it. */
    private SettingActivity openSettings() {
        // The request code must be 50, because close reports the result back under that same code.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
        IntentForResult next = nextStarted(main);
        assertEquals(50, next.requestCode);
        return Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
    }

    /** Leaves settings by Back and hands the result to the main screen. */
    private void close(SettingActivity settings) {
        // Back must set RESULT_OK. The result is forwarded with no data intent, and the looper is
        // idled so that main has reloaded its screens before any assertion.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        main.onActivityResult(50, shadowOf(settings).getResultCode(), null);
        TestSupport.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // createdFromResId tells which drawable resource the background came from, so it can be
        // compared with R.drawable ids such as ic_checked.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void intervalEntry(SettingActivity settings, String entry) {
        settings.findViewById(R.id.lout_slideshow_interval).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(entry);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    /** The album names the Albums screen lists, top to bottom. */
    private String albums() {
        // Only attached rows are read, and rows without a tvAlbum view are skipped; the names are
        // joined with single spaces.
        RecyclerView list = main.findViewById(R.id.listAlbum);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvAlbum);
            if (name != null) {
                names.append(name.getText()).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void intervalIsKeptAndTheSlideshowUsesIt() {
        SettingActivity settings = openSettings();
        assertEquals("3 seconds", text(settings, R.id.tvinterval));
        intervalEntry(settings, "5");
        assertEquals("5 seconds", text(settings, R.id.tvinterval));
        close(settings);
        // Reopening settings shows the value was stored, not just shown in the open screen.
        assertEquals("5 seconds", text(openSettings(), R.id.tvinterval));

        GridView grid = main.findViewById(R.id.grid);
        // Child index getNumColumns is the first cell of the second row, because the first row
        // holds the section header and its fillers.
        grid.getChildAt(grid.getNumColumns()).performClick();
        ImageSlidingActivity slider = Robolectric.buildActivity(ImageSlidingActivity.class, nextStarted(main).intent).setup().get();
        slider.findViewById(R.id.lout_setting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_startslideshow));
        ViewPager pager = slider.findViewById(R.id.pager);
        // The pager must still be on its first page after 9 s of idling and on its second after 10
        // s, a timing the test ties to the 5 s entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anEmptyIntervalChangesNothing() {
        SettingActivity settings = openSettings();
        intervalEntry(settings, "7");
        // An empty entry must leave the previous value of 7 in place, both on screen and in
        // storage.
        intervalEntry(settings, "");
        assertEquals("7 seconds", text(settings, R.id.tvinterval));
        close(settings);
        assertEquals("7 seconds", text(openSettings(), R.id.tvinterval));
    }

    @Test
    public void thumbnailColumnsAreKeptAndTheGridsUseThem() {
        assertEquals(3, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.lout_thumbnaillist).performClick();
        // Item 0 of the columns list is the two-column choice; both the photo grid and the videos
        // tab grid must follow it after close.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("2 in portrait", text(settings, R.id.tvColumns));
        close(settings);
        assertEquals(2, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
        GridView videos = main.photoFragment.videosTab.getView().findViewById(R.id.grid);
        assertEquals(2, videos.getNumColumns());

        settings = openSettings();
        assertEquals("2 in portrait", text(settings, R.id.tvColumns));
        settings.findViewById(R.id.lout_thumbnaillist).performClick();
        // Reopening the list dialog must show item 0 checked, so the dialog reads the stored
        // choice rather than a default.
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void includeVideosAndCameraFirstAreKeptAndTheAlbumsFollowThem() {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_album));
        TestSupport.idle();
        assertEquals("Pics Clips Camera", albums());
        SettingActivity settings = openSettings();
        assertEquals(R.drawable.ic_checked, icon(settings, R.id.ivIncludeVideos));
        assertEquals(R.drawable.ic_unchecked, icon(settings, R.id.ivCameraPosition));
        // Turning videos off removes the Clips album, and turning Camera-first on moves Camera to
        // the top.
        settings.findViewById(R.id.lout_includeVideo).performClick();
        settings.findViewById(R.id.lout_Camera).performClick();
        close(settings);
        assertEquals("Camera Pics", albums());
        settings = openSettings();
        assertEquals(R.drawable.ic_unchecked, icon(settings, R.id.ivIncludeVideos));
        assertEquals(R.drawable.ic_checked, icon(settings, R.id.ivCameraPosition));
    }

    /** The first photo cell's thumbnail, drawn once Glide has set it. */
    private Bitmap thumbnail() throws InterruptedException {
        // Polls up to 100 times, idling 100 ms of looper time and sleeping 50 ms each time, and
        // draws the first thumbnail found into a 20x20 bitmap so a pixel can be read.
        for (int i = 0; i < 100; i++) {
            GridView grid = main.findViewById(R.id.grid);
            for (int j = 0; j < grid.getChildCount(); j++) {
                ImageView photo = grid.getChildAt(j).findViewById(R.id.ivPhoto);
                Drawable drawable = photo == null ? null : photo.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, 20, 20);
                    drawable.draw(new Canvas(bitmap));
                    return bitmap;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError("no thumbnail drawn");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brightnessIsKeptAndTheGridBrightens() throws Exception {
        // Opaque black at first, matching the black fixture photos.
        assertEquals(0xFF000000, thumbnail().getPixel(10, 10));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.lout_brightness).performClick();
        close(settings);
        int pixel = thumbnail().getPixel(10, 10);
        // Only the low byte (blue) is checked: it must have risen from 0 into the 20..30 range.
        assertTrue(Integer.toHexString(pixel), (pixel & 0xFF) >= 20 && (pixel & 0xFF) <= 30);
        assertEquals(R.drawable.ic_checked, icon(openSettings(), R.id.ivBrightness));
    }

    @Test
    public void storeLinksWithoutAStoreAppSayItInsteadOfCrashing() {
        // With checkActivities on, an intent that no activity resolves throws when started,
        // standing for a device with no store app; both the update row and the rate item must show
        // a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openSettings().findViewById(R.id.lout_checkUpdate).performClick();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_rate));
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdateOpensTheStorePage() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.lout_checkUpdate).performClick();
        // Without checkActivities the store intent is simply recorded, so its action and its data
        // can be checked: the details page for the app's own package.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.evnoto.photo.video.gallery.pro", market.getDataString());
    }
}

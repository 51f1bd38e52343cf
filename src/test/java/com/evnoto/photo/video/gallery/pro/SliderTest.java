/*
 * Drives the full-screen slider the way a user would: setUp writes three one-colour 64x48 JPEGs
 * and a video, registers them with the media provider and starts the app. Each test then taps a
 * grid cell through open, which turns the intent the tap starts into a live ImageSlidingActivity.
 * The helpers press the slider's buttons and popup entries and answer its dialogs. The tests then
 * check three records of the outcome: the files on disk, the provider rows (inMediaStore) and the
 * JSON list kept in AppPreferences (stored). The main looper only runs when a helper idles it, so
 * page, seconds or TestSupport.idle must follow any action whose effect is posted.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.model.AlbumItem;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slider opened from a grid of the main screen, and its details screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderTest {
    /**
     * JUnit gives each test a fresh root for the Pics and Other folders and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set in setUp; a, b and c are the photo files the tests open and later look for after moves,
     * copies and renames.
     */
    File pics, other, a, b, c;
    MainActivity main;

    /** The Photos grid shows Pics/b.jpg, Pics/a.jpg, Other/c.jpg (newest first); Other/v.mp4 is 1920x1080. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        pics = new File(tmp.getRoot(), "Pics");
        other = new File(tmp.getRoot(), "Other");
        // The times fix the grid order, newest first: b (1500000100000) before a (1500000000000)
        // before c (1400000000000), so a slider opened on a starts at index 1 and c is the last
        // page.
        a = TestSupport.photo(pics, "a.jpg", Color.RED, 1500000000000L);
        b = TestSupport.photo(pics, "b.jpg", Color.GREEN, 1500000100000L);
        c = TestSupport.photo(other, "c.jpg", Color.BLUE, 1400000000000L);
        String video = TestSupport.video(other, "v.mp4", 1400000000000L).getPath();
        // The shadow retriever answers these keys for the video's path, giving the 1920x1080
        // resolution and 5000 ms duration that later asserts read.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Scanning must come before start so that the app's first query already finds all four
        // files.
        TestSupport.scan(tmp.getRoot());
        main = TestSupport.start();
    }

    /** Taps the file's cell and builds the slider from the intent the tap starts. */
    private ImageSlidingActivity open(GridView grid, File file) {
        // Only laid-out cells are searched, and adapter item i is paired with child i, which holds
        // while the grid shows its first row at the top.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MediaItem && ((MediaItem) item).getPath().equals(file.getPath())) {
                grid.getChildAt(i).performClick();
            }
        }
        // A tap can start intents without a component before the explicit one; the loop skips
        // those until it reaches the slider's intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // setup() runs create, start and resume, so the pager and the name label are filled when
        // this returns.
        return Robolectric.buildActivity(ImageSlidingActivity.class, next).setup().get();
    }

    /**
     * Uses the Photos grid on the main screen.
     */
    private ImageSlidingActivity open(File file) {
        return open((GridView) main.findViewById(R.id.grid), file);
    }

    /**
     * The name label follows the current page, so it tells which item the slider shows.
     */
    private static String name(Activity slider) {
        return ((TextView) slider.findViewById(R.id.tvPhotoName)).getText().toString();
    }

    /** The bitmap of the page in view. */
    private static Bitmap page(Activity slider) {
        // Idling first lets the pager lay out its pages and finish any posted image loading.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = slider.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset; null
            // comes back when no child matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ImageView image = pager.getChildAt(i).findViewById(R.id.ivPage);
                return ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /** "More", then the popup's item. */
    private static PopupMenu popup(Activity slider, int id) {
        // An id of 0 only opens the popup, so a test can read its menu, such as the slideshow
        // title, without choosing anything.
        slider.findViewById(R.id.lout_setting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (id != 0) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        }
        return menu;
    }

    /**
     * button is an AlertDialog button constant: NEGATIVE cancels and POSITIVE deletes the shown
     * item; idle then lets the deletion's posted work finish.
     */
    private static void delete(Activity slider, int button) {
        slider.findViewById(R.id.lout_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    /** Picks the album in the copy/move dialog and presses OK. */
    private static void pickAlbum(String album) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listAlbum);
        // Every entry whose bucket name matches is clicked; an unknown name clicks nothing, and OK
        // is still pressed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (album.equals(((AlbumItem) list.getAdapter().getItem(i)).getBucketName())) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.findViewById(R.id.tvOkay).performClick();
    }

    /**
     * Parses the image list JSON kept in preferences; the TypeToken carries the element type that
     * erasure would otherwise lose.
     */
    private static ArrayList<MediaItem> stored() {
        return new Gson().fromJson(AppPreferences.getImageList(RuntimeEnvironment.getApplication()),
                new TypeToken<ArrayList<MediaItem>>() {
                }.getType());
    }

    /**
     * Matches on the full path; null means the app keeps no record for that file.
     */
    private static MediaItem stored(File file) {
        for (MediaItem item : stored()) {
            if (item.getPath().equals(file.getPath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts as registered only with exactly one row for that _data path, so zero rows and
     * duplicate rows both give false.
     */
    private static boolean inMediaStore(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{file.getPath()}, null)) {
            return cursor.getCount() == 1;
        }
    }

    /**
     * Advances the main looper's clock, so delayed posts that fall due in the span, such as
     * slideshow steps, run.
     */
    private static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /**
     * These actions start a chooser; the intent inside its EXTRA_INTENT is the one the app built.
     */
    private static Intent chooserTarget(Activity slider) {
        return shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheTappedPhotoSwipesAndBackReturnsTheList() {
        ImageSlidingActivity slider = open(a);
        ViewPager pager = slider.findViewById(R.id.pager);
        // Index 1 is a because b is newer; a is unrotated, so its page is 64 wide.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("a.jpg", name(slider));
        assertEquals(64, page(slider).getWidth());
        int pixel = page(slider).getPixel(32, 24);
        // Bits 16-23 hold red and bits 8-15 green; JPEG shifts colours a little, so the red page
        // is checked with margins (red above 200, green below 60) rather than by exact value.
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xFF) > 200 && (pixel >> 8 & 0xFF) < 60);
        pager.setCurrentItem(2);
        assertEquals("c.jpg", name(slider));

        // Going back must return OK with all three items under "data"; that result is then fed to
        // main, and reopening b checks that the grid still works.
        slider.onBackPressed();
        assertTrue(slider.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(slider).getResultCode());
        assertEquals(3, ((ArrayList<?>) shadowOf(slider).getResultIntent().getSerializableExtra("data")).size());
        main.onActivityResult(49, Activity.RESULT_OK, shadowOf(slider).getResultIntent());
        TestSupport.idle();
        assertEquals("b.jpg", name(open(b)));
    }

    @Test
    public void shareSetAsEditAndSettingsLeadOnWithTheShownPhoto() {
        ImageSlidingActivity slider = open(b);
        // Share, set-as and edit must each carry b's file Uri, the photo on screen.
        slider.findViewById(R.id.lout_share).performClick();
        Intent send = chooserTarget(slider);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        popup(slider, R.id.menu_setwallpaper);
        Intent setAs = chooserTarget(slider);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(b), setAs.getData());
        popup(slider, R.id.menu_edit);
        Intent edit = chooserTarget(slider);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.fromFile(b), edit.getData());
        // Settings is opened for a result with request code 50, not through a chooser.
        popup(slider, R.id.menu_setting);
        IntentForResult settings = shadowOf(slider).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(50, settings.requestCode);
    }

    @Test
    public void rotationIsKeptShownAgainAndComesRound() {
        ImageSlidingActivity slider = open(b);
        // One press turns the 64x48 page to 48 wide and stores 90 degrees in b's record, and the
        // list still holds three records.
        slider.findViewById(R.id.lout_rotate).performClick();
        assertEquals(48, page(slider).getWidth());
        assertEquals(90, stored(b).getRotation());
        assertEquals(3, stored().size());

        // After leaving and reopening, the stored rotation must be shown again.
        slider.findViewById(R.id.lout_back).performClick();
        assertTrue(slider.isFinishing());
        main.onActivityResult(49, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        TestSupport.idle();
        slider = open(b);
        assertEquals(48, page(slider).getWidth());
        // Three more presses go 90 to 180, 270 and back to 0, after which the page is 64 wide
        // again.
        for (int degrees : new int[]{180, 270, 0}) {
            slider.findViewById(R.id.lout_rotate).performClick();
            assertEquals(degrees, stored(b).getRotation());
        }
        assertEquals(64, page(slider).getWidth());
    }

    @Test
    public void moveTakesThePhotoToTheChosenAlbum() {
        ImageSlidingActivity slider = open(c);
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(1);
        slider.findViewById(R.id.lout_move).performClick();
        pickAlbum("Other");
        // a keeps its file name in Other, and its record moves to the new path with the title "a",
        // without the extension.
        File moved = new File(other, "a.jpg");
        assertTrue(moved.exists() && inMediaStore(moved));
        assertFalse(a.exists() || inMediaStore(a));
        assertEquals("a", stored(moved).getTitle());
        assertNull(stored(a));
        assertEquals("Photo/Video moved to Other", ShadowToast.getTextOfLatestToast());
        // The pager drops the moved item, leaving two, and the neighbour c is shown.
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("c.jpg", name(slider));
    }

    @Test
    public void copyFromThePopupAddsACopyButNotOntoItself() {
        ImageSlidingActivity slider = open(b);
        // Rotating before the copy checks that the copy's record carries rotation 90.
        slider.findViewById(R.id.lout_rotate).performClick();
        popup(slider, R.id.menu_copy);
        pickAlbum("Other");
        File copy = new File(other, "b.jpg");
        assertTrue(copy.exists() && b.exists() && inMediaStore(copy));
        assertEquals(90, stored(copy).getRotation());
        assertEquals("Photo/Video copied to Other", ShadowToast.getTextOfLatestToast());

        // A copy into b's own album is refused with a toast, so the count stays at the three
        // originals plus one copy, 4.
        popup(slider, R.id.menu_copy);
        pickAlbum("Pics");
        assertEquals("Photo/Video already exists to Pics", ShadowToast.getTextOfLatestToast());
        assertEquals(4, stored().size());
    }

    @Test
    public void deleteAsksFirstThenTheNeighbourTakesOverAndTheLastDeleteReturnsAnEmptyList() {
        // c is the last page, so after it is deleted the previous item, a, takes over.
        ImageSlidingActivity slider = open(c);
        slider.findViewById(R.id.lout_rotate).performClick();
        // The first delete is cancelled, so c must still exist.
        delete(slider, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(c.exists());
        delete(slider, AlertDialog.BUTTON_POSITIVE);
        assertFalse(c.exists() || inMediaStore(c));
        assertNull(stored(c));
        assertEquals("photo/video deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", name(slider));
        // Rotating after the switch checks that the buttons now act on a.
        slider.findViewById(R.id.lout_rotate).performClick();
        assertEquals(90, stored(a).getRotation());

        popup(slider, 0);
        delete(slider, AlertDialog.BUTTON_POSITIVE);
        assertEquals("b.jpg", name(slider));
        // Deleting the only item left finishes the slider with OK and an empty list under "data".
        delete(slider, AlertDialog.BUTTON_POSITIVE);
        assertTrue(slider.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(slider).getResultCode());
        assertEquals(0, ((ArrayList<?>) shadowOf(slider).getResultIntent().getSerializableExtra("data")).size());
    }

    @Test
    public void renameKeepsTheExtension() {
        ImageSlidingActivity slider = open(b);
        popup(slider, R.id.menu_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.etPhotoName);
        // The field offers the name without its extension, and the save adds ".jpg" back, as
        // holiday.jpg shows.
        assertEquals("b", field.getText().toString());
        field.setText("holiday");
        dialog.findViewById(R.id.tvSave).performClick();
        File renamed = new File(pics, "holiday.jpg");
        assertTrue(renamed.exists() && inMediaStore(renamed) && stored(renamed) != null);
        assertFalse(b.exists());
        assertEquals("holiday.jpg", name(slider));
    }

    @Test
    public void theCropComesBackAndIsSavedBesideThePhoto() throws Exception {
        ImageSlidingActivity slider = open(b);
        // Crop is an outside activity started for a result on b's file Uri; the test answers it
        // with a 20x10 opaque yellow bitmap under "data".
        popup(slider, R.id.menu_crop);
        IntentForResult crop = shadowOf(slider).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(b), crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFFFFFF00);
        shadowOf(slider).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File saved = null;
        // The saved crop is named b_ followed by digits with a .png extension, in b's folder.
        for (File file : pics.listFiles()) {
            if (file.getName().matches("b_\\d+\\.png")) {
                saved = file;
            }
        }
        BufferedImage png = ImageIO.read(saved);
        assertEquals(20, png.getWidth());
        // (5, 5) lies inside the 20x10 image; PNG is lossless, so the pixel must equal 0xFFFFFF00
        // exactly.
        assertEquals(0xFFFFFF00, png.getRGB(5, 5));
        assertTrue(inMediaStore(saved) && stored(saved) != null);
    }

    /**
     * Builds the details screen from the intent the slider started and joins each row's text with
     * a newline, so one contains() can match several rows in order; every row is taken to be a
     * TextView.
     */
    private static String details(IntentForResult next) {
        LinearLayout rows = Robolectric.buildActivity(ImageDetailActivity.class, next.intent).setup().get()
                .findViewById(R.id.lout_details);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(((TextView) rows.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void detailsShowTheShownPhotoAndEveryWayOutReturnsOk() {
        ImageSlidingActivity slider = open(b);
        popup(slider, R.id.menu_details);
        // While the details screen is open, the slider hides its bottom bar, and receiving the
        // result shows it again.
        assertEquals(View.GONE, slider.findViewById(R.id.loutBottom).getVisibility());
        IntentForResult next = shadowOf(slider).getNextStartedActivityForResult();
        String text = details(next);
        assertTrue(text, text.contains("Name: b.jpg\nPath: " + b.getPath() + "\nType: Image\n"));
        assertTrue(text, text.contains("Resolution: 64 x 48\n"));

        // Each way out is tried on a fresh details activity, first back and then the toolbar's
        // navigation button, and both must set RESULT_OK.
        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, next.intent).setup().get();
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(slider).receiveResult(next.intent, shadowOf(details).getResultCode(), null);
        assertEquals(View.VISIBLE, slider.findViewById(R.id.loutBottom).getVisibility());

        details = Robolectric.buildActivity(ImageDetailActivity.class, next.intent).setup().get();
        android.support.v7.widget.Toolbar toolbar = details.findViewById(R.id.toolbar);
        // The navigation button is found as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void aVideosDetailsShowTheResolutionItIsSent() {
        GridView videos = main.photoFragment.videosTab.getView().findViewById(R.id.grid);
        ImageSlidingActivity slider = open(videos, new File(other, "v.mp4"));
        // Videos have no rotate button.
        assertEquals(View.GONE, slider.findViewById(R.id.lout_rotate).getVisibility());
        popup(slider, R.id.menu_details);
        String text = details(shadowOf(slider).getNextStartedActivityForResult());
        // The video row reads 1920x1080 without spaces, taken from the retriever metadata, while a
        // photo's row reads 64 x 48.
        assertTrue(text, text.contains("Type: Video\n") && text.contains("Resolution: 1920x1080\n"));
    }

    @Test
    public void slideshowMovesEachIntervalStopsAndEndsAtTheLastPhoto() {
        ImageSlidingActivity slider = open(b);
        ViewPager pager = slider.findViewById(R.id.pager);
        // The slideshow starts on b (index 0). Nothing moves at 5 s and a is shown at 6 s, so each
        // step comes after more than 5 and at most 6 seconds.
        popup(slider, R.id.menu_startslideshow);
        seconds(5);
        assertEquals(0, pager.getCurrentItem());
        seconds(1);
        assertEquals("a.jpg", name(slider));
        // While the show runs, the entry reads "Stop slideshow"; choosing it stops the show, so 9
        // s later the pager is still on a (index 1).
        assertEquals("Stop slideshow", popup(slider, 0).getMenu().findItem(R.id.menu_startslideshow).getTitle());
        popup(slider, R.id.menu_startslideshow);
        seconds(9);
        assertEquals(1, pager.getCurrentItem());

        // After a restart, one step brings c, the last photo. The pager is then moved to 0, and 9
        // s pass with no move while the title reads "Start slideshow" again, so the show ended at
        // c.
        popup(slider, R.id.menu_startslideshow);
        seconds(6);
        assertEquals("c.jpg", name(slider));
        pager.setCurrentItem(0);
        seconds(9);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Start slideshow", popup(slider, 0).getMenu().findItem(R.id.menu_startslideshow).getTitle());
    }

    /**
     * The video is only in the videos tab's own grid.
     */
    private ImageSlidingActivity openVideo() {
        return open((GridView) main.photoFragment.videosTab.getView().findViewById(R.id.grid), new File(other, "v.mp4"));
    }

    /** In the open copy/move dialog: adds an album and presses OK, the album's folder gone again first when asked. */
    private static void newAlbum(String album, boolean gone) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Add album opens a second dialog, which getLatestAlertDialog now returns, while dialog
        // still points at the copy/move one.
        dialog.findViewById(R.id.tvAddAlbum).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.etAlbumName)).setText(album);
        add.findViewById(R.id.tvSave).performClick();
        if (gone) {
            // Removing the album's folder under external storage before OK makes the following
            // copy into it fail.
            new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/" + album).delete();
        }
        dialog.findViewById(R.id.tvOkay).performClick();
    }

    @Test
    public void aMoveWhoseCopyFailsKeepsThePhotoAndTheVideo() {
        ImageSlidingActivity slider = open(a);
        slider.findViewById(R.id.lout_move).performClick();
        // With the target folder gone the move's copy fails, so a must stay on disk, in the
        // provider and in the list, and must still be shown.
        newAlbum("Gone", true);
        assertTrue(a.exists() && inMediaStore(a) && stored(a) != null);
        assertEquals("a.jpg", name(slider));
        // The same failed move must leave the video in place too.
        openVideo().findViewById(R.id.lout_move).performClick();
        newAlbum("Gone", true);
        assertTrue(new File(other, "v.mp4").exists());
    }

    @Test
    public void copyAndMoveNeverWriteOverAFileOfTheSameName() throws Exception {
        // twin is a 1024-byte file named b.jpg in Other; its length afterwards shows that neither
        // the copy nor the move wrote over it.
        File twin = TestSupport.video(other, "b.jpg", 0);
        ImageSlidingActivity slider = open(b);
        popup(slider, R.id.menu_copy);
        pickAlbum("Other");
        assertEquals("Photo/Video already exists to Other", ShadowToast.getTextOfLatestToast());
        slider.findViewById(R.id.lout_move).performClick();
        pickAlbum("Other");
        assertTrue(b.exists() && twin.length() == 1024);
    }

    @Test
    public void copyAndMoveLeaveNoNullForAnEmptyStoredListAndKeepTheDuration() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ImageSlidingActivity slider = open(b);
        // Each copy and move below starts from an empty stored list and must not write it back as
        // the text null.
        AppPreferences.setImageList(app, "");
        popup(slider, R.id.menu_copy);
        newAlbum("P1", false);
        assertFalse(AppPreferences.getImageList(app).equals("null"));
        AppPreferences.setImageList(app, "");
        slider.findViewById(R.id.lout_move).performClick();
        newAlbum("P2", false);
        assertFalse(AppPreferences.getImageList(app).equals("null"));

        slider = openVideo();
        popup(slider, R.id.menu_copy);
        // Copying the video to Pics must add a video record at the new path with the 5000 ms
        // duration from the retriever.
        pickAlbum("Pics");
        boolean found = false;
        for (MediaItem item : new Gson().<ArrayList<MediaItem>>fromJson(AppPreferences.getVideoList(app),
                new TypeToken<ArrayList<MediaItem>>() {
                }.getType())) {
            found |= item.getPath().equals(new File(pics, "v.mp4").getPath()) && item.getDuration() == 5000;
        }
        assertTrue(found);
        AppPreferences.setVideoList(app, "");
        popup(slider, R.id.menu_copy);
        newAlbum("V1", false);
        assertFalse(AppPreferences.getVideoList(app).equals("null"));
        AppPreferences.setVideoList(app, "");
        slider.findViewById(R.id.lout_move).performClick();
        newAlbum("V2", false);
        assertFalse(AppPreferences.getVideoList(app).equals("null"));
    }

    /**
     * Opens rename from the popup, enters the name and saves; the outcome shows only as a toast.
     */
    private static void rename(Activity slider, String name) {
        popup(slider, R.id.menu_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etPhotoName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
    }

    @Test
    public void aRenameThatFailsOrTakesATakenNameChangesNothingAndAnEmptyStoredListIsNoBar() {
        ImageSlidingActivity slider = open(b);
        // "a" names a file that already exists in Pics and "x/y" contains a separator; both must
        // fail and leave both files as they were.
        for (String name : new String[]{"a", "x/y"}) {
            rename(slider, name);
            assertEquals("Failed to rename file", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(a.exists() && b.exists());
        // Share still sends b, so the failed renames did not change what the slider holds as
        // current.
        slider.findViewById(R.id.lout_share).performClick();
        assertEquals(Uri.fromFile(b), chooserTarget(slider).getParcelableExtra(Intent.EXTRA_STREAM));
        // With the stored list emptied, a rename to d must still succeed.
        AppPreferences.setImageList(RuntimeEnvironment.getApplication(), "");
        rename(slider, "d");
        assertEquals("File suceesfully renamed", ShadowToast.getTextOfLatestToast());
    }
}

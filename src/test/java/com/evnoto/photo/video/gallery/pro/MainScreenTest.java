/*
 * Robolectric tests of the launch flow and the main screen: the splash's storage permission
 * request and media storing, the drawer, the toolbar menu, the Back dialog, the Info tab's counts
 * and banner list, the ad containers and rescans. setUp writes three photos in two folders and one
 * video into a temporary folder, with timestamps 100 s apart, and points banner_url at a local
 * BannerServer. Most tests then call open, which scans the folder, starts MainActivity through
 * TestSupport and waits for the Info tab's HTTP request to finish before asserting. Helpers read
 * the toolbar menu, view texts and the stored JSON lists.
 */
package com.evnoto.photo.video.gallery.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.fragments.AlbumFragment;
import com.privoto.fragments.PagerFragment;
import com.privoto.fragments.PhotoGridFragment;
import com.privoto.fragments.SyncFragment;
import com.privoto.fragments.VideoListFragment;
import com.privoto.model.MediaItem;
import com.privoto.stubs.BannerServer;
import com.privoto.utils.AppPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, the main screen's drawer, menu and Back, the Info tab, the ad places. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MainScreenTest {
    /**
     * The share intent's EXTRA_TEXT must end with this address.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=com.evnoto.photo.video.gallery.pro";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit creates a new test instance per method, so each test gets its own server. setUp starts
     * it and tearDown stops it.
     */
    BannerServer banners = new BannerServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // These flags are static. A selection left on by an earlier test would otherwise change
        // the menu items the next test expects.
        PhotoGridFragment.selectionMode = false;
        VideoListFragment.selectionMode = false;
        // The URL is stored before anything starts, so the banner request made on launch goes to
        // this server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("banner_url", banners.start(0) + "webservice.php").commit();
        // Timestamps are epoch milliseconds 100 s apart: a, then b, then c, then the video v. The
        // stored image list is expected newest first: c, b, a. Camera and Trips make the two photo
        // albums.
        TestSupport.photo(new File(tmp.getRoot(), "DCIM/Camera"), "a.jpg", Color.RED, 1500000000000L);
        TestSupport.photo(new File(tmp.getRoot(), "DCIM/Camera"), "b.jpg", Color.BLUE, 1500000100000L);
        TestSupport.photo(new File(tmp.getRoot(), "Trips"), "c.jpg", Color.GREEN, 1500000200000L);
        TestSupport.video(new File(tmp.getRoot(), "Movies"), "v.mp4", 1500000300000L);
    }

    @After
    public void tearDown() {
        banners.stop();
    }

    /** Starts the app on the scanned files and waits for the Info tab's banner request. */
    MainActivity open() throws Exception {
        // The scan runs on every call, so calling open twice in one test rescans the same folder,
        // as the rescan test does.
        TestSupport.scan(tmp.getRoot());
        MainActivity main = TestSupport.start();
        awaitBanners(main);
        return main;
    }

    /** Waits until the Info tab's banner call (on OkHttp's threads) is done, then runs what it posted. */
    static void awaitBanners(MainActivity main) throws Exception {
        // httpClient is private to SyncFragment, so it is read reflectively from the live Info tab
        // to reach its Dispatcher. The Dispatcher's counts cover calls both in flight and waiting.
        Field client = SyncFragment.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(info(main))).dispatcher();
        // The wait uses real clock time, because OkHttp runs calls on its own threads, which
        // looper idling does not advance. After 20 s the assertion below fails rather than
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, calls.runningCallsCount() + calls.queuedCallsCount());
        TestSupport.idle();
    }

    static SyncFragment info(MainActivity main) {
        // The Info tab is a child fragment of the screen tagged "photo", so that screen must be
        // showing. null comes back if no SyncFragment is among its children.
        for (Fragment tab : main.getSupportFragmentManager().findFragmentByTag("photo").getChildFragmentManager().getFragments()) {
            if (tab instanceof SyncFragment) {
                return (SyncFragment) tab;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * performIdentifierAction runs the drawer item's selection handler as a tap would. Idling
     * afterwards lets the fragment transactions and activity starts it posted complete.
     */
    static void nav(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    /**
     * Collects the ids of toolbar menu items that are visible now. Hidden items are left out, so
     * the set reflects the mode the screen is in.
     */
    static Set<Integer> visibleItems(MainActivity main) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    /**
     * Parses a stored JSON list of MediaItem and reduces each item to file name and media type. A
     * path ending in /DCIM/Camera/a.jpg with type 0 becomes "a.jpg:0". In these assertions photos
     * carry type 0 and videos carry 1.
     */
    static List<String> paths(String json) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : new Gson().<List<MediaItem>>fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType())) {
            paths.add(item.getPath().substring(item.getPath().lastIndexOf('/') + 1) + ":" + item.getMediaType());
        }
        return paths;
    }

    @Test
    public void splashWaitsForStoragePermissionThenStoresMediaAndOpensMain() {
        TestSupport.scan(tmp.getRoot());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt

        // Denied: the main screen opens on no stored lists, and its tabs ask again.
        splash.onRequestPermissionsResult(1, asked, new int[]{-1});
        // Five seconds of looper time let the splash's delayed start run, even after a denial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After a denial no list is stored, it reads back as an empty string, the main screen
        // counts zero photos and videos, and it asks for the permission again.
        assertEquals("", AppPreferences.getImageList(splash));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(0, MainActivity.photoCount + MainActivity.videoCount);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A second splash acts as the next launch. Its permission prompt is cleared, so the only
        // started intent read later is the main screen's.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // With access granted, the lists are written during the callback itself: c, b, a newest
        // first, plus the one video. The main screen still starts only after looper time passes.
        splash.onRequestPermissionsResult(1, asked, new int[]{0});
        assertEquals(Arrays.asList("c.jpg:0", "b.jpg:0", "a.jpg:0"), paths(AppPreferences.getImageList(splash)));
        assertEquals(Arrays.asList("v.mp4:1"), paths(AppPreferences.getVideoList(splash)));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawerSwitchesScreensAndOpensSettingsShareAndRate() throws Exception {
        MainActivity main = open();
        // Choosing Album replaces the photo screen instead of stacking on top of it, so the
        // "photo" tag is gone.
        nav(main, R.id.nav_album);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("album") instanceof AlbumFragment);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("photo"));
        nav(main, R.id.nav_video);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("video") instanceof VideoListFragment);
        nav(main, R.id.nav_photo);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("photo") instanceof PagerFragment);
        // Returning to Photos builds a new pager whose Info tab sends a fresh banner request, and
        // that request is awaited before the remaining items are tried.
        awaitBanners(main);

        nav(main, R.id.nav_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Share wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        nav(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        // Rate opens the market scheme for the app's own package name.
        nav(main, R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
    }

    @Test
    public void toolbarMenuShowsNormalItemsAndSelectionItemsWhileSelecting() throws Exception {
        MainActivity main = open();
        Set<Integer> normal = new HashSet<>(Arrays.asList(R.id.menu_twocolums, R.id.menu_threecolums,
                R.id.menu_sort, R.id.menu_hidden, R.id.menu_setting, R.id.action_add_folder));
        Set<Integer> selecting = new HashSet<>(Arrays.asList(R.id.menu_hide, R.id.menu_delete,
                R.id.menu_album, R.id.menu_selectall, R.id.menu_share));
        assertEquals(normal, visibleItems(main));

        // The first grid cell that has a long-click listener is pressed to enter selection mode.
        // The toolbar then shows only the selection actions.
        GridView grid = main.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).hasOnLongClickListeners()) {
                grid.getChildAt(i).performLongClick();
                break;
            }
        }
        TestSupport.idle();
        assertEquals(selecting, visibleItems(main));

        // The toolbar's navigation button leaves selection mode.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the toolbar; the loop clicks every such
        // direct child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
        assertEquals(normal, visibleItems(main));
    }

    @Test
    public void backAsksThroughExitDialog() throws Exception {
        MainActivity main = open();
        main.onBackPressed();
        // getLatestDialog returns the dialog shown most recently. Its negative button dismisses it
        // and leaves the activity running.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second Back shows a new dialog, and its positive button finishes the activity.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adPlacesStayEmptyWithoutBreakingTheirScreens() throws Exception {
        // Four more one-photo folders bring the photo albums to six, so the album list has more
        // rows than the single ad row checked below.
        for (String folder : new String[]{"F1", "F2", "F3", "F4"}) {
            TestSupport.photo(new File(tmp.getRoot(), folder), "p.jpg", Color.GRAY, 1500000400000L);
        }
        // showAds is switched on in the tryAds preferences before launch. The ad places must still
        // stay empty while the grid shows cells.
        RuntimeEnvironment.getApplication().getSharedPreferences("tryAds", Context.MODE_PRIVATE).edit()
                .putBoolean("showAds", true).commit();
        MainActivity main = open();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adViewm)).getChildCount());
        assertTrue(((GridView) main.findViewById(R.id.grid)).getChildCount() > 0);

        nav(main, R.id.nav_album);
        RecyclerView albums = main.findViewById(R.id.listAlbum);
        int adRows = 0;
        // RecyclerView children are only the rows currently laid out, not every item. Among them
        // exactly one holds the ad container, that container has no child views, and at least one
        // other row is an album.
        for (int i = 0; i < albums.getChildCount(); i++) {
            ViewGroup ad = albums.getChildAt(i).findViewById(R.id.native_ad_containera);
            if (ad != null) {
                adRows++;
                assertEquals(0, ad.getChildCount());
            }
        }
        assertEquals(1, adRows);
        assertTrue(albums.getChildCount() > adRows);
    }

    @Test
    public void infoTabShowsCountsAndBannerList() throws Exception {
        MainActivity main = open();
        // A TabLayout's first child holds the tab views, so child 2 is the third tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("INFO", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        TestSupport.idle();
        assertEquals(2, PagerFragment.pager.getCurrentItem());
        // The counts are 3 photos, 1 video and 2 albums. Camera and Trips hold photos, while
        // Movies holds only the video and is not counted as an album.
        assertEquals(Arrays.asList("3", "1", "2"), Arrays.asList(text(main, R.id.img_count),
                text(main, R.id.video_count), text(main, R.id.album_count)));
        // On the Info tab the toolbar keeps only the settings and add-folder items.
        assertEquals(new HashSet<>(Arrays.asList(R.id.menu_setting, R.id.action_add_folder)), visibleItems(main));

        RecyclerView list = main.findViewById(R.id.app_list);
        // The local server's list has three entries. getChildAt reads the rows laid out on screen,
        // and tapping the middle row opens its store page with ACTION_VIEW.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Photo Editor", ((TextView) list.getChildAt(0).findViewById(R.id.tvBanner)).getText().toString());
        assertEquals("File Manager", ((TextView) list.getChildAt(2).findViewById(R.id.tvBanner)).getText().toString());
        list.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.videoplayer", open.getDataString());
    }

    @Test
    public void bannerAnswerAfterLeavingTheInfoTabDoesNotCrash() throws Exception {
        // The latch holds the server's answer until the test has left the Info tab, so the
        // response arrives after that fragment is gone.
        final java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // The body is the banners.json file under stubs, read relative to the working
            // directory.
            byte[] body = Files.readAllBytes(Paths.get("stubs", "banners.json"));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("banner_url",
                "http://127.0.0.1:" + slow.getAddress().getPort() + "/webservice.php").commit();
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Exceptions on any thread without its own handler, OkHttp's included, are collected
        // instead of ending the run. The previous handler is put back afterwards.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        TestSupport.scan(tmp.getRoot());
        MainActivity main = TestSupport.start();
        // The client is read while the Info tab still exists, because info looks it up under the
        // photo screen, which the next step replaces.
        Field client = SyncFragment.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(info(main))).dispatcher();
        nav(main, R.id.nav_album);
        left.countDown();
        // After the answer is released, the loop waits in real time for the call to end. The test
        // then waits 300 ms more for anything the callback starts.
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(before);
        slow.stop(0);
        // List equality compares elements, so any collected throwable fails the test and appears
        // in the message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void rescanAddsOnlyNewMediaAndTheCountsFollow() throws Exception {
        // The first open scans and stores the initial four files. The two new files are written
        // after it, and the second open rescans the whole folder.
        open();
        TestSupport.photo(new File(tmp.getRoot(), "Party"), "d.jpg", Color.YELLOW, 1500000500000L);
        TestSupport.video(new File(tmp.getRoot(), "Movies"), "w.mp4", 1500000600000L);
        MainActivity main = open();
        // d.jpg is the newest, yet it comes last. New items are appended after the stored ones
        // instead of the list being re-sorted, and nothing already stored is repeated.
        assertEquals(Arrays.asList("c.jpg:0", "b.jpg:0", "a.jpg:0", "d.jpg:0"), paths(AppPreferences.getImageList(main)));
        assertEquals(Arrays.asList("v.mp4:1", "w.mp4:1"), paths(AppPreferences.getVideoList(main)));
        // The counts become 4 photos, 2 videos and 3 albums, with Party joining Camera and Trips.
        assertEquals(Arrays.asList("4", "2", "3"), Arrays.asList(text(main, R.id.img_count),
                text(main, R.id.video_count), text(main, R.id.album_count)));
    }

    @Test
    public void bannerListStaysEmptyOnFailedNon2xxOrNonJsonAnswer() throws Exception {
        // There are three failing sources. notJson is built on an HTML page. unavailable answers
        // 503 with a valid banner body, so only the status can reject it. stopped is started to
        // get a URL and then stopped, leaving a port that nothing listens on.
        Path page = tmp.newFile("busy.html").toPath();
        Files.write(page, "<html>busy</html>".getBytes("UTF-8"));
        BannerServer notJson = new BannerServer(page);
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = Files.readAllBytes(Paths.get("stubs", "banners.json"));
                exchange.sendResponseHeaders(503, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        unavailable.start();
        BannerServer stopped = new BannerServer();
        // The URLs are captured before stopped.stop, so the third one keeps the now-closed port.
        String[] urls = {notJson.start(0) + "webservice.php",
                "http://127.0.0.1:" + unavailable.getAddress().getPort() + "/webservice.php",
                stopped.start(0) + "webservice.php"};
        stopped.stop();
        MainActivity main = open();
        // Each URL is stored, then Photo is chosen again so a new pager sends a fresh request to
        // it. After that request ends, the banner list has no adapter and the photo count is still
        // 3.
        for (String url : urls) {
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("banner_url", url).commit();
            nav(main, R.id.nav_photo);
            awaitBanners(main);
            assertNull(((RecyclerView) main.findViewById(R.id.app_list)).getAdapter());
            assertEquals("3", text(main, R.id.img_count));
        }
        notJson.stop();
        unavailable.stop(0);
    }
}

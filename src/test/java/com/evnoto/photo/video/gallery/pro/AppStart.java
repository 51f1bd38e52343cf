/*
 * Launches the app under Robolectric as a device would on first start, then reports what the main
 * screen shows. It registers MediaProvider and fills it from the folder named by the media system
 * property. It points banner_url at a local BannerServer and drives SplashActivity through its
 * storage permission request. It then builds MainActivity from the intent the splash started,
 * prints its title, tabs and grid, and writes a PNG of the window.
 */
package com.evnoto.photo.video.gallery.pro;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.stubs.BannerServer;
import com.privoto.stubs.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric:
 * mvn -q test -Dtest=AppStart -Dmedia=/path/to/pictures
 * Fills the media stand-in from the folder (as the phone's media scanner would), starts the banner
 * stand-in, launches SplashActivity, grants the storage permission it asks for, opens the screen it
 * starts, prints what that screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MediaStore's authority is "media", so queries the app makes through MediaStore URIs
        // reach MediaProvider. It is registered before scan fills it and before any activity
        // queries it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String media = System.getProperty("media");
        // Without -Dmedia nothing is scanned, and the app starts on an empty media store.
        if (media != null) {
            MediaProvider.scan(app, new File(media));
        }
        BannerServer banners = new BannerServer();
        // The base string start returns is joined with webservice.php. commit writes
        // synchronously, so the key is in place before SplashActivity or the first banner request
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("banner_url", banners.start(0) + "webservice.php").commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLastRequestedPermission is null when the splash asked for nothing, and then null is
        // printed.
        String asked = shadowOf(splash).getLastRequestedPermission() == null ? null
                : shadowOf(splash).getLastRequestedPermission().requestedPermissions[0];
        System.out.println("Splash asks for: " + asked);
        // Permissions are granted on the application before the result callback, so the activity's
        // own permission checks pass; the result value 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // The splash starts the next screen from a delayed post, so two seconds of looper time are
        // run before its intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opens: " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Each round advances the main looper by 100 ms and sleeps 50 ms of real time, so
        // background loading threads can finish and post their results. 100 rounds give 10 s of
        // looper time over about 5 s of wall time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        print(root.findViewById(R.id.tabs), "Tabs:");
        print(root.findViewById(R.id.grid), "Grid:");
        GridView grid = root.findViewById(R.id.grid);
        // A missing grid or a grid with no adapter counts as zero cells.
        System.out.println("Grid cells: " + (grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getCount()));

        // The bitmap takes the decor view's size after layout. NATIVE graphics mode lets draw
        // produce real pixels, which compress then writes out as a PNG.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // The relative path resolves against the process working directory.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
        banners.stop();
    }

    /**
     * Builds one line: the label followed by every visible text and image found under the view, in
     * tree order.
     */
    private static void print(View view, String label) {
        StringBuilder line = new StringBuilder(label);
        collect(view, line);
        System.out.println(line);
    }

    /**
     * Walks the tree depth first, parent before children. An invisible or gone view is skipped
     * together with its whole subtree. Buttons are TextViews, so a tab labelled PHOTO adds "
     * [PHOTO]". An ImageView counts only if it holds a drawable, and empty text adds nothing.
     */
    private static void collect(View view, StringBuilder line) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" [image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}

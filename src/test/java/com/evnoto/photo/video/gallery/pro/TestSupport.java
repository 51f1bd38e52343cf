/*
 * Shared setup for the Robolectric tests: setUp resets one external-storage folder and makes
 * AsyncTasks run inline, photo, video and scan create media files and register them, and start
 * walks the app from Splash to MainActivity. setUp must run before any files are written or
 * scanned, and start after scan, so the app's first query finds them. idle then runs whatever the
 * app posts.
 */
package com.evnoto.photo.video.gallery.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privoto.stubs.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Test input and the app's start as a phone runs it: media files, the media stand-in, Splash. */
public final class TestSupport {

    /**
     * One storage folder for the whole run, emptied before each test: the app keeps paths under it
     * (the vault folder) in static fields, as a phone's storage stays where it is.
     */
    private static final File STORAGE = storage();

    private TestSupport() {
    }

    private static File storage() {
        try {
            // Made once per JVM; deleteOnExit removes the folder only if it is empty when the JVM
            // exits.
            File dir = java.nio.file.Files.createTempDirectory("storage").toFile();
            dir.deleteOnExit();
            return dir;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes everything below dir, depth first, but keeps dir itself; listFiles gives null for a
     * plain file, which ends the recursion.
     */
    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            empty(files[i]);
            files[i].delete();
        }
    }

    /**
     * Pins and empties the storage, registers the media stand-in and runs the app's AsyncTasks in
     * place, so idle() sees their results.
     */
    public static void setUp() {
        empty(STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Each task runs on the calling thread, so its background part finishes at once and only
        // the posted result waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Writes a real JPEG of one colour, last modified at the given time (ms). */
    public static File photo(File dir, String name, Color color, long time) throws IOException {
        dir.mkdirs();
        // Every photo is 64x48, the size the slider and details asserts expect.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        // The app orders the grid by this time, newest first, and the vault tests check it after a
        // round trip.
        file.setLastModified(time);
        return file;
    }

    /** Writes a video file (its bytes are not decoded here), last modified at the given time (ms). */
    public static File video(File dir, String name, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // 1024 zero bytes; tests use this length to recognise the file.
        out.write(new byte[1024]);
        out.close();
        file.setLastModified(time);
        return file;
    }

    /** The phone's media scanner: registers every picture and video under the folder. */
    public static void scan(File folder) {
        MediaProvider.scan(RuntimeEnvironment.getApplication(), folder);
    }

    /** Starts the app at Splash, grants the storage permission it asks for, and returns the screen Splash opens. */
    public static MainActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 1 with grant result 0, which is PERMISSION_GRANTED, answers Splash's
        // request as granted.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // Two seconds of looper time let Splash start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs what is posted to the main thread, including the app's AsyncTask results. */
    public static void idle() {
        // Five 200 ms steps give 1 s in all and several passes, so work posted by earlier posted
        // work also runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}

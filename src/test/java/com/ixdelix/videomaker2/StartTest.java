/*
 * Checks app start-up. The launcher intent must resolve to SplashActivity, which shows its title,
 * creates its interstitial ad and timer, and starts MainActivity once 3 s of looper time pass.
 * MyApplication.loadMediaStoreImages must group media-provider image rows into imagesByBucket by
 * folder id, in first-seen order, skipping GIFs and rows without a path.
 */
package com.ixdelix.videomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.ixdelix.videomaker2.mycrop.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** the launcher activity shows its title, then opens the home screen after 3 s. */
    @Test
    public void launcherOpensHomeAfterThreeSeconds() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher entry, the same way a home
        // screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        assertEquals("Video Maker", ((TextView) splash.findViewById(R.id.text)).getText().toString());
        assertNotNull(SplashActivity.interstitialAd);
        assertNotNull(SplashActivity.splashTimer);

        // At 2900 ms nothing has started yet. The next 200 ms cross 3000 ms, when MainActivity
        // must start and the splash must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The start-up media scan buckets images by folder id, first seen first, and leaves GIFs and rows with no path out. */
    @Test
    public void mediaScanBucketsImagesByFolderWithoutGifs() {
        Robolectric.setupContentProvider(MediaRowsProvider.class, "media");
        // Bucket 20 keeps b.jpg then d.png, dropping c.gif and the row with a null path. Bucket 10
        // keeps a.jpg. Bucket 30 holds only a GIF, so it never appears.
        MediaRowsProvider.answer(new String[]{"_data", "bucket_display_name", "bucket_id"},
                new Object[]{"/sdcard/Pictures/b.jpg", "Pictures", "20"},
                new Object[]{"/sdcard/Pictures/c.gif", "Pictures", "20"},
                new Object[]{"/sdcard/DCIM/a.jpg", "DCIM", "10"},
                new Object[]{"/sdcard/Pictures/d.png", "Pictures", "20"},
                new Object[]{"/sdcard/Memes/e.gif", "Memes", "30"},
                new Object[]{null, "Pictures", "20"});
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        app.loadMediaStoreImages();

        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaRowsProvider.lastUri);
        // Only buckets 20 and 10 exist, because a bucket is made only when a kept image is seen.
        assertEquals(2, app.imagesByBucket.size());
        assertEquals("/sdcard/Pictures/b.jpg", app.imagesByBucket.get("20").get(0).imagePath);
        // d.png comes second because rows keep the order the provider returned them in.
        assertEquals("/sdcard/Pictures/d.png", app.imagesByBucket.get("20").get(1).imagePath);
        assertEquals("DCIM", app.imagesByBucket.get("10").get(0).folderName);
        assertEquals(2, app.imagesByBucket.get("20").size());
    }
}

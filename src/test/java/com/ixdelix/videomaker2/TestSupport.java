package com.ixdelix.videomaker2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.ixdelix.videomaker2.helper.AppFolders;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: small media files made and measured with ffmpeg and ffprobe, the media shadows told what ffprobe measured, and
 * the main looper run until a condition holds.
 */
final class TestSupport {
    private TestSupport() {
    }

    static File storage(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A 320x240, 15 fps test pattern with a 440 Hz tone, H.264 and AAC in MP4. */
    static File clip(String name, int seconds) {
        File file = storage(name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
        return file;
    }

    /** A 660 Hz tone as MP3. */
    static File song(String name, int seconds) {
        File file = storage(name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:sample_rate=44100",
                "-t", String.valueOf(seconds), "-c:a", "libmp3lame", file.getPath());
        return file;
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(String.join(" ", command) + "\n" + output, 0, process.waitFor());
            return output.trim();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static double duration(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    /** The kinds of the file's streams, as "video,audio". */
    static String streams(File file) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath())
                .replace('\n', ',');
    }

    /**
     * Tells MediaMetadataRetriever the files' duration and size, and MediaPlayer (VideoView too)
     * the duration of any file under external storage, as ffprobe measures them.
     */
    static void reportLikeDevice(File... files) {
        for (File file : files) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Math.round(duration(file) * 1000)));
            String[] size = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height", "-of", "csv=p=0", file.getPath()).split(",");
            if (size.length == 2) {
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // AppFolders fixes its folders when first loaded, under the external storage of the
            // first test that ran in this JVM.
            File file = find(Environment.getExternalStorageDirectory(), dataSource);
            file = file != null ? file : find(AppFolders.tempDir.getParentFile(), dataSource);
            return file == null ? null : new ShadowMediaPlayer.MediaInfo((int) Math.round(duration(file) * 1000), 0);
        });
    }

    private static File find(File folder, DataSource dataSource) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? find(file, dataSource)
                    : DataSource.toDataSource(file.getPath()).equals(dataSource) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper and its clock, where ffmpeg's callbacks arrive, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric never draws, so a view animation ends only when it is stepped past its end. */
    static void finishAnimation(View view) {
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.getDuration() + 1, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

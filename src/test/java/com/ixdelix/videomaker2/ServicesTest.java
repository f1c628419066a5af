/*
 * Runs the editing services end to end under Robolectric with real ffmpeg, and checks the results
 * with ffprobe through TestSupport. Each test builds an intent with the extras
 * Create_video_audio_Service or Backend_Service read, and starts the service. It then pumps the
 * main looper until a static flag (completed, failed, stopped or finished) shows the outcome, and
 * measures the written files. A fresh 3 s, 320x240 clip with a tone is made before each test. The
 * flags are static fields read after each run, so assertions about one render must come before the
 * next render starts.
 */
package com.ixdelix.videomaker2;

import static com.ixdelix.videomaker2.TestSupport.clip;
import static com.ixdelix.videomaker2.TestSupport.duration;
import static com.ixdelix.videomaker2.TestSupport.idleUntil;
import static com.ixdelix.videomaker2.TestSupport.run;
import static com.ixdelix.videomaker2.TestSupport.storage;
import static com.ixdelix.videomaker2.TestSupport.streams;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ixdelix.videomaker2.mycrop.Backend_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private File clip;

    @Before
    public void setUp() {
        // A new clip for each test keeps one test's outputs from feeding another.
        clip = clip("in/clip.mp4", 3);
    }

    /**
     * The defaults describe the 3 s clip: selectedtype 3 and videoduration 3 seconds. Callers add
     * or override the extras for each edit type.
     */
    private Intent edit(String type, File output) {
        return new Intent(RuntimeEnvironment.getApplication(), Create_video_audio_Service.class)
                .putExtra("type", type)
                .putExtra("selectedVideoPath", clip.getPath())
                .putExtra("outputMyvideoAudio", output.getPath())
                .putExtra("selectedtype", 3)
                .putExtra("videoduration", 3);
    }

    /** Starts the service as the app does and waits for its last step. */
    private static void render(Intent intent) {
        // create then startCommand with start id 1 matches a normal start. The ffmpeg work reports
        // back through the main looper, which is why idleUntil pumps it.
        Robolectric.buildService(Create_video_audio_Service.class, intent).create().startCommand(0, 1);
        // idleUntil fails with "timed out" after 60 s if neither flag is set.
        idleUntil(() -> Create_video_audio_Service.completed || Create_video_audio_Service.failed);
    }

    private static String size(File video) {
        // The csv=s=x:p=0 format prints the size as, for example, 320x240, so sizes compare as
        // strings.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=s=x:p=0", video.getPath());
    }

    /** each single-command edit writes a playable file with the edit applied. */
    @Test
    public void singleCommandEditsWritePlayableFiles() {
        File out = storage("out/trim.mp4");
        // A trim from 0 with tTime 2 must give about 2 s, within 0.3 s.
        render(edit("trim", out).putExtra("sTime", "0").putExtra("tTime", "2"));
        assertEquals(2.0, duration(out), 0.3);

        out = storage("out/crop.mp4");
        // The expected 120x160 is the 160x120 given by right and bottom, with width and height
        // swapped by the 90° rotation.
        render(edit("Crop", out).putExtra("cropRectright", 160).putExtra("cropRectbottom", 120)
                .putExtra("cropRectleft", 10).putExtra("cropRecttop", 10).putExtra("rotation", 90));
        assertEquals("120x160", size(out));

        out = storage("out/rotate.mp4");
        render(edit("rotate", out).putExtra("rotation", 270));
        // A 270° rotation swaps the 320x240 clip to 240x320.
        assertEquals("240x320", size(out));

        out = storage("out/compress.mp4");
        render(edit("compress", out).putExtra("level", 40).putExtra("mpW", 320).putExtra("mpH", 240));
        // Level 40 on 320x240 gives 192x144, which is 60% of each side: 320 × 0.6 = 192 and 240 ×
        // 0.6 = 144.
        assertEquals("192x144", size(out));

        out = storage("out/speed.mp4");
        render(edit("speed", out).putExtra("f1", 2f).putExtra("audio", true));
        // Factor 2 turns the 3 s clip into about 1.5 s (3 / 2), and audio true keeps the audio
        // stream.
        assertEquals(1.5, duration(out), 0.3);
        assertEquals("video,audio", streams(out));

        out = storage("out/slow.mp4");
        render(edit("slow", out).putExtra("f1", 4f).putExtra("audio", false));
        // Slowing by factor 4 gives about 12 s (3 × 4). Audio false leaves a video-only file.
        assertEquals(12.0, duration(out), 0.5);
        assertEquals("video", streams(out));

        for (String type : new String[]{"convert", "cfeffects"}) {
            out = storage("out/" + type + ".mp4");
            // Both types take the same pos value. Each must finish without failing and keep the
            // clip's 3 s length.
            render(edit(type, out).putExtra("pos", 11));
            assertFalse(type, Create_video_audio_Service.failed);
            assertEquals(type, 3.0, duration(out), 0.3);
        }

        out = storage("out/eaudio.mp3");
        // With sTime 1 and tTime 1, the expected 1 s audio-only output shows tTime taken as a
        // length for this type.
        render(edit("eaudio", out).putExtra("sTime", "1").putExtra("tTime", "1"));
        assertEquals("audio", streams(out));
        assertEquals(1.0, duration(out), 0.2);

        out = storage("out/join.mp4");
        // Joining 3 s and 2 s clips must give about 5 s. The output is expected at 640x480, not
        // the inputs' 320x240.
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(clip.getPath(), clip("in/second.mp4", 2).getPath()));
        render(edit("Join", out).putExtra("separated2", parts));
        assertEquals(5.0, duration(out), 0.3);
        assertEquals("640x480", size(out));
    }

    /** the overlays read the clip's size and length as the device reports them. */
    @Test
    public void overlaysDrawTheImageOrGifOverTheWholeClip() {
        // The overlay types read the clip's length and size through MediaMetadataRetriever, so the
        // shadow must report 3000 ms and 320x240.
        TestSupport.reportLikeDevice(clip);
        File image = storage("in/sticker.png");
        // A single 64x64 red frame saved as PNG.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:size=64x64", "-frames:v", "1", image.getPath());
        File gif = storage("in/snow.gif");
        // A 1 s, 5 fps, 64x64 animated GIF, shorter than the clip it is laid over.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=5", "-t", "1", gif.getPath());

        File out = storage("out/layer.mp4");
        // With mpW and mpH at 320x240, the layered output keeps the clip's full 3 s and its size.
        render(edit("ALayer", out).putExtra("selectedImagePath", image.getPath()).putExtra("mpW", 320).putExtra("mpH", 240));
        assertEquals(3.0, duration(out), 0.3);
        assertEquals("320x240", size(out));

        out = storage("out/falling.mp4");
        render(edit("falling", out).putExtra("gif", gif.getPath()).putExtra("mpW", 320).putExtra("mpH", 240));
        assertEquals(3.0, duration(out), 0.3);
    }

    /** Reverse and boom run their whole chain, and progress reaches the notification. */
    @Test
    public void chainedEditsRunEveryStep() {
        File cut = storage("work/cut.mp4");
        File out = storage("out/reverse.mp4");
        // The cut from 0 to 2 s goes to the intermediate path, which is then reversed into the
        // output. rsong true must keep an audio stream.
        render(edit("Reverse", out).putExtra("sTime", "0").putExtra("tTime", "2")
                .putExtra("reverse", cut.getPath()).putExtra("rsong", true));
        assertEquals(2.0, duration(cut), 0.3);
        assertEquals(2.0, duration(out), 0.3);
        assertEquals("video,audio", streams(out));

        File forward = storage("work/boom1.mp4");
        File backward = storage("work/boom2.mp4");
        out = storage("out/boom.mp4");
        // videoduration 1 replaces the default of 3 for this chain.
        render(edit("boom", out).putExtra("sTime", "0").putExtra("tTime", "2").putExtra("videoduration", 1)
                .putExtra("boom1", forward.getPath()).putExtra("boom2", backward.getPath()));
        // The forward clip plays at double speed, then its reverse follows.
        assertTrue(duration(forward) < 2.0);
        // The reversed clip must match the forward one within 0.2 s, and the output is both played
        // in turn, so about twice the forward length.
        assertEquals(duration(forward), duration(backward), 0.2);
        assertEquals(2 * duration(forward), duration(out), 0.3);
        assertEquals("video", streams(out));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 1001 is the progress notification's id. Its progress must have risen above zero, and its
        // text must start with the "VideoCreating.." prefix and three spaces.
        Notification progress = shadowOf(notifications).getNotification(1001);
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertTrue(progress.extras.getString(Notification.EXTRA_TEXT).startsWith("VideoCreating..   "));
    }

    /** gif extracts one picture a second into the folder; its step ends with a notification. */
    @Test
    public void gifExtractsOnePictureASecond() {
        // storage creates the parent folder without creating the file, so this yields an empty
        // frames folder.
        File folder = storage("frames/x").getParentFile();
        Robolectric.buildService(Create_video_audio_Service.class,
                edit("gif", storage("out/unused")).putExtra("sTime", "0").putExtra("tTime", "2")
                        .putExtra("directory", folder.getPath()).putExtra("videoduration", 0))
                .create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until notification 1001 is posted, or the service reports failure.
        idleUntil(() -> shadowOf(notifications).getNotification(1001) != null || Create_video_audio_Service.failed);
        String[] pictures = folder.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(pictures);
        // 2 s at one picture a second gives two numbered JPEGs.
        assertArrayEquals(new String[]{"extract_picture0001.jpg", "extract_picture0002.jpg"}, pictures);
    }

    /** A failed command removes its output, reports failed and stopped, and tells the user. */
    @Test
    public void failureRemovesTheOutputAndStops() throws Exception {
        File out = storage("out/broken.mp4");
        // The output exists before the run, so its absence afterwards shows that a failure deletes
        // it.
        assertTrue(out.createNewFile());
        // The input does not exist, so the command must fail.
        render(edit("convert", out).putExtra("selectedVideoPath", storage("in/missing.mp4").getPath()));
        assertTrue(Create_video_audio_Service.failed);
        assertTrue(Create_video_audio_Service.stopped);
        assertFalse(Create_video_audio_Service.completed);
        assertFalse(out.exists());
        assertEquals("fail", ShadowToast.getTextOfLatestToast());

        File silent = storage("in/silent.mp4");
        // A 1 s video with no audio stream, so extracting audio from it must fail with its own
        // message.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15", "-t", "1", silent.getPath());
        render(edit("eaudio", storage("out/none.mp3")).putExtra("selectedVideoPath", silent.getPath())
                .putExtra("sTime", "0").putExtra("tTime", "1"));
        assertTrue(Create_video_audio_Service.failed);
        assertEquals("There is no audio for video..", ShadowToast.getTextOfLatestToast());
    }

    /** crop, then trim into the second output; the cropped intermediate is removed. */
    @Test
    public void backendCropsThenTrimsAndRemovesTheIntermediate() {
        File cropped = storage("work/cropped.mp4");
        File trimmed = storage("out/trimmed.mp4");
        // Times here use hh:mm:ss form. The crop writes to outputMyvideoAudio, and the trim reads
        // that file into outputMyvideoAudio2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Backend_Service.class)
                .putExtra("type", "crop")
                .putExtra("selectedVideoPath", clip.getPath())
                .putExtra("outputMyvideoAudio", cropped.getPath())
                .putExtra("outputMyvideoAudio2", trimmed.getPath())
                .putExtra("cropRectright", 200).putExtra("cropRectbottom", 100)
                .putExtra("sTime", "00:00:01").putExtra("tTime", "00:00:02").putExtra("selectedtype", 1)
                .putExtra("videoduration", 3);
        Backend_Service backend = Robolectric.buildService(Backend_Service.class, intent).create().startCommand(0, 1).get();
        idleUntil(() -> Backend_Service.finished || Backend_Service.failed);
        // The service must stop itself once done, after deleting the cropped intermediate.
        assertTrue(shadowOf(backend).isStoppedBySelf());
        assertFalse(cropped.exists());
        assertEquals("200x100", size(trimmed));
        // Trimming from 1 s with tTime of 2 s must leave about 2 s of the 3 s clip.
        assertEquals(2.0, duration(trimmed), 0.3);

        // The same intent is reused with an input that does not exist. The trimmed file left by
        // the first run must be gone afterwards, so a failure removes both outputs.
        intent.putExtra("selectedVideoPath", storage("in/missing.mp4").getPath());
        Robolectric.buildService(Backend_Service.class, intent).create().startCommand(0, 1);
        idleUntil(() -> Backend_Service.failed);
        assertFalse(cropped.exists());
        assertFalse(trimmed.exists());
    }

    /** A sticky restart brings no intent, and a crop start may name no type: each service stops, running nothing. */
    @Test
    public void startsWithNothingToRunStopTheService() {
        Create_video_audio_Service editing = Robolectric.buildService(Create_video_audio_Service.class).create().get();
        // A null intent with START_FLAG_RETRY is what a sticky restart delivers.
        editing.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(editing).isStoppedBySelf());

        Backend_Service backend = Robolectric.buildService(Backend_Service.class).create().get();
        backend.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(backend).isStoppedBySelf());

        File cropped = storage("work/untyped.mp4");
        backend = Robolectric.buildService(Backend_Service.class).create().get();
        // The intent has no type extra, so the service must stop without cropping.
        backend.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), Backend_Service.class)
                .putExtra("selectedVideoPath", clip.getPath()).putExtra("outputMyvideoAudio", cropped.getPath())
                .putExtra("cropRectright", 200).putExtra("cropRectbottom", 100), 0, 3);
        assertTrue(shadowOf(backend).isStoppedBySelf());
        // Waits 1.5 s of wall time while pumping the looper, so any late ffmpeg run would have had
        // time to write the file.
        long later = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > later);
        assertFalse(cropped.exists());
    }
}

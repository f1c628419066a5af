/*
 * Drives the video and audio player activities under Robolectric. Each is opened with a path
 * extra, then its title, times, seek bar, play/pause icon and share intent are checked, and an
 * intent without a path must finish the activity. TestSupport.reportLikeDevice makes the shadow
 * players report ffprobe's measured durations. Progress updates appear only when the main looper's
 * clock is advanced. The drawable test reads PNG alpha values to check which way the play shape
 * points.
 */
package com.ixdelix.videomaker2;

import static com.ixdelix.videomaker2.TestSupport.clip;
import static com.ixdelix.videomaker2.TestSupport.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixdelix.videomaker2.mycrop.VideoView1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /** FileProvider keeps its roots from the first test that shared; each test has new storage. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(android.app.Activity activity) {
        // The shadow drawable remembers the resource it was created from, so the assertions
        // compare R.drawable ids rather than pixels.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivPlayPause)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the seek bar to the position, in milliseconds. */
    private static void drag(android.app.Activity activity, int position) {
        SeekBar seekBar = activity.findViewById(R.id.sbVideo);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // setProgress from code reports fromUser as false. The start and stop tracking calls
        // around it give the activity's listener the same sequence a finger drag would.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(position);
        listener.onStopTrackingTouch(seekBar);
    }

    /** Shares the file as the share button does and returns the sent stream. */
    private static Uri share(android.app.Activity activity, String type) {
        activity.findViewById(R.id.imgShare).performClick();
        // The share button must start a chooser that wraps an ACTION_SEND intent. The stream extra
        // is returned so callers can check its scheme, authority and path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The players' play shapes point right: a triangle is tall at its left side, a point at its right. */
    @Test
    public void playShapesPointRight() throws Exception {
        for (String name : new String[]{"ic_pllay", "ic_play_button"}) {
            // The path is relative to the working directory, so the test must run from the module
            // folder that holds src/main/res.
            BufferedImage image = ImageIO.read(new File("src/main/res/drawable/" + name + ".png"));
            int left = 0;
            int right = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                // The shift by 24 keeps only the alpha byte, so a row counts when the pixel at
                // that column is not fully transparent. For a right-pointing triangle in a
                // 100-pixel-wide image, most rows are opaque at x=25 but few are at x=75.
                left += image.getRGB(image.getWidth() / 4, y) >>> 24 > 0 ? 1 : 0;
                right += image.getRGB(image.getWidth() * 3 / 4, y) >>> 24 > 0 ? 1 : 0;
            }
            assertTrue(name, left > right);
        }
    }

    /** the video player shows name and times, plays and pauses, seeks and shares. */
    @Test
    public void videoPlayerPlaysSeeksAndShares() throws Exception {
        File video = clip("VideoMaker/muteVideo/muteVideo_5.mp4", 3);
        // The shadow VideoView and MediaPlayer then report 3000 ms for this clip.
        TestSupport.reportLikeDevice(video);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("path", video.getPath());
        // setup runs create, start and resume, so playback must already be running when it
        // returns.
        PlayVideo player = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
        assertEquals("muteVideo_5.mp4", text(player, R.id.toolbarText1));

        VideoView1 view = player.findViewById(R.id.videoView);
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.ic_round_pause, icon(player));
        // The shadow VideoView never prepares on its own. The test sets its duration and fires
        // onPrepared by hand with a MediaPlayer prepared on the same file, and only then are the
        // total time and the seek bar maximum filled in.
        shadowOf(view).setDuration(3000);
        MediaPlayer prepared = new MediaPlayer();
        prepared.setDataSource(video.getPath());
        prepared.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(prepared);
        // 3000 ms is shown as 00:03 and becomes the seek bar maximum, so seek bar progress is in
        // milliseconds.
        assertEquals("00:03", text(player, R.id.tvDuration));
        assertEquals(3000, ((SeekBar) player.findViewById(R.id.sbVideo)).getMax());

        drag(player, 2000);
        assertEquals(2000, view.getCurrentPosition());
        // Advancing the clock by 100 ms lets the progress update run, which shows the 2000 ms
        // position as 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:02", text(player, R.id.tvDuration1));

        player.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.ic_play_button, icon(player));
        // The list item clicker also toggles playback; here it resumes play.
        player.findViewById(R.id.list_item_video_clicker).performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.ic_round_pause, icon(player));

        Uri shared = share(player, "video/mp4");
        assertEquals("content", shared.getScheme());
        // The content URI must come from the app's FileProvider authority, and the file's path
        // relative to storage must survive in it.
        assertEquals("com.ixdelix.videomaker2.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/VideoMaker/muteVideo/muteVideo_5.mp4"));

        PlayVideo missing = Robolectric.buildActivity(PlayVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class)).setup().get();
        // Without a path extra, the player is expected to close at once.
        assertTrue(missing.isFinishing());
    }

    /** the audio player shows name and times, plays and pauses, seeks and shares. */
    @Test
    public void audioPlayerPlaysSeeksAndShares() {
        File sound = song("Music/tune.mp3", 4);
        TestSupport.reportLikeDevice(sound);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAudio.class).putExtra("path", sound.getPath());
        PlayAudio player = Robolectric.buildActivity(PlayAudio.class, intent).setup().get();
        assertEquals("tune.mp3", text(player, R.id.toolbarText1));
        // The maximum is compared within 50 ms of 4000, because it comes from the measured length
        // of the encoded MP3.
        assertEquals(4000, ((SeekBar) player.findViewById(R.id.sbVideo)).getMax(), 50);

        drag(player, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:03", text(player, R.id.tvDuration1));
        assertEquals("00:04", text(player, R.id.tvDuration));

        player.findViewById(R.id.ivPlayPause).performClick();
        // The audio player uses its own icons, ic_pllay and ic_pause, unlike the video player's
        // ic_play_button and ic_round_pause.
        assertEquals(R.drawable.ic_pllay, icon(player));
        String paused = text(player, R.id.tvDuration1);
        // A full second of looper time while paused must leave the elapsed time unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(paused, text(player, R.id.tvDuration1));
        player.findViewById(R.id.ivPlayPause).performClick();
        assertEquals(R.drawable.ic_pause, icon(player));
        // However often it is paused and resumed, one progress loop runs, a tick each 100 ms.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.ivPlayPause).performClick();
            player.findViewById(R.id.ivPlayPause).performClick();
        }
        // The duration field is treated as counted milliseconds, sampled before and after one
        // second of looper time. A single loop ticking every 100 ms adds about 10 × 100 = 1000.
        // Two loops left running after the toggles would add about 2000 and fail the upper bound.
        long ticked = ReflectionHelpers.<Long>getField(player, "duration");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long loops = ReflectionHelpers.<Long>getField(player, "duration") - ticked;
        assertTrue(loops + " ms counted in 1000 ms", loops > 0 && loops <= 1000);

        Uri shared = share(player, "audio/*");
        assertEquals("com.ixdelix.videomaker2.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/Music/tune.mp3"));

        PlayAudio missing = Robolectric.buildActivity(PlayAudio.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayAudio.class)).setup().get();
        assertTrue(missing.isFinishing());

        // Left soon after opening: the player is released and no progress tick runs any more.
        PlayAudio left = Robolectric.buildActivity(PlayAudio.class, intent).setup().destroy().get();
        // Clearing the text and idling for a second shows that no progress tick wrote to the view
        // after destroy.
        TextView elapsed = left.findViewById(R.id.tvDuration1);
        elapsed.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("", elapsed.getText().toString());
        // END is the shadow state after release, so destroy must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ReflectionHelpers.<MediaPlayer>getField(left, "mediaPlayer")).getState());

        // A file the player cannot read closes the screen.
        File unreadable = new File(sound.getParentFile(), "unreadable.mp3");
        // Makes setting this data source throw IOException, so the file itself never has to exist.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
        ActivityController<PlayAudio> failed = Robolectric.buildActivity(PlayAudio.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayAudio.class).putExtra("path", unreadable.getPath())).setup();
        assertTrue(failed.get().isFinishing());
        failed.destroy();
    }
}

/*
 * Drives the audio changer end to end under Robolectric: the home screen's permission flow and
 * video picker, the MuteActivity preview controls, fitting a picked song to the clip's length, and
 * rendering through Create_video_audio_Service. TestSupport helpers create the clip and the songs
 * with a given length in seconds, and later read the written files back with duration and streams.
 * Before each test, setUp mounts storage and makes a 3-second clip. openAudioChanger, pickSong and
 * render replay the user's taps, then use idleUntil to wait for the work that finishes later.
 */
package com.ixdelix.videomaker2;

import static com.ixdelix.videomaker2.TestSupport.clip;
import static com.ixdelix.videomaker2.TestSupport.duration;
import static com.ixdelix.videomaker2.TestSupport.finishAnimation;
import static com.ixdelix.videomaker2.TestSupport.idleUntil;
import static com.ixdelix.videomaker2.TestSupport.song;
import static com.ixdelix.videomaker2.TestSupport.storage;
import static com.ixdelix.videomaker2.TestSupport.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdelix.videomaker2.audio_changer.MuteActivity;
import com.ixdelix.videomaker2.helper.AppFolders;
import com.ixdelix.videomaker2.mycrop.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioChangerTest {
    /**
     * STORAGE and GRANTED pair up by index, the write permission first and the read permission
     * second, in the order answerPermissions sends them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private File clip;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The clip sits at Movies/clip.mp4 under storage, the same relative path the crop test's
        // document URI names as primary:Movies/clip.mp4.
        clip = clip("Movies/clip.mp4", 3);
        TestSupport.reportLikeDevice(clip);
    }

    /** Opens the audio changer on the clip as the home screen does, with the player prepared. */
    private MuteActivity openAudioChanger() {
        // These extras, "AChange" and the clip's path, are the ones the crop test expects the home
        // screen to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuteActivity.class)
                .putExtra("type", "AChange").putExtra("path", clip.getPath());
        MuteActivity mute = Robolectric.buildActivity(MuteActivity.class, intent).setup().get();
        VideoView video = mute.findViewById(R.id.vedioplay);
        // A 3000 ms duration is what the end label shows as "00:03".
        shadowOf(video).setDuration(3000);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(clip.getPath());
            player.prepare();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Calls the VideoView's prepared listener by hand with a player prepared on the clip. The
        // preview test expects playback to be running after this call.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return mute;
    }

    /** Picks the song in the audio picker and waits until it is fitted to the clip. */
    private static void pickSong(MuteActivity mute, File song) {
        mute.findViewById(R.id.caudio).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(mute).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        // The song comes back as a file URI, which FilePathUtil.getPath returns as the plain path.
        shadowOf(mute).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        CheckBox newMusic = mute.findViewById(R.id.new_one);
        // Waits until the new-music box is ticked, which is the point where the song has been
        // fitted to the clip.
        idleUntil(newMusic::isChecked);
    }

    private static String selectedAudioPath(MuteActivity mute) {
        try {
            // Reads the private selectedAudioPath field by reflection. It holds the path of the
            // song the activity will use.
            Field field = MuteActivity.class.getDeclaredField("selectedAudioPath");
            field.setAccessible(true);
            return (String) field.get(mute);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Done (the panel shows no quality ticked), a quality, OK; then runs the service the activity asked for and waits for its result. */
    private static File render(MuteActivity mute, int qualityRow, int quality) {
        mute.findViewById(R.id.ivDone).performClick();
        assertEquals(View.VISIBLE, mute.findViewById(R.id.setting_dialouge).getVisibility());
        for (int box : new int[]{R.id.three1tvc, R.id.four1tvc, R.id.five1tvc}) {
            assertFalse("the panel opens with no quality ticked", ((CheckBox) mute.findViewById(box)).isChecked());
        }
        mute.findViewById(qualityRow).performClick();
        // The service is built before OK is tapped, and then started by hand with the intent the
        // activity sent, because Robolectric only records the startService call.
        ServiceController<Create_video_audio_Service> host = Robolectric.buildService(Create_video_audio_Service.class).create();
        mute.findViewById(R.id.ok).performClick();
        Intent service = shadowOf(mute).getNextStartedService();
        // "selectedtype" carries the quality row that was tapped: 1, 2 or 3 in the tests below.
        assertEquals(quality, service.getIntExtra("selectedtype", 0));
        // Starts the command with no flags and start id 1.
        host.withIntent(service).startCommand(0, 1);
        // The test treats the activity finishing as the end of the render.
        idleUntil(() -> mute.isFinishing());
        return new File(service.getStringExtra("outputMyvideoAudio"));
    }

    /** Answers the pending permission request as the system does. */
    private static void answerPermissions(Activity activity, int... results) {
        // Drains the permission activities recorded so far, so later checks see only what this
        // answer causes.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission dialogs asked for so far
        }
        // Builds the result intent the system's permission activity would return: names and
        // results as two arrays in the same order.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchRequestPermissionsResult is not public, so it is called by reflection with the
        // request code of the last request made.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** Whether the activity started the screen, among all it started so far. */
    private static boolean started(Activity activity, Class<? extends Activity> screen) {
        // Each getNextStartedActivity call takes one intent off the queue, so this empties the
        // queue, and a later check sees only activities started after it.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** the crop button asks for storage, opens the video picker and hands the pick on. */
    @Test
    public void cropButtonPicksAVideoForTheAudioChanger() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen asks for storage as soon as it is set up.
        assertEquals(333, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Read is denied while the rationale flag is true, so the app shows a toast and asks
        // again.
        answerPermissions(home, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Please Allow the permissions", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        // Denied with "don't ask again": the system would refuse at once, so the app stops asking.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answerPermissions(home, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With both permissions granted, the answer starts no further request.
        answerPermissions(home, GRANTED);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Storage taken away again: the crop button asks, and the grant resumes the pick.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        View crop = home.findViewById(R.id.img_btn_crop);
        crop.performClick();
        // The storage request is only seen once the button's animation has been finished.
        finishAnimation(crop);
        // peek leaves the request queued, and answerPermissions drains it next.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).peekNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answerPermissions(home, GRANTED);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(111, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());

        // The decoded document id is primary:Movies/clip.mp4. FilePathUtil turns it into the
        // external storage folder + "/Movies/clip.mp4", which must equal clip.getPath().
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMovies%2Fclip.mp4");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MuteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AChange", next.getStringExtra("type"));
        assertEquals(clip.getPath(), next.getStringExtra("path"));

        crop.performClick();
        finishAnimation(crop);
        picker = shadowOf(home).getNextStartedActivityForResult();
        // A cancelled pick only shows a toast and opens no audio changer.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to select video", ShadowToast.getTextOfLatestToast());
        assertFalse(started(home, MuteActivity.class));
    }

    /** the preview plays muted; song modes need a song; play/pause, seek and back. */
    @Test
    public void previewPlaysMutedAndSongModesNeedASong() {
        MuteActivity mute = openAudioChanger();
        VideoView video = mute.findViewById(R.id.vedioplay);
        assertTrue(video.isPlaying());
        // The end label shows the 3000 ms duration set in openAudioChanger as "00:03".
        assertEquals("00:03", ((TextView) mute.findViewById(R.id.end)).getText().toString());

        // Without a song, the new-music and mix modes show a toast and stay unticked. The no-music
        // mode ticks without one.
        mute.findViewById(R.id.newmusic).performClick();
        assertEquals("please Select Song", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) mute.findViewById(R.id.new_one)).isChecked());
        // Clears the toasts, so the next check cannot pass on the previous toast.
        ShadowToast.reset();
        mute.findViewById(R.id.mixxmusic).performClick();
        assertEquals("please Select Song", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) mute.findViewById(R.id.mix_one)).isChecked());
        mute.findViewById(R.id.nillmusic).performClick();
        assertTrue(((CheckBox) mute.findViewById(R.id.no_one)).isChecked());

        mute.findViewById(R.id.ivPlay).performClick();
        assertFalse(video.isPlaying());
        assertEquals("Play", ((TextView) mute.findViewById(R.id.play_text)).getText().toString());
        mute.findViewById(R.id.ivPlay).performClick();
        assertTrue(video.isPlaying());

        SeekBar seekBar = mute.findViewById(R.id.seekbar);
        // Reports a drag by the user (fromUser true) to 1500 ms, and the video must seek there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        assertEquals(1500, video.getCurrentPosition());

        mute.findViewById(R.id.ivDone).performClick();
        // With the settings panel open, back hides the panel instead of leaving the screen.
        mute.onBackPressed();
        assertEquals(View.INVISIBLE, mute.findViewById(R.id.setting_dialouge).getVisibility());
        mute.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        // While the loading layout shows, back only shows a toast and the activity stays.
        mute.onBackPressed();
        assertEquals("Please Wait Your Video is Creating", ShadowToast.getTextOfLatestToast());
        assertFalse(mute.isFinishing());
    }

    /** a short song is looped with ffmpeg, then cut to the clip's length; a long one is cut. */
    @Test
    public void songsAreFittedToTheClipLength() throws Exception {
        MuteActivity mute = openAudioChanger();
        // A 2-second song against the 3-second clip is listed 3 times in audio.txt. That gives a
        // 6-second audio.mp3 (3 × 2 s), which is then cut to 3 seconds.
        pickSong(mute, song("Music/short.mp3", 2));
        File list = new File(AppFolders.tempDir, "audio.txt");
        assertEquals(Collections.nCopies(3, "file '" + storage("Music/short.mp3").getPath() + "'"), Files.readAllLines(list.toPath()));
        assertEquals(6.0, duration(new File(AppFolders.audioDir, "audio.mp3")), 0.2);
        assertEquals(3.0, duration(new File(selectedAudioPath(mute))), 0.1);

        MuteActivity second = openAudioChanger();
        // A 7-second song is longer than the clip, so it is cut straight to
        // .muteVideo/default4.mp3. The result lasts 3 seconds and holds only an audio stream.
        pickSong(second, song("Music/long.mp3", 7));
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppUtils.folderName + "/.muteVideo/default4.mp3").getPath(),
                selectedAudioPath(second));
        assertEquals(3.0, duration(new File(selectedAudioPath(second))), 0.1);
        assertEquals("audio", streams(new File(selectedAudioPath(second))));
    }

    /** Songs ffmpeg cannot loop into an MP3, or the trimmer cannot cut, stay as picked; one of no known length is listed once. */
    @Test
    public void songsThatCannotBeFittedStayAsPicked() throws Exception {
        // WAV tones of 2 and 7 seconds cover both branches, the one that loops and the one that
        // cuts. In both, the selected path stays the picked file.
        for (int seconds : new int[]{2, 7}) {
            File wave = storage("Music/tone" + seconds + ".wav");
            // Generates the tone with ffmpeg's lavfi sine source at 660 Hz for the given number of
            // seconds.
            TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660", "-t", String.valueOf(seconds), wave.getPath());
            MuteActivity mute = openAudioChanger();
            pickSong(mute, wave);
            assertEquals(wave.getPath(), selectedAudioPath(mute));
        }

        File unknown = song("Music/unknown.mp3", 2);
        // MediaInfo(0, 0) makes the player report a duration of 0, and the concat list then names
        // the file only once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unknown.getPath()), new ShadowMediaPlayer.MediaInfo(0, 0));
        pickSong(openAudioChanger(), unknown);
        assertEquals(Collections.singletonList("file '" + unknown.getPath() + "'"),
                Files.readAllLines(new File(AppFolders.tempDir, "audio.txt").toPath()));
    }

    /** each mode renders muteVideo_<millis>.mp4; the result opens the player, or notifies. */
    @Test
    public void renderingWritesTheVideoAndOpensThePlayer() {
        // Every render is expected under VideoMaker/muteVideo in external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.folderName + "/muteVideo");

        MuteActivity mute = openAudioChanger();
        // Quality row 1 gives a video-only file that is passed to the media scanner and opened in
        // PlayVideo.
        File muted = render(mute, R.id.set1, 1);
        assertEquals(folder, muted.getParentFile());
        assertTrue(muted.getName().matches("muteVideo_\\d+\\.mp4"));
        assertEquals("video", streams(muted));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(muted.getPath()));
        Intent player = shadowOf(mute).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), player.getComponent().getClassName());
        assertEquals(muted.getPath(), player.getStringExtra("path"));

        MuteActivity changed = openAudioChanger();
        pickSong(changed, song("Music/song.mp3", 5));
        // With a 5-second song, the output holds video and audio and lasts 3 seconds, the clip's
        // length.
        File withSong = render(changed, R.id.set2, 2);
        assertEquals("video,audio", streams(withSong));
        assertEquals(3.0, duration(withSong), 0.2);
        assertTrue(started(changed, PlayVideo.class));

        MuteActivity mixed = openAudioChanger();
        pickSong(mixed, song("Music/song.mp3", 5));
        mixed.findViewById(R.id.mixxmusic).performClick();
        assertTrue(((CheckBox) mixed.findViewById(R.id.mix_one)).isChecked());
        ActivityManager activities = (ActivityManager) mixed.getSystemService(Context.ACTIVITY_SERVICE);
        // Reports the app's own process as cached, so a finished render posts a notification
        // instead of opening PlayVideo.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                mixed.getPackageName(), Process.myPid(), null);
        background.uid = Process.myUid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activities).setProcesses(Collections.singletonList(background));
        File mix = render(mixed, R.id.set3, 3);
        assertEquals("video,audio", streams(mix));
        assertFalse(started(mixed, PlayVideo.class));
        NotificationManager notifications = (NotificationManager) mixed.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification created = shadowOf(notifications).getNotification(0);
        assertEquals("Video Created", created.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent opens PlayVideo on the mixed file.
        Intent opens = shadowOf(created.contentIntent).getSavedIntent();
        assertEquals(PlayVideo.class.getName(), opens.getComponent().getClassName());
        assertEquals(mix.getPath(), opens.getStringExtra("path"));

        // A render that fails takes the progress away, and back leaves the screen again.
        MuteActivity failing = openAudioChanger();
        // Deleting the clip makes the render fail.
        assertTrue(clip.delete());
        failing.findViewById(R.id.ivDone).performClick();
        ServiceController<Create_video_audio_Service> host = Robolectric.buildService(Create_video_audio_Service.class).create();
        failing.findViewById(R.id.ok).performClick();
        host.withIntent(shadowOf(failing).getNextStartedService()).startCommand(0, 1);
        // Waits for the service's static failed flag, then gives the screen 100 ms to react.
        idleUntil(() -> Create_video_audio_Service.failed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, failing.findViewById(R.id.loadingLayout).getVisibility());
        // With the loading layout gone, back presses leave the screen again instead of showing a
        // toast.
        failing.onBackPressed();
        failing.onBackPressed();
        assertTrue(failing.isFinishing());
    }
}

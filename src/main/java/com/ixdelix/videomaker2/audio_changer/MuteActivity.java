/*
 * Lets the user preview a video with its own sound muted, replaced by a picked song, or mixed with
 * that song, and then hands the job to Create_video_audio_Service. A picked song is prepared in an
 * AsyncTask: ffmpeg loops it when it is shorter than the video, and AudioTrimmer cuts it when it
 * is longer, so selectedAudioPath ends up pointing at a track that starts with the video.
 * progressTicker repeatedly sets preview volumes from changeType and keeps the seek bar in step
 * with the video. Pressing OK in the settings dialog starts the service. startStatusPolling then
 * reads the service's static progress flags until the job stops or completes, and on completion it
 * opens PlayVideo or posts a notification.
 */
package com.ixdelix.videomaker2.audio_changer;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.ixdelix.videomaker2.AppUtils;
import com.ixdelix.videomaker2.Create_video_audio_Service;
import com.ixdelix.videomaker2.FilePathUtil;
import com.ixdelix.videomaker2.PlayVideo;
import com.ixdelix.videomaker2.R;
import com.ixdelix.videomaker2.SplashActivity;
import com.ixdelix.videomaker2.audio_changer.soundfile.AudioTrimmer;
import com.ixdelix.videomaker2.helper.AppFolders;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Screen state shared by all handlers: changeType picks the mode, selectedAudioPath is null until
 * a song is picked, and audioPlayer is swapped for a new MediaPlayer each time the song changes.
 */
public class MuteActivity extends AppCompatActivity {
    /**
     * Set by cutAudioSegment and read by toTrackPosition, so toTrackPosition only works after a
     * song has been opened for trimming.
     */
    private AudioTrimmer audioTrimmer;
    /**
     * Starts null, then holds the picked file, and after preparation may hold the joined audio.mp3
     * or the trimmed default4.mp3 instead; it is passed to the service as "selectedAudioPath".
     */
    private String selectedAudioPath;
    /**
     * One of "muteaudio", "changeaudio" or "mixaudio"; progressTicker maps it to volumes, and it
     * is sent to the service as "type1".
     */
    String changeType = "muteaudio";
    TextView label1, label3, label4, label5;
    RelativeLayout settingsPanel2;
    private MediaPlayer audioPlayer;
    /**
     * The VideoView's own MediaPlayer, captured in onPrepared so progressTicker can change the
     * video's volume.
     */
    private MediaPlayer videoAudioPlayer;
    /**
     * Millisecond durations, used by the loop in concatAudioWithFfmpeg to count how many copies of
     * the song cover the video.
     */
    private int videoDurationMs, audioDurationMs;
    private LinearLayout setting1, setting2, setting3;
    private int audioDurationSeconds;
    SeekBar seekBar;
    private TextView startTimeText;

    // Converts a time in seconds to a frame index of the loaded audio
    public int toTrackPosition(double time) {
        // Converts seconds to frames and rounds to the nearest frame: adding 0.5 before the int
        // cast rounds non-negative values. For example, at 44100 Hz and 1152 samples per frame, 10
        // s gives 441000 / 1152 = 382.81, plus 0.5 is 383.31, so 383.
        int tgt = (int) (1.0 * audioTrimmer.getSampleRate() * time / audioTrimmer.getSamplesPerFrame() + 0.5);
        return tgt;
    }


    private String selectedVideoPath;
    private String selectedType;
    private String outputVideoPath;
    /**
     * Whole seconds, truncated: a 70900 ms video gives 70. The prepare and trim steps compare
     * against this value.
     */
    private int videoDurationSeconds;
    private VideoView videoView;
    private LinearLayout playButtonLayout;
    private ImageView playButtonImage;
    private TextView playText;
    private RelativeLayout loadingLayout;
    private TextView option1Text, option2Text, option3Text, option4Text;
    private TextView loadingText;
    private MaterialProgressBar progressBar;
    private RelativeLayout videoParentLayout;
    CheckBox noMusicCheck,setting1Check,setting2Check,setting3Check;

    CheckBox newMusicCheck, mixMusicCheck;
    LinearLayout doneLayout, newMusicLayout, mixMusicLayout;
    /**
     * Static, so the last quality choice (1, 2 or 3) carries over to later instances of this
     * screen; it is sent to the service as "selectedtype".
     */
    private static int qualitySetting = 3;
    Button okButton;
    LinearLayout noMusicLayout,audioOptionLayout;
    RelativeLayout settingsDialog;
    private TextView endTimeText;
    /**
     * Works out an output path, starts the service with every setting in extras, shows the loading
     * overlay and begins polling. It uses the external storage root when it is mounted, and the
     * app's internal files dir otherwise.
     */
    public void startVideoCreation() {
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        final File parent;
        if (isSDPresent) {
            parent = Environment.getExternalStorageDirectory();
        } else {
            parent = getFilesDir();
        }
        final File file = new File(parent.getAbsolutePath() + "/" + AppUtils.folderName + "/muteVideo/");
        file.mkdirs();
        String extension = selectedVideoPath.substring(selectedVideoPath.lastIndexOf(".") + 1, selectedVideoPath.length());
        // The millisecond timestamp makes each output name new, so the delete below only matters
        // if two runs share the same millisecond.
        muteVideoFile = new File(file, "/muteVideo_" + System.currentTimeMillis() + ".mp4");
        if (muteVideoFile.exists()) {
            muteVideoFile.delete();
        }
        outputVideoPath = muteVideoFile.toString();

        // Once set, this stays true for this instance, so onResume no longer rewinds the preview
        // while the service works.
        isVideoCreating = true;
        Intent videoCreationServiceIntent = new Intent(this, Create_video_audio_Service.class);
        // "type" forwards the type extra this screen was launched with, while "selectedtype"
        // carries the quality number; the keys must match what the service reads.
        videoCreationServiceIntent.putExtra("type", selectedType);
        videoCreationServiceIntent.putExtra("selectedVideoPath", selectedVideoPath);
        videoCreationServiceIntent.putExtra("outputMyvideoAudio", outputVideoPath);
        videoCreationServiceIntent.putExtra("selectedtype", qualitySetting);
        videoCreationServiceIntent.putExtra("videoduration", videoDurationSeconds);
        videoCreationServiceIntent.putExtra("type1", changeType);
        videoCreationServiceIntent.putExtra("selectedAudioPath", selectedAudioPath);
        startService(videoCreationServiceIntent);
        // While this overlay is visible, onBackPressed only shows a toast, so the user cannot
        // leave mid-job with the back key.
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }


        startStatusPolling();
    }
    private File muteVideoFile, muteAudioFile;
    private ProgressDialog progressDialog;
    /**
     * Runs when the video is ready. It mutes the video's own track, fits the VideoView inside its
     * parent with the aspect ratio kept, sets up the seek bar in milliseconds and starts the
     * ticker.
     */
    private MediaPlayer.OnPreparedListener videoPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer player) {
            videoAudioPlayer = player;
            // The video starts silent; the next progressTicker tick sets the real volume for
            // changeType.
            videoAudioPlayer.setVolume(0, 0);

            float videoWidthRatio = (float) player.getVideoWidth() / player.getVideoHeight();
            final int videoParentWidth = videoParentLayout.getWidth();
            final int videoParentHeight = videoParentLayout.getHeight();

            float videoParentLayoutRatio = (float) videoParentWidth / videoParentHeight;
            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();

            // Wider than the box fills its width, otherwise its height. Example: a 1920x1080 video
            // (1.78) in a 1080x1200 box (0.9) gets 1080x607. A 720x1280 video (0.5625) in the same
            // box gets 675x1200.
            if (videoWidthRatio > videoParentLayoutRatio) {
                videoViewLayoutParams.width = videoParentWidth;
                videoViewLayoutParams.height = (int) ((float) videoParentWidth / videoWidthRatio);
            } else {
                videoViewLayoutParams.width = (int) (videoWidthRatio * (float) videoParentHeight);
                videoViewLayoutParams.height = videoParentHeight;
            }

            videoView.setLayoutParams(videoViewLayoutParams);


            videoDurationSeconds = videoView.getDuration() / 1000;
            videoDurationMs = videoView.getDuration();
            // The max is the duration in ms, so seek bar progress and VideoView positions share
            // one unit and can be passed to seekTo directly.
            seekBar.setMax(videoView.getDuration());
            endTimeText.setText(PlayVideo.formatTime(videoView.getDuration()));
            seekBar.postDelayed(progressTicker, 300);
            playButtonImage.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");

            // The parent layout is shrunk to the fitted size, so no empty band is left around the
            // video.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(videoViewLayoutParams.width, videoViewLayoutParams.height);
            videoParentLayout.setLayoutParams(layout);
        }
    };
    /**
     * Reposts itself every 300 ms only while the video is playing. Each postDelayed elsewhere
     * starts its own chain, and a chain ends on the first tick that finds the video paused or
     * stopped.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted through the seek bar, so it already runs on the main thread,
            // and runOnUiThread then runs the body at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 300);

                        startTimeText.setText(PlayVideo.formatTime(seekBar.getProgress() + 1));
                        // Volume table, video then song: changeaudio gives 0 and 1, mixaudio gives
                        // 1 and 1, and muteaudio gives 0 and 0.
                        if (changeType.equals("changeaudio") == true) {
                            videoAudioPlayer.setVolume(0, 0);
                        } else if (changeType.equals("mixaudio") == true) {
                            videoAudioPlayer.setVolume(1, 1);
                        } else if (changeType.equals("muteaudio") == true) {
                            videoAudioPlayer.setVolume(0, 0);
                        }


                        // The song player is only touched after a song is picked; before that,
                        // audioPlayer is a player with no data source.
                        if (selectedAudioPath != null) {
                            if (changeType.equals("changeaudio") == true) {
                                audioPlayer.setVolume(1, 1);
                            } else if (changeType.equals("mixaudio") == true) {
                                audioPlayer.setVolume(1, 1);
                            } else if (changeType.equals("muteaudio") == true) {
                                audioPlayer.setVolume(0, 0);
                            }
                        }
                        playButtonImage.setImageResource(R.drawable.ic_pause);
                        playText.setText("Pause");
                    } else {
                        playButtonImage.setImageResource(R.drawable.ic_pllay);
                        playText.setText("Play");
                    }

                    if (seekBar != null) {
                        // Runs whether or not the video plays, so the bar also catches up after a
                        // pause, seek or completion.
                        seekBar.setProgress(videoView.getCurrentPosition());
                    }
                }
            });
        }
    };




    /**
     * Handles the result of pickAudioFile (request 117). It resolves the returned Uri to a file
     * path and, when that works, rewinds the video and prepares the song in the background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 117 && data != null) {
            Uri uri = data.getData();

            try {
                // If the Uri throws, selectedAudioPath keeps whatever it held before, and the
                // branch below is chosen from that older value.
                selectedAudioPath = FilePathUtil.getPath(MuteActivity.this, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            videoView.seekTo(0);

            if (selectedAudioPath != null) {

                seekBar.postDelayed(progressTicker, 300);
                // concatAudioWithFfmpeg writes its list file into tempDir, so the folder must
                // exist before the task runs.
                if (!AppFolders.tempDir.exists()) {
                    AppFolders.tempDir.mkdirs();
                }

                playButtonImage.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");

                AudioPreparationTask audioPreparationTask = new AudioPreparationTask();
                audioPreparationTask.execute();
            } else {
                Toast.makeText(this, "Please select proper file  " + uri, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fixed names under tempDir and audioDir, reused and overwritten on every concat.
     */
    private File audioListFile, mixedAudioFile;
    /**
     * Fits the picked song to the video length off the main thread, then starts the preview with
     * it. doInBackground and onPostExecute only forward to the two named methods below.
     */
    private final class AudioPreparationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Example with a 70 s video: a 30 s song is joined four times to about 120 s, opened again
         * from its new path, and then cut to 70 s. A 90 s song skips the join and is only cut. A
         * song that reports 0 ms is listed once by the join, so only the cut may follow.
         */
        protected Void prepareAudioInBackground(Void... params) {
            try {
                audioPlayer = new MediaPlayer();
                audioPlayer.setDataSource(selectedAudioPath);
                audioPlayer.prepare();
                audioDurationSeconds = audioPlayer.getDuration() / 1000;
                audioDurationMs = audioPlayer.getDuration();

                // Audio shorter than the video: repeat it
                if (audioDurationSeconds < videoDurationSeconds) {
                    concatAudioWithFfmpeg();
                }

                try {
                    // Opened again because concatAudioWithFfmpeg may have pointed
                    // selectedAudioPath at the joined file, whose duration is what must be checked
                    // next.
                    audioPlayer = new MediaPlayer();
                    audioPlayer.setDataSource(selectedAudioPath);
                    audioPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Compared in whole seconds, so a 70.9 s song against a 70 s video is 70 > 70,
                // which is false, and the song is not cut.
                audioDurationSeconds = audioPlayer.getDuration() / 1000;

                // Audio longer than the video: cut it to the video length
                if (audioDurationSeconds > videoDurationSeconds) {
                    cutAudioSegment("");
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Runs on the main thread after the background work. It closes the wait dialog, switches
         * the mode to replace, and starts the video together with a new player on the final song
         * path.
         */
        protected void onAudioPrepared(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            seekBar.postDelayed(progressTicker, 300);
            // The click runs the newMusicLayout handler: selectedAudioPath is set, so the mode
            // becomes "changeaudio" and both players are rewound.
            newMusicLayout.performClick();
            try {
                audioPlayer = new MediaPlayer();
                audioPlayer.setDataSource(selectedAudioPath);
                audioPlayer.prepare();
                videoView.start();
                audioPlayer.start();
                // Started muted so the two players begin together; the next ticker tick raises the
                // song's volume for the current mode.
                audioPlayer.setVolume(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        protected Void doInBackground(Void... params) {


            return prepareAudioInBackground(params);
        }


        protected void onPostExecute(Void aVoid) {

            onAudioPrepared(aVoid);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MuteActivity.this);
            progressDialog.setMessage("Please wait.......");
            progressDialog.show();
        }


    }


    /**
     * Adds one line to tempDir/audio.txt, creating the folder and the file when needed. The file
     * is opened in append mode, so lines build up until someone deletes it.
     */
    public static void appendToAudioList(String text) {
        if (!AppFolders.tempDir.exists()) {
            AppFolders.tempDir.mkdirs();
        }
        File file = new File(AppFolders.tempDir, "audio.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.append(text);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an ffmpeg concat list that repeats selectedAudioPath until it is at least as long as
     * the video. It then runs ffmpeg with stream copy and points selectedAudioPath at the joined
     * file. When ffmpeg fails or cannot run, the path is left unchanged.
     */
    private void concatAudioWithFfmpeg() {

        audioListFile = new File(AppFolders.tempDir, "audio.txt");
        mixedAudioFile = new File(AppFolders.audioDir, "audio.mp3");

        // Both are deleted first: the list is appended to, so stale lines would otherwise be
        // joined again, and the output name is the same on every run.
        mixedAudioFile.delete();
        audioListFile.delete();
        int counter = 0;

        // Single quotes in the path are escaped for ffmpeg's concat list
        String quotedAudioPath = this.selectedAudioPath.replace("'", "'\\''");

        // List the audio often enough to cover the whole video
        while (true) {
            appendToAudioList(String.format("file '%s'", quotedAudioPath));
            // Stops once the listed copies cover the video: counter copies hold audioDurationMs *
            // counter ms, and one more line than counter has already been written. For example, a
            // 70000 ms video and a 30000 ms track stop at counter 3, after four "file" lines have
            // been written. A track whose length the player reports as 0 or unknown is listed once.
            if (audioDurationMs <= 0 || ((float) videoDurationMs) <= ((long) audioDurationMs) * counter) {
                break;
            }
            counter += 1;
        }

        try {
            // Passing the arguments as an array means spaces in the paths need no shell quoting.
            // "-safe 0" lets the list hold absolute paths, and "-c copy" joins the streams without
            // re-encoding.
            Process process = Runtime.getRuntime().exec(new String[]{AppFolders.getFfmpegPath(this), "-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", mixedAudioFile.getAbsolutePath()});
            // ffmpeg writes its log to stderr, and stdout is not read at all.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String lineEnd = "";

            // Reads ffmpeg's output until the process is done
            while ((lineEnd = reader.readLine()) != null) {
            }
            reader.close();
            // Only a join that ffmpeg finished without error replaces the picked song.
            if (process.waitFor() == 0) {
                this.selectedAudioPath = mixedAudioFile.toString();
            }
        } catch (IOException | InterruptedException e) {
            // On failure the song path is left as picked, so the caller opens the original file
            // again and may still cut it.
            e.printStackTrace();
            return;
        }


    }


    /**
     * Opens any app that handles GET_CONTENT for audio; the choice comes back to onActivityResult
     * with request code 117.
     */
    private void pickAudioFile() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 117);
    }


    /**
     * Trims selectedAudioPath to the first videoDurationSeconds of audio and writes it to a fixed
     * default4.mp3 under the hidden .muteVideo folder. The write runs on the caller's thread (the
     * preparation task's background thread), so selectedAudioPath is updated before this returns.
     * The argument is not used.
     */
    private void cutAudioSegment(final CharSequence charSequence) {
        // Picks the same storage root as startVideoCreation: external storage when mounted,
        // internal files otherwise.
        boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        final File parent;
        if (isSDPresent) {
            parent = Environment.getExternalStorageDirectory();
        } else {
            parent = getFilesDir();
        }
        final File file = new File(parent.getAbsolutePath() + "/" + AppUtils.folderName + "/.muteVideo/");
        file.mkdirs();

        // A fixed name, so each cut overwrites the previous one.
        muteAudioFile = new File(file, "default4" + ".mp3");
        if (muteAudioFile.exists()) {
            muteAudioFile.delete();

        }

        final String path = muteAudioFile.toString();
        if (path == null) {
            Toast.makeText(getApplicationContext(), R.string.no_unique_filename, Toast.LENGTH_SHORT).show();
            return;
        }
        AudioTrimmer.ProgressListener listener = new AudioTrimmer.ProgressListener() {
            @Override
            public boolean reportProgress(double progress) {
                return true;
            }
        };
        try {
            // The source song is opened here; the frame maths in toTrackPosition needs its sample
            // rate and frame size.
            audioTrimmer = AudioTrimmer.create(selectedAudioPath, listener);
        } catch (IOException e) {
            // A song the trimmer cannot read is kept uncut.
            e.printStackTrace();
            return;
        }
        final int startTime;
        final int endTime;
        // Start is frame 0. The end for a 70 s video at 44100 Hz and 1152 samples per frame is
        // 3087000 / 1152 = 2679.69, plus 0.5, which is 2680, so 2680 frames are written.
        startTime = toTrackPosition(0);
        endTime = toTrackPosition(videoDurationSeconds);
        Thread thread = new Thread() {
            @Override
            public void run() {

                Exception error = null;
                final File outFile = new File(path);
                try {
                    audioTrimmer.writeFile(outFile, startTime, endTime - startTime);
                    AudioTrimmer.ProgressListener listener = new AudioTrimmer.ProgressListener() {
                        @Override
                        public boolean reportProgress(double progress) {
                            return true;
                        }
                    };
                    // The written file is opened again and the result dropped; an exception from
                    // reading it counts as a failed write like any other.
                    AudioTrimmer.create(path, listener);
                } catch (final Exception e) {
                    error = e;
                    // Only an exception with exactly this message takes the early return, which
                    // leaves selectedAudioPath on the uncut song.
                    if ("No space left on device".equals(e.getMessage())) {
                        error = new Exception(getResources().getString(R.string.no_space_error));
                        new Runnable() {
                            @Override
                            public void run() {

                            }
                        };
                        return;
                    }
                }

                // On success later steps use the trimmed file; after any other error the path
                // keeps the uncut song.
                if (error == null) {
                    selectedAudioPath = muteAudioFile.toString();
                    return;
                } else {
                    getResources().getText(R.string.write_error);
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }

            }
        };
        thread.run();
    }




    /**
     * Starts false and is set true only by startVideoCreation; onResume reads it.
     */
    Boolean isVideoCreating = false;


    /**
     * Before Lollipop, checks whether the top task's package matches this app, ignoring case. From
     * Lollipop on, it reads this process's importance, and also treats a locked screen as
     * foreground. The result decides between opening the player and posting a notification.
     */
    private boolean isAppInForeground(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Reads only the single top task (getRunningTasks(1)) and assumes at least one task is
            // returned.
            List<ActivityManager.RunningTaskInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);


            if (!appProcesses.get(0).topActivity.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase())) {
                return false;
            }

            return true;

        }

        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(runningAppProcessInfo);

        if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }

        if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;

    }


    /**
     * True only when an active network exists and reports itself connected; it decides whether ads
     * are shown.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the interstitial kept in SplashActivity when the splash timer has finished or no ad
     * has been shown yet. The listener attached after show() updates those shared counters when
     * the ad closes.
     */
    private void showAd() {

        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.timerFinished || SplashActivity.adShowCount == 0) {
                System.out.println("qqqqqqqqqqqqq    333333333     ");

                SplashActivity.interstitialAd.show();
                SplashActivity.interstitialAd.setAdListener(new MuteActivity.InterstitialAdListener());
            }
        }
    }

    /**
     * Used when the job completes while the app is in the background. It stops polling, closes
     * this screen and posts notification 0, whose tap opens PlayVideo on the output.
     */
    private void showCreatedNotification(Handler handler) {
        NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(this, "exampleServiceChannel") : new NotificationCompat.Builder(this);
        builder.setSmallIcon(getNotificationIcon()).setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name)).setContentText("Video Created");
        Intent intent = new Intent(this, PlayVideo.class);
        intent.putExtra("path", this.outputVideoPath);
        intent.putExtra("delete", false);
        intent.putExtra("server", 1);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification replaces the extras
        // of an earlier pending intent instead of adding a second one.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        handler.removeCallbacks(this.statusPoller);
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches the one given to the builder on O and later. Creating a
            // channel that already exists is allowed, so this runs each time.
            NotificationChannel serviceChannel = new NotificationChannel("exampleServiceChannel", "Example Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(serviceChannel);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }


    private Runnable statusPoller;
    /**
     * Polls the service's static fields every 50 ms on a Handler bound to the calling thread,
     * which is the main thread when OK is clicked. Each run shows the progress, then ends on stop,
     * finishes on completion, or posts itself again.
     */
    private void startStatusPolling() {
        final Handler handler = new Handler();
        this.statusPoller = new Runnable() {
            public void run() {

                MuteActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The cast drops the fraction: a progress of 42.7 shows "42 %".
                        loadingText.setText((int) Create_video_audio_Service.progress + " %");
                    }
                });
                // A stopped service ends polling without any result screen, and the screen can be
                // used and left again.
                if (Create_video_audio_Service.stopped) {
                    handler.removeCallbacks(this);
                    loadingLayout.setVisibility(View.GONE);
                } else if (Create_video_audio_Service.completed == true) {
                    File sourceVideo = new File(selectedVideoPath);

                    // The service is stopped here, and the new file is given to the media scanner
                    // so gallery apps can list it.
                    stopService(new Intent(MuteActivity.this, Create_video_audio_Service.class));
                    MediaScannerConnection.scanFile(MuteActivity.this, new String[]{outputVideoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });

                    // A visible app goes straight to the player, and otherwise the user is told by
                    // notification.
                    if (isAppInForeground(MuteActivity.this)) {
                        handler.removeCallbacks(this);
                        Intent videoPlayerIntent = new Intent(getApplicationContext(), PlayVideo.class);
                        videoPlayerIntent.putExtra("path", outputVideoPath);
                        startActivity(videoPlayerIntent);

                        finish();
                    } else {
                        showCreatedNotification(handler);
                    }


                } else {
                    // Only this branch schedules another run, so polling ends as soon as the
                    // service reports stopped or completed.
                    handler.postDelayed(MuteActivity.this.statusPoller, 50);
                }
            }
        };
        handler.postDelayed(this.statusPoller, 50);
    }



    private int getNotificationIcon() {
        // From Lollipop on the notification uses ic_videos, and before that the launcher icon.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }


    /**
     * Back first closes the settings dialog, then is blocked while a video is being made, and
     * otherwise leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (settingsDialog.getVisibility() == View.VISIBLE) {
            settingsDialog.setVisibility(View.INVISIBLE);
        } else if (loadingLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Please Wait Your Video is Creating", Toast.LENGTH_SHORT).show();
        } else {

            super.onBackPressed();
        }
    }


    /**
     * Finds the views, wires every handler, starts the video from the "path" extra and loads the
     * ads. settingsDialog is looked up after the done handler is set, which is fine because that
     * handler only runs on a later click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mute);



        videoView = (VideoView) findViewById(R.id.vedioplay);
        videoParentLayout = findViewById(R.id.videoview_addaudio_parentLayout);
        doneLayout = findViewById(R.id.ivDone);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        noMusicLayout = (LinearLayout) findViewById(R.id.nillmusic);
        newMusicLayout = (LinearLayout) findViewById(R.id.newmusic);
        mixMusicLayout = (LinearLayout) findViewById(R.id.mixxmusic);
        // Mute is the starting mode even though no check box is ticked yet.
        changeType = "muteaudio";

        videoView.seekTo(0);
        // If the video is not playing yet when this fires, the chain stops after one tick, and
        // onPrepared starts another.
        seekBar.postDelayed(progressTicker, 300);
        noMusicCheck = (CheckBox) findViewById(R.id.no_one);
        mixMusicCheck = (CheckBox) findViewById(R.id.mix_one);
        newMusicCheck = (CheckBox) findViewById(R.id.new_one);

        endTimeText = (TextView) findViewById(R.id.end);
        startTimeText = findViewById(R.id.start);
        option1Text = findViewById(R.id.onetv);
        option2Text = findViewById(R.id.twotv);
        option3Text = findViewById(R.id.threetv);
        option4Text = findViewById(R.id.fourtv);
        setting1Check = (CheckBox) findViewById(R.id.three1tvc);
        setting2Check = (CheckBox) findViewById(R.id.four1tvc);
        setting3Check = (CheckBox) findViewById(R.id.five1tvc);
        label1 = findViewById(R.id.one1tv);
        label3 = findViewById(R.id.three1tv);
        label4 = findViewById(R.id.four1tv);
        label5 = findViewById(R.id.five1tv);
        noMusicCheck.setChecked(false);
        newMusicCheck.setChecked(false);
        mixMusicCheck.setChecked(false);

        playButtonLayout = (LinearLayout) findViewById(R.id.ivPlay);
        playButtonImage = (ImageView) findViewById(R.id.play_button);
        playText = (TextView) findViewById(R.id.play_text);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressbar);
        loadingText = (TextView) findViewById(R.id.textview_loading);


        audioOptionLayout = findViewById(R.id.caudio);
        audioOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioOptionLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                // The song is picked by another app, and the rest happens in onActivityResult.
                pickAudioFile();


            }
        });

        // Mute mode needs no song. Only the video is rewound here, and the ticker silences both
        // players.
        noMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType = "muteaudio";
                videoView.seekTo(0);
                noMusicCheck.setChecked(true);
                newMusicCheck.setChecked(false);
                mixMusicCheck.setChecked(false);
                seekBar.postDelayed(progressTicker, 300);
            }
        });
        noMusicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType = "muteaudio";
                videoView.seekTo(0);
                noMusicCheck.setChecked(true);
                newMusicCheck.setChecked(false);
                mixMusicCheck.setChecked(false);
                seekBar.postDelayed(progressTicker, 300);
            }
        });

        // Replace mode needs a song; both players are rewound so the song and the video start
        // together.
        newMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAudioPath != null) {
                    newMusicCheck.setChecked(true);
                    noMusicCheck.setChecked(false);
                    mixMusicCheck.setChecked(false);
                    changeType = "changeaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressTicker, 300);

                } else {
                    newMusicCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });
        newMusicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAudioPath != null) {
                    newMusicCheck.setChecked(true);
                    noMusicCheck.setChecked(false);
                    mixMusicCheck.setChecked(false);
                    changeType = "changeaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressTicker, 300);
                } else {
                    newMusicCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mix mode needs a song as well and rewinds both players in the same way.
        mixMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAudioPath != null) {
                    mixMusicCheck.setChecked(true);
                    newMusicCheck.setChecked(false);
                    noMusicCheck.setChecked(false);
                    changeType = "mixaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressTicker, 300);
                } else {
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mixMusicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAudioPath != null) {
                    mixMusicCheck.setChecked(true);
                    newMusicCheck.setChecked(false);
                    noMusicCheck.setChecked(false);
                    changeType = "mixaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressTicker, 300);
                } else {
                    mixMusicCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A placeholder player, so audioPlayer is not null before a song is picked; it has no data
        // source until AudioPreparationTask replaces it.
        audioPlayer = new MediaPlayer();
        audioPlayer.setVolume(0, 0);

        selectedVideoPath = getIntent().getStringExtra("path");
        // "path" is the video to work on and "type" is passed on to the service unchanged.
        selectedType = getIntent().getStringExtra("type");


        try {
            videoView.setVideoPath(selectedVideoPath);
            videoView.setMediaController(null);
            videoView.requestFocus();
            videoView.start();

            seekBar.postDelayed(progressTicker, 300);
            // The video may not be prepared yet here; onPrepared sets the end time again from the
            // real duration.
            endTimeText.setText(PlayVideo.formatTime(videoView.getDuration()));


        } catch (Exception e) {
            e.printStackTrace();
        }


        videoView.setOnPreparedListener(videoPreparedListener);
        playButtonImage.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        // At the end of the video, pauses and rewinds it. A playing song is replaced by a new
        // looping player rewound to 0 but not started, so the next Play restarts both from the
        // beginning.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                playButtonImage.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                videoView.pause();

                if (audioPlayer.isPlaying() && audioPlayer != null) {
                    audioPlayer.pause();
                    audioPlayer = null;
                    seekBar.setProgress(0);
                    videoView.seekTo(0);
                    try {
                        audioPlayer = new MediaPlayer();
                        audioPlayer.setDataSource(selectedAudioPath);
                        audioPlayer.prepare();
                        audioPlayer.setLooping(true);

                    } catch (IOException e) {
                        Toast.makeText(MuteActivity.this, e + "", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

                seekBar.postDelayed(progressTicker, 300);

            }

        });
        // Toggles playback of the video and, when a song exists, of the song at its current
        // position, so the pair stays in step.
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    seekBar.postDelayed(progressTicker, 300);
                    playButtonImage.setImageResource(R.drawable.ic_pllay);
                    playText.setText("Play");

                    if (selectedAudioPath != null) {
                        audioPlayer.pause();

                    }

                } else {

                    if (selectedAudioPath != null) {
                        seekBar.postDelayed(progressTicker, 300);

                        videoView.start();
                        audioPlayer.start();

                        playButtonImage.setImageResource(R.drawable.ic_pause);
                        playText.setText("Pause");
                    } else {
                        videoView.start();

                    }

                    seekBar.postDelayed(progressTicker, 300);
                    // Replaces videoPreparedListener: any later prepare only sets the seek bar max
                    // and restarts the ticker, without resizing the view or capturing its player.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            seekBar.setMax(videoView.getDuration());
                            seekBar.postDelayed(progressTicker, 300);
                        }
                    });
                    playButtonImage.setImageResource(R.drawable.ic_pause);
                    playText.setText("Pause");


                }
            }
        });

        // Only drags by the user seek both players, to the same millisecond. This lines up because
        // a prepared song starts at the same moment as the video.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && fromUser == true) {
                    videoView.seekTo(progress);
                    audioPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Pauses the preview and opens the quality dialog; the job itself starts from the dialog's
        // OK button.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                // changeType starts as "muteaudio" and is only ever set to one of the three modes,
                // so this branch needs an empty value set elsewhere.
                if (changeType.equals("")) {
                    Toast.makeText(getApplicationContext(), "please Select change type..", Toast.LENGTH_SHORT).show();
                } else {
                    videoView.pause();
                    seekBar.postDelayed(progressTicker, 300);
                    playButtonImage.setImageResource(R.drawable.ic_pllay);
                    playText.setText("Play");

                    if (selectedAudioPath != null) {
                        audioPlayer.pause();

                    }
                    if (!(settingsDialog.getVisibility() == View.VISIBLE)) {
                        settingsDialog.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        okButton= (Button) findViewById(R.id.ok);
        setting1 = (LinearLayout) findViewById(R.id.set1);
        setting2 = (LinearLayout) findViewById(R.id.set2);
        setting3 = (LinearLayout) findViewById(R.id.set3);
        settingsDialog = (RelativeLayout) findViewById(R.id.setting_dialouge);
        settingsPanel2 = (RelativeLayout) findViewById(R.id.setting_dialouge2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoCreation();
            }
        });
        // The three rows set quality 1, 2 or 3, highlight label3, label4 or label5 to match, and
        // tick only their own check box.
        setting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.less).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                qualitySetting = 1;
                label3.setTextColor(getResources().getColor(R.color.seleeee));
                label4.setTextColor(getResources().getColor(R.color.black));
                label5.setTextColor(getResources().getColor(R.color.black));
                setting1Check.setChecked(true);
                setting2Check.setChecked(false);
                setting3Check.setChecked(false);
            }
        });
        setting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.medium).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                qualitySetting = 2;
                label3.setTextColor(getResources().getColor(R.color.black));
                label5.setTextColor(getResources().getColor(R.color.black));
                label4.setTextColor(getResources().getColor(R.color.seleeee));
                setting1Check.setChecked(false);
                setting2Check.setChecked(true);
                setting3Check.setChecked(false);
            }
        });
        setting3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.high).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                qualitySetting = 3;
                label3.setTextColor(getResources().getColor(R.color.black));
                label4.setTextColor(getResources().getColor(R.color.black));
                label5.setTextColor(getResources().getColor(R.color.seleeee));
                setting1Check.setChecked(false);
                setting2Check.setChecked(false);
                setting3Check.setChecked(true);
            }
        });




        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        ((AdView) findViewById(R.id.adView2)).loadAd(new AdRequest.Builder().build());


        // The same two banners are found again to set their visibility from the network state.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdView adView2 = (AdView) findViewById(R.id.adView2);

        // Offline, both banners are hidden and no interstitial is tried.
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);

            showAd();
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees whichever player audioPlayer holds at the end.
        audioPlayer.release();
    }


    /**
     * Pauses the video and any song when the screen leaves the foreground; the posted tick
     * refreshes the seek bar and the play button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        seekBar.postDelayed(progressTicker, 300);
        if (selectedAudioPath != null) {
            audioPlayer.pause();
        }
        playButtonImage.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen rewinds both players, except while a video is being made, so the
        // loading screen is left as it is.
        if (!this.isVideoCreating) {
            seekBar.postDelayed(progressTicker, 300);
            videoView.seekTo(0);
            if (selectedAudioPath != null) {
                audioPlayer.seekTo(0);
            }

            playButtonImage.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        }


    }


    /**
     * Tracks the shared interstitial: on close, the show count goes up and SplashActivity's timer
     * starts again. After the first close, showAd relies on SplashActivity.timerFinished alone.
     */
    class InterstitialAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            SplashActivity.adShowCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }


}

/*
 * Plays the audio file whose path arrives as the "path" intent extra, using a MediaPlayer built in
 * initVideoData, and shows the file name, elapsed time, total time and a seek bar. One Runnable,
 * posted only on the shared Handler and reposted every 100 ms, copies the player position into the
 * seek bar and the time labels. The seek-bar callbacks and onDestroy cancel it, and
 * scheduleProgressUpdate restarts it. onCreate must call findViewById before initVideoData and
 * setListener, because both use the views it fetches. The interstitial ad is tried on create and
 * on back press only while a network is connected, using the static state kept in SplashActivity.
 */
package com.ixdelix.videomaker2;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.ixdelix.videomaker2.mycrop.VideoView1;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.IOException;

public class PlayAudio extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoView1.PlayPauseListener {
    /**
     * Built from absPath in initVideoData and later handed to the share intent as the stream to
     * send.
     */
    private File file;
    private RelativeLayout mRootLayout;
    private Toolbar toolbar;

    private TextView tv_duration;
    private TextView tv_duration1;
    private ImageView ivPlayPause;
    private SeekBar sbVideo;
    private TextView title;
    private String absPath;
    private TextView name;
    /**
     * Created while the activity is being constructed on the main thread, so the updater it runs
     * may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * The single progress updater instance; because the same object is always posted,
     * handler.removeCallbacks(runnable) cancels every pending post of it made through handler.
     */
    private Runnable runnable = new AudioStart();
    /**
     * AudioStart reschedules itself only while this is false; onClick sets it back to false after
     * each play or pause toggle.
     */
    private boolean completed;
    /**
     * Last playback position in milliseconds, taken from the player on each tick or computed after
     * a seek.
     */
    private int position;
    private Long duration = 0L;
    private MediaPlayer mediaPlayer;
    /**
     * Loaded in onCreate before findViewById runs, because findViewById applies it to the title at
     * once.
     */
    private Typeface type;

    /**
     * Listener given to the shared interstitial in setAdShow; its override onAdClosed() raises the
     * shown-ad count and restarts the splash countdown, so timerFinished stays false again until
     * that countdown ends.
     */
    static class AudioAdListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Once the count is above zero, setAdShow's first-ad exemption no longer applies and
            // only a finished timer allows another ad.
            SplashActivity.adShowCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    /**
     * Attached by onPlaybackStarted; it makes the button visible as the fade begins, so the fade
     * shows even if the button was hidden.
     */
    class AudioPauseButtonFadeListener implements Animation.AnimationListener {
        AudioPauseButtonFadeListener() {
        }

        @Override
        
        public void onAnimationStart(Animation animation) {
            ivPlayPause.setVisibility(View.VISIBLE);
        }

        @Override
        
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Progress loop: each run reads the player and refreshes both labels and the seek bar, then
     * posts itself again 100 ms later until completed is true. Every run goes through handler.
     */
    class AudioStart implements Runnable {
        AudioStart() {
        }

        @Override
        public void run() {
            if (!completed) {
                position = mediaPlayer.getCurrentPosition();
                duration =  duration + 100L;
                // Elapsed label, e.g. a position of 65000 ms shows "01:05"; this also overwrites
                // the total that initVideoData wrote here first.
                tv_duration1.setText(formatTime(mediaPlayer.getCurrentPosition()));
                tv_duration.setText(formatTime(mediaPlayer.getDuration()));
                // The seek bar max is the player duration, so progress is measured in milliseconds
                // and the raw position fits directly.
                sbVideo.setProgress(position);
                handler.postDelayed(this, 100L);
            }
        }
    }
    /**
     * Attached by onPlaybackPaused; it only ensures the button is visible when the fade starts.
     */
    class AudioPlayButtonFadeListener implements Animation.AnimationListener {
        AudioPlayButtonFadeListener() {
        }

        @Override 
        
        public void onAnimationStart(Animation animation) {
            ivPlayPause.setVisibility(View.VISIBLE);
        }

        @Override 
        
        public void onAnimationEnd(Animation animation) {

        }

        @Override 
        
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Turns milliseconds into mm:ss, or h:mm:ss when at least one hour. Anything under 1000,
     * negatives included, gives "00:00". Example: 3725000 ms is 3725 s and 62 min, giving 1 h, 2
     * min, 5 s, so "01:02:05". Hours are not wrapped, so 100 h prints three digits.
     */
    @SuppressLint("DefaultLocale")
    public static String formatTime(long millis) {
        String output = "00:00";
        long milliseconds = millis;
        if (milliseconds < 1000)
            return String.format("%02d:%02d", 0, 0);
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        if (hours == 0)
            output = String.format("%02d:%02d", minutes, seconds);
        else
            output = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return output;
    }

    /**
     * Private no-argument overload; the calls inside resolve to the Activity's int-id version.
     * Must run after the content view is set and after type is loaded.
     */
    private void findViewById() {
        tv_duration1 = findViewById(R.id.tvDuration1);
        tv_duration = findViewById(R.id.tvDuration);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        sbVideo = findViewById(R.id.sbVideo);
        title = findViewById(R.id.toolbarText1);
        title.setTypeface(type);
        mRootLayout = findViewById(R.id.rootlayout_video);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network (a null result) counts as offline.
     */
    private boolean isInternet()
    {
        boolean result = false;
        ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        if(networkInfo!=null&&networkInfo.isConnected()) {
            result=true;
        }
        else
        {
            result=false;
        }
        return result;
    }

    /**
     * Reads the path, then prepares the player synchronously and starts it. It sets the seek max
     * to the duration so progress and seek targets share millisecond units, and schedules the
     * first tick 500 ms later. An IOException from setDataSource or prepare, and any other
     * exception, including the NullPointerException new File throws for a missing path, finishes
     * the activity.
     */
    private void initVideoData() {
        try {
            setSupportActionBar(toolbar);
            absPath = getIntent().getStringExtra("path");
          
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(absPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                sbVideo.setMax(mediaPlayer.getDuration());

                handler.postDelayed(runnable, 500L);
                // Shows the total in the elapsed label until the first tick replaces it with the
                // position.
                tv_duration1.setText(formatTime(mediaPlayer.getDuration()));
                // On completion only the icon changes; the progress loop is not stopped here.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        ivPlayPause.setImageResource(R.drawable.ic_pllay);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }

            file = new File(absPath);
            // The last path segment becomes the title, e.g. "/a/b/song.mp3" gives "song.mp3".
            String[] split = absPath.split("/");
            title.setText(split[split.length - 1]);

        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Sends share and play/pause clicks to onClick, and seek-bar drags to the tracking callbacks
     * below.
     */
    private void setListener() {
        findViewById(R.id.imgShare).setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        sbVideo.setOnSeekBarChangeListener(this);
    }

    /**
     * Shows the interstitial only if SplashActivity has created one and either its countdown has
     * finished or no ad has been counted yet. A fresh AudioAdListener is registered on each call.
     */
    private void setAdShow() {

        if (SplashActivity.interstitialAd!=null && (SplashActivity.timerFinished || SplashActivity.adShowCount==0)) {//showing the ads
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new AudioAdListener());
        }
    }

    
    /**
     * Treats progress as a percentage of the duration cut to whole seconds, and returns whole
     * seconds in milliseconds. Example: progress 50 and duration 125400 give 125 s, then 62.5,
     * truncated to 62, so 62000.
     */
    public int computeSeekPosition(int progress, int duration) {
        return (int) (((progress / 100.0) * (duration / 1000))) * 1000;
    }

    /**
     * Stops the progress loop, switches to the play icon and fades the button from transparent to
     * opaque over 500 ms. Fill-after keeps it opaque. The listener is attached right after
     * startAnimation, before the first frame draws, so its start callback still fires.
     */
    @Override
    public void onPlaybackPaused() {
        if (!(handler == null || runnable == null)) {
            handler.removeCallbacks(runnable);
        }
        ivPlayPause.setImageResource(R.drawable.ic_play_button);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        ivPlayPause.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new AudioPlayButtonFadeListener());

    }

    /**
     * Restarts the progress loop through scheduleProgressUpdate, then shows the pause icon with
     * the same 500 ms fade-in.
     */
    @Override
    public void onPlaybackStarted() {
        scheduleProgressUpdate();
        ivPlayPause.setImageResource(R.drawable.ic_round_pause);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        ivPlayPause.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new AudioPauseButtonFadeListener());

    }

    /**
     * super runs first and ends the activity; the ad check then runs only when online.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(isInternet())
        {
            setAdShow();
        }

    }
    /**
     * Share clicks build a SEND chooser for the file. Play/pause clicks (and the videoView id)
     * toggle the player and its icon. Any other id returns at once. Resuming restarts the updater
     * through scheduleProgressUpdate.
     */
    @Override 
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId != R.id.imgShare) {
            if (viewId != R.id.ivPlayPause && viewId != R.id.videoView)
                return;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ivPlayPause.setImageResource(R.drawable.ic_pllay);
                } else {
                    mediaPlayer.start();
                    ivPlayPause.setImageResource(R.drawable.ic_pause);
                    scheduleProgressUpdate();
                }
            }
            completed = false;
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // Above API 22 the file is sent as a content URI from the FileProvider with the app's
        // authority; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.ixdelix.videomaker2.fileprovider", file));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    /**
     * Order matters: window flags and layout, font, ad banner loads, banners shown or hidden by
     * connectivity (with an interstitial try when online), then views, player setup and listeners,
     * and finally a notification with a fixed id is cancelled.
     */
    @Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c_activity_audio_play);
        type= Typeface.createFromAsset(getAssets(),"font.ttf");
        name = (TextView) findViewById(R.id.music_file);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        ((AdView)findViewById(R.id.adView2)).loadAd(new AdRequest.Builder().build());
        AdView adView1 = (AdView)findViewById(R.id.adView);
        AdView adView2 = (AdView)findViewById(R.id.adView2);

        if(!isInternet())
        {
            adView1.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        }else
        {
            adView1.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);

            setAdShow();
        }
        findViewById();
        initVideoData();
        setListener();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
    }


    @Override 
    public View onCreateView(View view, String str, Context context,  AttributeSet attrs) {
        return super.onCreateView(view, str, context, attrs);
    }

    @Override 
    public View onCreateView(String name, Context context,  AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Releases the player, then removes the updater, so a pending tick posted through handler
     * cannot read the player after teardown.
     */
    @Override 
    protected void onDestroy() {
        mediaPlayer.release();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * For the home (up) item it runs the same back-press path, ad check included, and still lets
     * super handle the item.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pauses playback when the activity leaves the foreground; the null check covers a player that
     * was never created.
     */
    @Override 
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override 
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    /**
     * Cancels the updater posted through handler so it does not pull the thumb back while the user
     * drags it.
     */
    @Override 
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Seeks straight to the thumb's progress, which is in milliseconds; for example, progress
     * 30000 seeks to 30 s. The updater restarts only if the player is still playing.
     */
    @Override 
    public void onStopTrackingTouch(SeekBar sV) {
        handler.removeCallbacks(runnable);
        position = computeSeekPosition(sV.getProgress(), mediaPlayer.getDuration());
        mediaPlayer.seekTo(sV.getProgress());
        if (mediaPlayer.isPlaying()) {
            scheduleProgressUpdate();
        }
    }


    /**
     * Removing before posting keeps at most one pending post of the updater on handler; otherwise
     * two loops could refresh the views at once.
     */
    public void scheduleProgressUpdate() {
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(runnable, 100);
    }
}

/*
 * Plays the video whose path arrives as the "path" intent extra in a VideoView1, with title,
 * elapsed and total time, a seek bar, play/pause and share controls. Once the player is prepared,
 * the view is sized to fit the screen width and two thirds of its height, keeping the video's
 * aspect ratio. One Runnable, reposted every 100 ms on the shared Handler, copies the playback
 * position into the seek bar and labels. It stops when completed turns true on completion, when
 * the seek bar is dragged, or in onDestroy. onCreate must call findViewById before initVideoData,
 * setListener and the start call, since they all use the views it fetches.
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
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class PlayVideo extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoView1.PlayPauseListener {
    /**
     * Built from the intent path and handed to the share intent as the stream.
     */
    private File file;
    private RelativeLayout mRootLayout;

    private Toolbar toolbar;
    /**
     * Fetched in findViewById; it plays the file and is registered with this activity for
     * play/pause, prepare, click and completion callbacks.
     */
    private VideoView1 videoView;
    private TextView tv_duration;
    private TextView tv_duration1;
    private ImageView ivPlayPause;
    private SeekBar sbVideo;
    private TextView title;
    private String absPath;
    private Typeface type;
    /**
     * Created during construction on the main thread, so the updater it runs may update views
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * The single updater instance; since the same object is always posted, removeCallbacks on
     * handler cancels every pending post of it.
     */
    private Runnable runnable = new VideoStart();
    /**
     * Set true by VideoCompletionListener to end the update loop, and set false again by onClick
     * when playback is restarted.
     */
    private boolean completed;
    private int position;
    private Long duration = 0L;

    /**
     * Listener given to the shared interstitial in setAdShow; its override onAdClosed() raises
     * SplashActivity.adShowCount and restarts splashTimer, so timerFinished is false again until
     * the countdown ends.
     */
    static class VideoAdListener extends com.google.android.gms.ads.AdListener {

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

    /**
     * Attached by onPlaybackStarted; it makes the button visible as its fade begins.
     */
    class VideoPauseButtonFadeListener implements Animation.AnimationListener {
        VideoPauseButtonFadeListener() {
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
     * Progress loop: each run reads the view's position, refreshes both labels and the seek bar,
     * and posts itself again 100 ms later, until completed becomes true.
     */
    class VideoStart implements Runnable {
        VideoStart() {
        }

        @Override
        public void run() {
            if (!completed) {
                position = videoView.getCurrentPosition();
                duration = duration + 100L;
                System.out.println("fffffffffffffffffffffffff      time   " + ((long)videoView.getCurrentPosition()));
                // Elapsed label, e.g. 125000 ms shows "02:05"; the total label is refreshed on
                // every tick as well.
                tv_duration1.setText(formatTime(videoView.getCurrentPosition()));
                tv_duration.setText(formatTime(videoView.getDuration()));
                // The seek bar max is set to the duration in onPrepared, so progress is in
                // milliseconds.
                sbVideo.setProgress(position);
                handler.postDelayed(this, 100L);
            }
        }
    }

    /**
     * Attached by onPlaybackPaused; it only makes the button visible when the fade starts.
     */
    class VideoPlayButtonFadeListener implements Animation.AnimationListener {
        VideoPlayButtonFadeListener() {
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
     * Turns milliseconds into mm:ss, or h:mm:ss from one hour up. Values under 1000 (negatives
     * too) give "00:00". Example: 7384000 ms is 7384 s and 123 min, giving 2 h, 3 min, 4 s, so
     * "02:03:04". Hours are not wrapped.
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
     * Private no-argument overload; the calls inside reach the Activity's int-id version. It needs
     * the layout set and type loaded first, because it applies the font to the title.
     */
    private void findViewById() {
        videoView = (VideoView1) findViewById(R.id.videoView);
        tv_duration1 = findViewById(R.id.tvDuration1);
        tv_duration = findViewById(R.id.tvDuration);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        sbVideo = findViewById(R.id.sbVideo);
        title = findViewById(R.id.toolbarText1);
        title.setTypeface(type);
        mRootLayout = findViewById(R.id.rootlayout_video);
    }

    /**
     * True only when an active network exists and is connected; a null active network means
     * offline.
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
     * Reads the path, hands it to the video view, and uses the last "/" segment as the title, e.g.
     * "/a/b/clip.mp4" gives "clip.mp4". Any exception, including the NullPointerException new File
     * throws for a missing path, finishes the activity.
     */
    private void initVideoData() {
        try {
            setSupportActionBar(toolbar);
            absPath = getIntent().getStringExtra("path");
            file = new File(absPath);
            videoView.setVideoPath(absPath);
            videoView.setVisibility(View.VISIBLE);
            String[] split = absPath.split("/");
            title.setText(split[split.length - 1]);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Registers this activity as the video view's play/pause listener. It also routes clicks on
     * the video, the list clicker, share and play button to onClick, and installs the prepare and
     * completion handlers that set up and tear down the progress display.
     */
    private void setListener() {
        videoView.setOnPlayPauseListner(this);
        videoView.setOnPreparedListener(new VideoPreparedListener());
        videoView.setOnClickListener(this);
        videoView.setOnCompletionListener(new VideoCompletionListener());
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        sbVideo.setOnSeekBarChangeListener(this);
    }

    /**
     * Shows the interstitial only when SplashActivity has one and either its countdown has
     * finished or no ad has been counted yet; each call registers a new VideoAdListener.
     */
    private void setAdShow() {
        if (SplashActivity.interstitialAd!=null && (SplashActivity.timerFinished || SplashActivity.adShowCount==0)) {//showing the ads
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new VideoAdListener());
        }
    }

    
    /**
     * Reads progress as a percentage of the duration cut to whole seconds, and returns whole
     * seconds in milliseconds. Example: progress 40 and duration 90700 give 90 s, then 36.0, so
     * 36000.
     */
    public int computeSeekPosition(int progress, int duration) {
        return (int) (((progress / 100.0) * (duration / 1000))) * 1000;
    }

    /**
     * Stops the progress loop, shows the play icon and fades the button in over 500 ms. Fill-after
     * keeps it opaque. The listener is attached before the first frame, so its start callback
     * still runs.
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
        alphaAnimation.setAnimationListener(new VideoPlayButtonFadeListener());
    }

    /**
     * Restarts the progress loop and shows the pause icon with the same 500 ms fade-in.
     */
    @Override 
    public void onPlaybackStarted() {
        scheduleProgressUpdate();
        ivPlayPause.setImageResource(R.drawable.ic_round_pause);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        ivPlayPause.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new VideoPauseButtonFadeListener());
    }

    /**
     * super runs first and ends the activity; the ad attempt follows only when a network is
     * connected.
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
     * Play/pause ids toggle the video, and the icon is left to the play/pause callbacks registered
     * in setListener. Starting also sets completed back to false, so the next updater run
     * continues. Ids other than share and those three return at once. Share sends the file as
     * video/mp4 through a chooser.
     */
    @Override 
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId != R.id.imgShare) {
            if (viewId != R.id.ivPlayPause && viewId != R.id.list_item_video_clicker && viewId != R.id.videoView)
                return;
            if (videoView.isPlaying()) {
                videoView.pause();
                return;
            }
            videoView.start();
            completed = false;
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // Above API 22 a FileProvider content URI with the app's authority is sent; older versions
        // use a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.ixdelix.videomaker2.fileprovider", file));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    /**
     * Order matters: window flags, layout and font come first, then banner loads, banners shown or
     * hidden by connectivity (with an interstitial try when online), then views, path, listeners
     * and the start of playback. Last, a notification with a fixed id is cancelled.
     */
    @Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c_activity_video_play);
        type=Typeface.createFromAsset(getAssets(),"font.ttf");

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
        // Playback is requested right after the listeners are in place, so the prepare handler can
        // size the view and set the seek range.
        videoView.start();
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
     * Stops playback before cancelling the updater, so no later tick on handler touches a running
     * player.
     */
    @Override 
    protected void onDestroy() {
        videoView.stopPlayback();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * For the home (up) item it runs the back-press path, ad check included, and then still passes
     * the item to super.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pauses the video when the activity leaves the foreground; the updater keeps ticking on the
     * unchanged position.
     */
    @Override 
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    /**
     * Cancels the updater so it does not move the thumb while the user drags it.
     */
    @Override 
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Seeks to the thumb's progress, which is already in milliseconds, e.g. 45000 seeks to 45 s.
     * The loop restarts only if the video is still playing.
     */
    @Override 
    public void onStopTrackingTouch(SeekBar sV) {
        handler.removeCallbacks(runnable);
        position = computeSeekPosition(sV.getProgress(), videoView.getDuration());
        videoView.seekTo(sV.getProgress());
        if (videoView.isPlaying()) {
            scheduleProgressUpdate();
        }
    }

    /**
     * On end of playback it sets completed so AudioStart-style rescheduling stops, cancels any
     * pending tick, and shows the full duration in both labels. The null check means a missing
     * player only skips the labels. It then switches to the play icon and fades the button in.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        VideoCompletionListener() {
        }

        @Override
        
        public void onCompletion(MediaPlayer mp) {
            completed = true;
            handler.removeCallbacks(runnable);
            if (mp != null) {
                tv_duration1.setText(formatTime(mp.getDuration()));
                tv_duration.setText(formatTime(mp.getDuration()));
            }
            if (!(handler == null || runnable == null)) {
                handler.removeCallbacks(runnable);
            }
            ivPlayPause.setImageResource(R.drawable.ic_play_button);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            ivPlayPause.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new CompletionFadeInListener());

        }

        /**
         * Makes the play button visible as the completion fade begins.
         */
        class CompletionFadeInListener implements Animation.AnimationListener {
            CompletionFadeInListener() {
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
    }

    /**
     * Runs once the player is ready. It seeks 100 ms in, sets the seek range to the duration,
     * fills both labels, then resizes the video view to fit the screen width and two thirds of the
     * screen height with the video's aspect ratio. An IllegalStateException from the player skips
     * the remaining steps.
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        VideoPreparedListener() {
        }

        @Override
        
        public void onPrepared(MediaPlayer mp) {
            try {
                mp.seekTo(100);
                sbVideo.setMax(mp.getDuration());
                computeSeekPosition(mp.getDuration(), mp.getDuration());
                tv_duration1.setText(formatTime(mp.getCurrentPosition()));
                tv_duration.setText(formatTime(mp.getDuration()));
                float myWidth = mp.getVideoWidth();
                float myHeight = mp.getVideoHeight();
                float videoRatio = myWidth / myHeight;

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;    // Device width
                // Available height is four sixths of the screen height, e.g. a 2160-pixel screen
                // leaves 1440.
                int height = (int)(metrics.heightPixels *4/  (float)6);    // 4 : height normally you expect

                float screenWidth = width; // get your width
                float screenHeight = height;// get your height
                float screenRatio = screenWidth / screenHeight;


                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                ViewGroup.LayoutParams backgroundParams = mRootLayout.getLayoutParams();

                // fit the video inside the available area, keeping its aspect ratio
                if (videoRatio > screenRatio) {
                    // Wider than the area: fill the width and scale the height. With a 1080×1440
                    // area (ratio 0.75) and a 1920×1080 video (ratio about 1.78), the result is
                    // 1080×607.
                    params.width = width; // get your width
                    params.height = (int) ((float) params.width / videoRatio);

                } else {
                    // Taller than the area: fill the height and scale the width, e.g. a 720×1280
                    // video (ratio 0.5625) in 1080×1440 gives 810×1440. Zero width and height make
                    // the ratio NaN, which lands here with width 0.
                    params.height = height; // get your height
                    params.width = (int) ((float) params.height * videoRatio);

                }
                videoView.setLayoutParams(params);


            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removing first keeps only one pending post of the updater on handler, so two loops never run
     * at once; the next tick comes 100 ms later.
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

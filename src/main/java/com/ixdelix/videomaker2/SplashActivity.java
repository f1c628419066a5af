/*
 * Shows the splash screen text in the asset font and starts the ads SDK. It loads an interstitial
 * into static fields that the players read, and builds a 13-second countdown (intentadd × sec = 13
 * × 1000 ms, ticking every 50 ms) without starting it. The players' ad listeners start that
 * countdown. After 3 s it opens MainActivity and finishes itself, unless back has closed it.
 */
package com.ixdelix.videomaker2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdelix.videomaker2.mycrop.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {


    /**
     * Starts false; each tick sets it false and onFinish sets it true, which lets setAdShow show
     * another ad.
     */
    public static boolean timerFinished;
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    private TextView txt;
    public static CountDownTimer splashTimer;
    private int intentadd = 13;
    private int sec = 1000;
    /**
     * Starts at 0, which lets setAdShow show the first ad before any countdown has run.
     */
    public static int adShowCount;



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c_activity_splash);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        this.txt = (TextView) findViewById(R.id.text);
        this.txt.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttf"));

        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        // Each tick keeps timerFinished false. On finish it marks the timer done and requests a
        // fresh interstitial so one may be ready for the next setAdShow.
        splashTimer = new CountDownTimer(intentadd * sec, 50) {


            @Override
            public void onFinish() {
                System.out.println("qqqqqqqqqqqqq    11111111");
                timerFinished = true;

                AdRequest adRequest1 = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest1);

            }

            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("qqqqqqqqqqqqq    goingon..");
                timerFinished = false;

            }
        };


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user already left the splash screen with back: the home screen stays closed.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 3000L);

    }



}

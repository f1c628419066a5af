/*
 * Lists the saved videos from the muteVideo folder under external storage, newest first, in a
 * single-column list, and opens PlayVideo when one is tapped. LoadVideosTask starts the loading:
 * its post-execute step scans the folder and then builds the adapter and layout manager. When
 * PlayVideo returns RESULT_OK, the folder is scanned again and the adapter gets the new list. On
 * create, back and each returned result, an interstitial ad shared through SplashActivity is tried
 * while a network is connected. Closing that ad raises its show count and restarts the splash
 * timer.
 */
package com.ixdelix.videomaker2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import com.ixdelix.videomaker2.mycrop.Recyclerview1;

import com.ixdelix.videomaker2.mycrop.ThumbnailAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyCreations extends AppCompatActivity implements ThumbnailAdapter.ThumbnailClickListener {
   ThumbnailAdapter adapter;
   private Recyclerview1 recyclerView;
   private TextView emptyText;
   private DisplayMetrics metrics;
   private TextView titleText;
   private ArrayList<String> videoPaths = new ArrayList<>();

   /**
    * Gives false when there is no active network, since getActiveNetworkInfo then returns null,
    * and also when the active network reports not connected.
    */
   private boolean isNetworkConnected() {
      NetworkInfo networkInfo = ((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      boolean connected;
      if(networkInfo != null && networkInfo.isConnected()) {
         connected = true;
      } else {
         connected = false;
      }

      return connected;
   }

   private void showAds() {
      // The ad shows if it exists and either the splash timer has finished or no ad has been shown
      // yet. The listener is attached after show(), so its close handler counts the ad and
      // restarts the timer.
      if(SplashActivity.interstitialAd != null && (SplashActivity.timerFinished || SplashActivity.adShowCount == 0)) {
         System.out.println("qqqqqqqqqqqqq    333333333     ");
         SplashActivity.interstitialAd.show();
         SplashActivity.interstitialAd.setAdListener(new MyCreations.TimerAdListener());
      }

   }

   @Override
   public void setSupportActionBar(Toolbar toolbar) {
      this.getDelegate().setSupportActionBar(toolbar);
   }

   @Override
   public void onItemClick(int position) {
      Intent intent = new Intent(this.getApplicationContext(), PlayVideo.class);
      // position indexes videoPaths, so the adapter's rows must stay in the same order as this
      // list.
      intent.putExtra("path", this.videoPaths.get(position));
      this.startActivityForResult(intent, 212);
   }

   @Override
   public ActionBar getSupportActionBar() {
      return this.getDelegate().getSupportActionBar();
   }

   public void loadVideos() {
      this.videoPaths.clear();
      // A fresh list replaces the field on each call, so callers that reload must pass the new
      // videoPaths to the adapter afterwards, as onActivityResult does.
      this.videoPaths = new ArrayList<>();
      File folder = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.folderName + "/muteVideo/");
      // mkdirs creates the folder if it is missing; listFiles returns null if the path is not a
      // readable directory.
      folder.mkdirs();
      File[] files = folder.listFiles();
      // Newest files first.
      if(files != null) {
         // Sorts by lastModified descending: a file stamped 2000 ms comes before one stamped 1000
         // ms. The object sort is stable, so equal stamps keep the listFiles order.
         Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
               if(first.lastModified() > second.lastModified()) {
                  return -1;
               } else if(first.lastModified() < second.lastModified()) {
                  return 1;
               } else {
                  return 0;
               }
            }
         });
      }
      // The toast appears only for a null or empty listing; a folder holding only non-mp4 files
      // gives an empty list and no toast.
      if(files != null && files.length > 0) {
         for(int index = 0; index < files.length; ++index) {
            try {
               // This is a substring test on the whole absolute path, so any path containing .mp4
               // passes, not only names that end with it.
               if(files[index].getAbsolutePath().contains(".mp4")) {
                  MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                  retriever.setDataSource(files[index].getAbsolutePath());
                  // Duration comes back in milliseconds as text; a null value skips the file, and
                  // text that is not numeric makes parseLong throw, which the catch below absorbs.
                  String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                  String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                  retriever.release();
                  if(durationText != null) {
                     long duration = Long.parseLong(durationText);
                     long seconds = duration / 1000L;
                     long hours = seconds / 3600L;
                     long minutes = (seconds - 3600L * hours) / 60L;
                     VideoInfo info = new VideoInfo();
                     info.duration = duration;
                     info.path = files[index].getAbsolutePath();
                     info.title = title;
                     // Only the path is kept, and only if the file still exists when checked.
                     if((new File(info.path)).exists()) {
                        this.videoPaths.add(info.path);
                     }
                  }
               }
            } catch (Exception e) {
               // A file that cannot be read is left out, and the loop goes on with the rest.
               e.printStackTrace();
            }
         }
      } else {
         Toast.makeText(this, "No Video Files Exist", Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // An ad is tried on every returned result, whatever the request code.
      if(this.isNetworkConnected()) {
         this.showAds();
      }

      // 212 is the request code used when a video is opened; only a RESULT_OK from it reloads the
      // list.
      if(requestCode == 212 && resultCode == RESULT_OK) {
         this.videoPaths.clear();
         this.loadVideos();
         this.adapter.setVideoPaths(this.videoPaths);
      }

   }

   @Override
   public void onBackPressed() {
      // The default back handling runs first, and the ad is tried after it.
      super.onBackPressed();
      if(this.isNetworkConnected()) {
         this.showAds();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Hides the status bar for this window.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.c_appgallery);
      Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font.ttf");
      AdView adView = (AdView)this.findViewById(R.id.adView);
      if(!this.isNetworkConnected()) {
         // GONE hides the banner without keeping its space; the ad request below is still sent
         // either way.
         adView.setVisibility(View.GONE);
      } else {
         // When connected, the banner is shown and an interstitial is tried at once.
         adView.setVisibility(View.VISIBLE);
         this.showAds();
      }

      adView.loadAd((new AdRequest.Builder()).build());
      this.metrics = new DisplayMetrics();
      this.emptyText = (TextView)this.findViewById(R.id.text_no_images);
      this.titleText = (TextView)this.findViewById(R.id.toolbarText1);
      this.titleText.setTypeface(typeface);
      (new MyCreations.LoadVideosTask()).execute();
   }

   /**
    * doInBackground does no work and returns null; the folder scan and view setup all run in
    * onPostExecute through showVideos, on the main thread.
    */
   private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
      protected Void loadInBackground(Void... params) {
         return null;
      }

      protected void showVideos(Void result) {
         MyCreations.this.videoPaths.clear();
         MyCreations.this.loadVideos();
         System.out.println("aaaa Post " + MyCreations.this.videoPaths.size());
         // The view is looked up on each run, so a reload through this task uses the same list
         // view.
         MyCreations.this.recyclerView = (Recyclerview1) MyCreations.this.findViewById(R.id.recyclerView);
         System.out.println("jcsdbvk      " + MyCreations.this.videoPaths.size());
         // With no videos, the empty text is shown in place of the list.
         if(MyCreations.this.videoPaths.size() == 0) {
            MyCreations.this.emptyText.setVisibility(View.VISIBLE);
            // INVISIBLE hides the list but keeps its space in the layout.
            MyCreations.this.recyclerView.setVisibility(View.INVISIBLE);
         } else {
            MyCreations.this.emptyText.setVisibility(View.INVISIBLE);
         }

         MyCreations.this.adapter = new ThumbnailAdapter(MyCreations.this, MyCreations.this,
               MyCreations.this.videoPaths, MyCreations.this.metrics);
         // A span count of 1 makes a single column, so each thumbnail takes a full row.
         GridLayoutManager manager = new GridLayoutManager(MyCreations.this.getApplicationContext(), 1);
         MyCreations.this.recyclerView.setLayoutManager(manager);
         MyCreations.this.recyclerView.setAdapter(MyCreations.this.adapter);
         super.onPostExecute(result);
      }

      @Override
      protected Void doInBackground(Void... params) {
         return loadInBackground(params);
      }

      @Override
      protected void onPostExecute(Void result) {
         showVideos(result);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
   }

   /**
    * Counts each closed interstitial and restarts the splash timer. After the first close
    * adShowCount is above zero, so showAds then depends only on SplashActivity.timerFinished.
    */
   static class TimerAdListener extends AdListener {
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

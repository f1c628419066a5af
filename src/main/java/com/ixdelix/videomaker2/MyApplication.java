/*
 * Holds app-wide state for the video maker and, once the process creates it, scans the device's
 * images and starts loading the FFmpeg executor. onCreate stores the instance and then runs
 * initialize, which scans MediaStore only when write-storage permission is not denied and then
 * starts the FFmpeg load with a callback that ignores every event. The scan groups non-GIF images
 * by MediaStore bucket id into imagesByBucket and keeps the ids, in the order first seen, in
 * bucketIds.
 */
package com.ixdelix.videomaker2;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixdelix.videomaker2.ffmpeg.FfmpegExecutor;
import com.ixdelix.videomaker2.ffmpeg.MediaLoadListener;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegLoadException;
import com.ixdelix.videomaker2.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {
   public static int thumbWidth = 650;
   public static int thumbHeight = 720;
   public static boolean adsEnabled = false;
   /**
    * Set in onCreate before initialize runs, so the scan and the FFmpeg load already see the
    * stored instance.
    */
   private static MyApplication instance;
   public static ArrayList<ImageData> allImages = new ArrayList<>();
   /**
    * Keyed by bucket id; each list keeps images in cursor order, which sorts by
    * bucket_display_name descending. It stays null if the permission check skips the scan.
    */
   public HashMap<String, ArrayList<ImageData>> imagesByBucket;
   /**
    * Holds each bucket id once, in the order it first appears among the kept rows.
    */
   private ArrayList<String> bucketIds;
   public boolean processing = false;
   public boolean cancelled = false;
   private String folder = "";
   private float zoomLevel = 2.0F;
   public ArrayList<String> paths = new ArrayList<>();
   int selectedIndex = -1;
   public int timeoutMillis = 10000;

   private void initialize() {
      // If permission is denied, imagesByBucket and bucketIds stay null until loadMediaStoreImages
      // is called later.
      if(!new PermissionHelper(this).isWriteStorageDenied()) {
         this.loadMediaStoreImages();
      }

      try {
         this.loadFfmpeg();
      } catch (FfmpegLoadException e) {
         // Loading failures are ignored.
      }

   }

   private void loadFfmpeg() throws FfmpegLoadException {
      // The callback discards every load event, so here only a thrown FfmpegLoadException reports
      // a problem, and initialize swallows that too.
      FfmpegExecutor.getInstance(this).load(new MyApplication.NoOpCallback());
   }

   public void loadMediaStoreImages() {
      // Both collections are replaced, not cleared, so each call rebuilds them from scratch and a
      // list taken from an earlier scan keeps its old contents.
      this.bucketIds = new ArrayList<>();
      this.imagesByBucket = new HashMap<>();
      // No selection is given, so every external image row is read: file path, id, bucket name,
      // bucket id and date taken.
      Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id", "bucket_display_name", "bucket_id", "datetaken"}, null, null, "bucket_display_name DESC");
      if(cursor != null && cursor.moveToFirst()) {
         int nameColumn = cursor.getColumnIndex("bucket_display_name");
         int bucketColumn = cursor.getColumnIndex("bucket_id");
         // Only the first row in sort order sets folder, even if that row is later skipped as a
         // GIF or for having no path.
         this.setFolder(cursor.getString(bucketColumn));

         do {
            ImageData image = new ImageData();

            try {
               // Any exception while reading the path leaves imagePath null, and the check below
               // then skips the row.
               image.imagePath = cursor.getString(cursor.getColumnIndex("_data"));
            } catch (NullPointerException e) {
               e.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // GIF images, and rows with no readable file path, are left out of every bucket.
            if(image.imagePath != null && !image.imagePath.endsWith(".gif")) {
               String folderName = cursor.getString(nameColumn);
               String bucketId = cursor.getString(bucketColumn);
               if(!this.bucketIds.contains(bucketId)) {
                  this.bucketIds.add(bucketId);
               }

               try {
                  // The first image of a bucket gets a new list; later images append to that list,
                  // and put stores it again under the same key.
                  ArrayList<ImageData> images = this.imagesByBucket.get(bucketId);
                  if(images == null) {
                     images = new ArrayList<>();
                  }

                  image.folderName = folderName;
                  if(images != null) {
                     images.add(image);
                     this.imagesByBucket.put(bucketId, images);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } while(cursor.moveToNext());
      }

      // The cursor is closed even when the query returned no rows.
      if(cursor != null) {
         cursor.close();
      }
   }

   public void setFolder(String folder) {
      this.folder = folder;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      this.initialize();
   }

   class NoOpCallback implements MediaLoadListener {
      @Override
      public void onSuccess() {
      }

      @Override
      public void onSuccess(String message) {
      }

      @Override
      public void onFailure() {
      }

      @Override
      public void onFailure(String message) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onFinish() {
      }
   }
}

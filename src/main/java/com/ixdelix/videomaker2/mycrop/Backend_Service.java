/*
 * Crops a video with ffmpeg in a foreground service, then trims the cropped file into a second
 * path. onStartCommand reads the paths, crop rectangle, rotation and times from the intent and
 * starts the crop command. The crop's success callback in runCommand chains the trim command, and
 * after the trim succeeds the service deletes the cropped intermediate and stops itself. Progress
 * parsed from ffmpeg output drives a foreground notification, and progress, finished, trimming and
 * failed are public static fields, so run state is exposed without binding. Any ffmpeg failure
 * deletes both output files and sets failed.
 */
package com.ixdelix.videomaker2.mycrop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixdelix.videomaker2.R;
import com.ixdelix.videomaker2.ffmpeg.FfmpegCallback;
import com.ixdelix.videomaker2.ffmpeg.FfmpegExecutor;
import com.ixdelix.videomaker2.ffmpeg.FfmpegLoadCallback;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegCommandException;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegLoadException;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class Backend_Service extends Service {


   /**
    * Used by the builder on Android O and later and by the channel created in updateNotification,
    * so both must keep the same id.
    */
   String channelId = "exampleServiceChannel";
   public String mediaType;
   public String inputVideoPath;
   /**
    * The crop result goes here, and it is deleted once the trim into tempVideoPath succeeds.
    */
   public static String outputVideoPath;
   public static String tempVideoPath;
   public String reversePath;
   public String imagePath;
   public String gifPath;
   public String boomPath1;
   public String boomPath2;
   public String boomPath3;
   int selectedType;

   /**
    * Percentage from 0 to 99.33, rewritten on every progress line of either command.
    */
   public static float progress;
   public static boolean stopped;
   /**
    * finished turns true only after the trim succeeds, and trimming is true while the second
    * command runs.
    */
   public static Boolean finished = false,  trimming = false;
   public static FfmpegExecutor ffmpegExecutor;
   private NotificationManager notificationManager;
   private NotificationCompat.Builder notificationBuilder;
   private int videoDuration;
   private String startTime;
   private String endTime;
   private ArrayList<String> separatedPaths = new ArrayList<>();
   private boolean rSong = false;
   /**
    * Reset on every start and set on any ffmpeg failure or when a command cannot be started.
    */
   public static Boolean failed=false;
   /**
    * Step code that marks the trim command, as 6666 marks the crop command.
    */
   private int requestCode = 1007;
   int videoWidth;
   int videoHeight;
   String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
   int pendingCount = 0;

   public Backend_Service() {
   }

   private int getNotificationIcon() {
      // Lollipop and later get the dedicated notification drawable, and older versions fall back
      // to the launcher icon.
      boolean useWhiteIcon = (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
      return useWhiteIcon ? R.drawable.ic_video_not : R.mipmap.ic_launcher;
   }
   int mpWidth;
   int mpHeight;


   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // loadFfmpeg catches and drops load exceptions, so the crop below is attempted whether or
      // not loading succeeded.
      ffmpegExecutor = FfmpegExecutor.getInstance(this);

      loadFfmpeg();

      // Before Android O the builder takes no channel id; from O on, its id must match the channel
      // created in updateNotification.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         notificationBuilder = new NotificationCompat.Builder(this, channelId);
      } else {
         notificationBuilder = new NotificationCompat.Builder(this);
      }

      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
              .setContentText("Cropping Video")
              .setSmallIcon(getNotificationIcon());
      // A sticky restart after the process died brings no intent, so there is nothing to crop.
      if (intent == null) {
         stopForeground(true);
         stopSelf();
         return START_STICKY;
      }
      mediaType = intent.getStringExtra("type");
      gifPath = intent.getStringExtra("gif");
      outputVideoPath = intent.getStringExtra("outputMyvideoAudio");
      tempVideoPath = intent.getStringExtra("outputMyvideoAudio2");

      // Chooses the encoder preset in buildCropCommand; a missing extra means 3, the veryfast
      // preset.
      selectedType = intent.getIntExtra("selectedtype", 3);
      mpWidth = intent.getIntExtra("mpW", 0);
      mpHeight = intent.getIntExtra("mpH", 0);
      // Divisor for progress in onProgress, compared against the elapsed seconds ffmpeg reports,
      // so 0 turns progress updates off.
      videoDuration = intent.getIntExtra("videoduration", 0);
      startTime = intent.getStringExtra("sTime");
      inputVideoPath = intent.getStringExtra("selectedVideoPath");
      endTime = intent.getStringExtra("tTime");
      intent.getIntExtra("pos", 0);
      separatedPaths = (ArrayList<String>) intent.getSerializableExtra("separated2");

      // Right and bottom become the crop width and height, and left and top become its offset (see
      // buildCropCommand).
      int cropRectright = intent.getIntExtra("cropRectright", 0);
      int cropRectleft = intent.getIntExtra("cropRectleft", 0);
      int cropRectTop = intent.getIntExtra("cropRecttop", 0);
      int cropRectBottom = intent.getIntExtra("cropRectbottom", 0);
      int rotation = intent.getIntExtra("rotation", 0);
      int flip = intent.getIntExtra("flip", 0);
      imagePath = intent.getStringExtra("selectedImagePath");
      intent.getStringExtra("directory");

      int level = intent.getIntExtra("level", 0);
      boolean checked = intent.getBooleanExtra("audio", false);
      float speedFactor = intent.getFloatExtra("f1", 0);
      reversePath = intent.getStringExtra("reverse");
      boomPath1 = intent.getStringExtra("boom1");
      boomPath2 = intent.getStringExtra("boom2");
      boomPath3 = intent.getStringExtra("boom3");
      rSong = intent.getBooleanExtra("rsong", false);
      videoWidth = intent.getIntExtra("videoWidth", 0);
      videoHeight = intent.getIntExtra("videoHeight", 0);
      String changeType = intent.getStringExtra("type1");
      String audioPath = intent.getStringExtra("selectedAudioPath");

      failed=false;
      // Without a type no work is started; mediaType is also read in onFailure to choose the
      // message.
      if (mediaType == null) {
         stopForeground(true);
         stopSelf();
         return START_STICKY;
      }

      // Clears the static state left by a previous run before the new crop begins.
      progress = 0f;
      stopped = false;
      finished = false;
      String[] cropCommand =buildCropCommand(rotation,inputVideoPath, cropRectleft, cropRectright, cropRectTop, cropRectBottom, outputVideoPath);
      // Only the crop is started here, and the trim follows from its success callback.
      runCommand(cropCommand, 6666);

      // With START_STICKY the system may restart the service with a null intent, which the check
      // before the extras are read turns away.
      return START_STICKY;
   }

   /**
    * Each call registers the channel again, which does not duplicate an existing channel, then
    * posts and promotes the same id 1001, so repeated calls update one ongoing notification.
    */
   private void updateNotification(int progress) {
      notificationBuilder.setProgress(100, progress, false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel serviceChannel = new NotificationChannel(
                 channelId,
                 "Example Service Channel",
                 NotificationManager.IMPORTANCE_DEFAULT
         );

         NotificationManager manager = getSystemService(NotificationManager.class);
         manager.createNotificationChannel(serviceChannel);
      }
      notificationBuilder.setOngoing(true);
      if (progress == 100) {
         notificationBuilder.setContentText("VideoCreated");

      } else {
         notificationBuilder.setContentText("VideoCreating..   " + progress + " %");

      }
      notificationManager.notify(1001, notificationBuilder.build());
      startForeground(1001, notificationBuilder.build());
   }

   /**
    * step tells the callbacks which command finished: 6666 for the crop, any other value for the
    * trim.
    */
   private void runCommand(final String[] command, final int step) {
      try {
         ffmpegExecutor.execute(command, new FfmpegCallback() {

            @Override
            public void onFailure(String message) {
               // Both the cropped intermediate and the trim output are removed so no partial file
               // is left behind.
               File f = new File(outputVideoPath);
               if (f.exists()) {
                  f.delete();
               }
               File f2 = new File(tempVideoPath);
               if (f2.exists()) {
                  f2.delete();
               }
               stopForeground(true);
               stopSelf();
                  failed = true;
               Log.d("sssss", "Create video failure: " + message);
               if (mediaType.equals("eaudio"))
                  Toast.makeText(getApplicationContext(), "There is no audio for video..", Toast.LENGTH_SHORT).show();
               else
                  Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String message) {
               System.out.println("bkjsdbcksja    succes   " + message);
               if (step == 6666) {
                  System.out.println("bkjsdbcksja      sTime--  " + startTime + "---  tTime---  " + endTime);
                       trimming=true;
                       // Trims the cropped file into tempVideoPath with the start and end times
                       // from the intent, starting the second execute from inside the first one's
                       // callback.
                       runCommand(buildTrimCommand(outputVideoPath, startTime, endTime, tempVideoPath), requestCode);

               }  else {
                  System.out.println("bkjsdbcksja    FINALLLL");
                  finished = true;
                  trimming=false;
                  // The cropped file is only an intermediate, and tempVideoPath holds the result.
                  File f = new File(outputVideoPath);
                  if (f.exists()) {
                     f.delete();
                  }
                  stopForeground(true);
                  stopSelf();
               }
            }

            @Override
            public void onFinish() {
               Log.d("AAAAAAa", "Finished command : ffmpeg " + command);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String message) {
               Log.d("AAAAAAa", "Started command : ffmpeg " + command);
               Log.d("AAAAAAa", "=======PROGRESS======== " + message);
               // Reads the elapsed "time=" value from the ffmpeg output and turns it into a percentage of the video duration
               Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");

               Scanner sc = new Scanner(message);
               String match = sc.findWithinHorizon(timePattern, 0);
               System.out.println("bskjabsa    " + match);
               // A line without a time, or with a negative one (which matches empty), is skipped.
               if (match != null && !match.isEmpty()) {
                  String[] matchSplit = match.split(":");
                  System.out.println("bskjabsa    222222   " + videoDuration);
                  if (videoDuration != 0) {
                     // Hours, minutes and seconds are turned into seconds before dividing:
                     // time=00:01:30.50 with videoDuration 180 gives 90.5 / 180 = 0.503, shown as
                     // 50 %.
                     float progr = (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) / videoDuration;
                     System.out.println("bkjsdbcksja    " + progr);

                     System.out.println("bskjabsa    3333333   " + progr);
                     progress = progr * 100;
                     // Capped below 100, so the bar does not show complete from progress output
                     // alone; the notification gets (int) 99.33 = 99.
                     if (progress >= 99)
                        progress = 99.33f;
                     updateNotification((int) progress);
                     Log.d("AAAAAAa", "=======PROGRESS======== " + progress);
                  }
               }

            }

         });
      }catch (FfmpegCommandException e){
         // ffmpeg could not be started: no callback fires, so the crop intermediate is removed
         // and the failure reported here.
         new File(outputVideoPath).delete();
         failed = true;
         stopForeground(true);
         stopSelf();
      }
   }

   private void loadFfmpeg() {
      try {
         // A load exception is caught and dropped without setting failed or stopping the service.
         ffmpegExecutor.load(new FfmpegLoadCallback() {
            @Override
            public void onFinish() {
            }
         });
      } catch (FfmpegLoadException e) {
      }

   }




   public String[] buildCropCommand(int rotation, String input, int cropRectleft, int cropRectright, int cropRectTop, int cropRectBottom, String output) {

      // ffmpeg's crop takes width:height:x:y, so right and bottom act as the size. For example,
      // 640, 480, 20 and 10 give crop=640:480:20:10, a 640x480 region starting 20 px right and 10
      // px down.
      String filter = String.format("crop=%d:%d:%d:%d", cropRectright, cropRectBottom, cropRectleft, cropRectTop);
      String extra = "";
      // transpose=1 turns 90° clockwise and transpose=2 turns 90° counter-clockwise, so two of
      // them give 180°. Any other rotation value adds no transpose.
      switch (rotation) {
         case 0:
            break;
         case 90:
            extra = ",transpose=1";
            break;
         case 180:
            extra = ",transpose=2,transpose=2";
            break;
         case 270:
            extra = ",transpose=2";
            break;
      }

      // Every variant re-encodes video as mpeg4 at 15 fps and 2500k and copies the audio. Only the
      // preset differs, with ultrafast for 1 and for any value outside 1 to 3.
      switch (selectedType) {
         case 1:
            return new String[]{"-y", "-i", input, "-vf", filter + extra, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "ultrafast", output};
         case 2:
            return new String[]{"-y", "-i", input, "-vf", filter + extra, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "superfast", output};
         case 3:
            return new String[]{"-y", "-i", input, "-vf", filter + extra, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "veryfast", output};
      }

      return new String[]{"-y", "-i", input, "-vf", filter + extra, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "ultrafast", output};
   }




   public String[] buildTrimCommand(String inputPath, String startMs, String endMs, String outputPath) {

      // -ss before -i seeks in the input and -c copy copies the streams without re-encoding. The
      // time strings are passed to ffmpeg unchanged.
      return new String[]{"-ss", startMs, "-i", inputPath, "-to", endMs, "-c", "copy", outputPath};
   }


}

/*
 * Runs one ffmpeg video or audio job for each start command of this Android service.
 * onStartCommand copies the intent's extras into fields, picks a command builder from the "type"
 * extra and hands the resulting argument array to the shared FfmpegExecutor through runCommand.
 * The builders read those fields (inputPath, selectedType, videoWidth and others), so they give
 * meaningful results only after onStartCommand has filled them for the current command.
 * runCommand's callbacks report progress to a foreground notification and to the public static
 * progress, completed, failed and stopped fields. They also chain the follow-up commands of the
 * multi-step boom and Reverse jobs.
 */
package com.ixdelix.videomaker2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixdelix.videomaker2.ffmpeg.FfmpegCallback;
import com.ixdelix.videomaker2.ffmpeg.FfmpegExecutor;
import com.ixdelix.videomaker2.ffmpeg.FfmpegLoadCallback;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegCommandException;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegLoadException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class Create_video_audio_Service extends Service {
    /**
     * Static, so it is shared across the process. Each start command reassigns it from
     * FfmpegExecutor.getInstance(this) before loadFfmpeg and runCommand use it. The success
     * callback reuses it for chained steps.
     */
    public static FfmpegExecutor executor;
    /**
     * The same id is given to the NotificationCompat builder on Android O and later and used to
     * create the channel in updateNotification, so the builder posts to the channel that method
     * creates.
     */
    String channelId = "exampleServiceChannel";
    /**
     * Fetched in onStartCommand. updateNotification posts through it, so it has to be set before
     * any executor callback fires.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private File outputDir;
    /**
     * Copied from the "type" extra. Besides choosing the builder in onStartCommand, onFailure
     * compares it with "eaudio" to pick the toast text, so it has to stay set while a command
     * runs.
     */
    public String type;
    /**
     * Comes from the "selectedtype" extra and defaults to 0. Most builders map 1 to preset
     * ultrafast, 2 to superfast and 3 to veryfast, and any other value, including 0, to ultrafast.
     */
    int selectedType;

    /**
     * Percentage for the current step, from 0 up to a cap of 99.33. onProgress writes it and
     * onStartCommand zeroes it. Because it is static, a reader sees the latest step of the latest
     * command.
     */
    public static float progress;
    /**
     * Reset to false when each command starts.
     */
    public static boolean processing;
    /**
     * Final destination of the current job, copied from the "outputMyvideoAudio" extra. The boom
     * and Reverse chains write their last step here, and onFailure deletes any file found at this
     * path.
     */
    public static String outputPath;
    /**
     * Frame size from the "videoWidth" and "videoHeight" extras, defaulting to 0. Only
     * buildBoomJoinCommand reads it, as the box that each clip is scaled into and padded to.
     */
    int videoWidth;
    int videoHeight;
    /**
     * From the "mpW" and "mpH" extras. Comparing the two decides orientation: buildCompressCommand
     * scales them directly, buildOverlayCommand compares them, and buildFallingCommand receives
     * them as arguments.
     */
    int mpWidth;
    int mpHeight;
    /**
     * From the "rsong" extra. It is handed to buildReverseCommand as audiochecked, so when it is
     * true the reversed clip also gets -af areverse.
     */
    private boolean rsong = false;
    /**
     * Status flags for readers outside the service. failed is cleared before the type check, while
     * stopped and completed are cleared just before the job switch. runCommand's callbacks set all
     * three.
     */
    public static Boolean stopped = false;
    public static Boolean failed = false;
    public static Boolean completed = false;
    /**
     * Output target of buildFramesCommand: a numbered JPEG pattern inside outputDir.
     */
    private File pictureFile;
    public String imagePath;
    /**
     * GIF overlaid on the video in the "falling" job, from the "gif" extra.
     */
    public String gifPath;
    /**
     * Intermediate file of the Reverse job. The trim step writes here, and the reverse step reads
     * from here and writes to outputPath.
     */
    public String reversePath;
    /**
     * Written by buildBoomClipCommand. The 1321 success branch then reverses it into boom2Path,
     * and the boom join takes both.
     */
    public String boom1Path;
    public String boom2Path;
    /**
     * Only the 1444 branch writes to this path, joining boom2Path before boom1Path.
     */
    public String boom3Path;
    /**
     * Source video for nearly every builder, from the "selectedVideoPath" extra.
     */
    public String inputPath;
    /**
     * Value that the progress parser divides elapsed seconds by. It comes from "videoduration" and
     * defaults to 0. For progress to read as a percentage it has to be in seconds:
     * time=00:00:30.00 against 60 gives 50. It is doubled before the boom join step.
     */
    private int videoDuration;
    /**
     * Inputs to buildJoinCommand, replaced from the "separated2" extra on each command.
     * buildBoomJoinCommand overwrites it with its two clips, so the list read from the intent is
     * gone after a boom join.
     */
    private ArrayList<String> separatedPaths = new ArrayList<>();
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";


    /**
     * Chooses the vector icon on Lollipop and later and the launcher mipmap below that. The result
     * becomes the notification's small icon.
     */
    private int getIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }

    /**
     * Returning null means binding yields no interface. The service is driven only through start
     * intents handled in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    int counter = 0;
    /**
     * Each start command replaces the job settings. It reloads the executor, rebuilds the
     * notification builder, reads every extra, resets the status statics and launches one command.
     * Every path returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)  {

        // Assigned before loadFfmpeg and runCommand, which both go through this static.
        executor = FfmpegExecutor.getInstance(this);
        // Runs before runCommand, so the binary is in place when the first command is executed.
        loadFfmpeg();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a builder needs a channel id, and older versions use the constructor
        // without one. The channel itself is only created later, in updateNotification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }else{
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        // The builder is configured here, but nothing is posted until updateNotification runs from
        // a progress line or a successful step.
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText("Video Creating...." ).setSmallIcon(getIcon());
        // A sticky restart after the process died brings no intent, so there is no command to run.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        }
        // Absent string extras come back null, and absent int, float and boolean extras take the
        // defaults given in these calls, so a caller that leaves one out gets 0, 0f or false.
        type = intent.getStringExtra("type");
        gifPath = intent.getStringExtra("gif");
        String out = intent.getStringExtra("outputMyvideoAudio");
        outputPath = out;
        selectedType = intent.getIntExtra("selectedtype", 0);
        mpWidth = intent.getIntExtra("mpW", 0);
        mpHeight = intent.getIntExtra("mpH", 0);
        videoDuration = intent.getIntExtra("videoduration", 0);
        String sTime = intent.getStringExtra("sTime");
        inputPath = intent.getStringExtra("selectedVideoPath");
        String tTime = intent.getStringExtra("tTime");
        int  pos = intent.getIntExtra("pos", 0);
        // Unchecked cast of the serialized list. It is null when "separated2" is absent, and
        // buildJoinCommand iterates it, so a Join request has to include it.
        separatedPaths = (ArrayList<String>)intent.getSerializableExtra("separated2");
        // The four crop extras go to buildCropCommand, which uses right and bottom as the crop
        // size and left and top as its offset.
        final int cropRectright = intent.getIntExtra("cropRectright",0);
        final int cropRectleft = intent.getIntExtra("cropRectleft",0);
        final int cropRectTop = intent.getIntExtra("cropRecttop",0);
        final int cropRectbottom = intent.getIntExtra("cropRectbottom",0);
        // Rotation in degrees. The rotate and Crop builders act only on 0, 90, 180 and 270. flip
        // is used only by the rotate builder, and only at rotation 0.
        final int rotation = intent.getIntExtra("rotation",0);
        final int flip = intent.getIntExtra("flip",0);
        imagePath = intent.getStringExtra("selectedImagePath");
        // Directory for the gif job's frame images. It is turned into outputDir only in that case.
        String dir = intent.getStringExtra("directory");
        // Compression level. The values 20, 40, 60 and 80 choose bitrate pairs, and any value also
        // shrinks each frame dimension by level percent.
        int level = intent.getIntExtra("level", 0);
        boolean audiochecked = intent.getBooleanExtra("audio", false);
        // The speed and slow builders truncate this to int. The default 0 matches neither 2 nor 4,
        // so those builders then return an empty argument array.
        float speedFactor = intent.getFloatExtra("f1", 0);
        reversePath = intent.getStringExtra("reverse");
        boom1Path = intent.getStringExtra("boom1");
        boom2Path = intent.getStringExtra("boom2");
        boom3Path = intent.getStringExtra("boom3");
        rsong = intent.getBooleanExtra("rsong",false);
        videoWidth = intent.getIntExtra("videoWidth",0);
        videoHeight = intent.getIntExtra("videoHeight",0);
        // Mode for the AChange job: "changeaudio", "mixaudio" or "muteaudio". buildAudioCommand
        // calls equals on it, so this extra has to be present for that job.
        String changeType = intent.getStringExtra("type1");
        String songPath = intent.getStringExtra("selectedAudioPath");



        // Cleared before the type check, so even a command that is dropped for a missing type
        // leaves failed false.
        failed = false;
        // Without a type no builder can be picked, so the service stops itself, as in the
        // null-intent case.
        if(type == null){
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        }

        // These statics are reset before each new command, so a previous run's progress, stop,
        // completion or failure flag does not carry over into this one.
        progress = 0;
        processing = false;
        stopped = false;
        completed = false;
        // Each case builds its argument array synchronously inside onStartCommand, so builders
        // that read media metadata (overlay, falling) do that work, and throw on bad input, before
        // anything reaches the executor. A type that matches no case runs nothing and leaves the
        // service started with the flags just reset.
        switch (type) {
            case "trim":
                // Request code 6666 has no follow-up step, so a successful trim sets completed.
                runCommand(buildTrimCommand(sTime,tTime,out),6666);
                break;
            case "AChange":
                // songPath, from "selectedAudioPath", becomes the second input, and changeType
                // selects change, mix or mute.
                runCommand(buildAudioCommand(songPath,changeType,out),6666);
                break;
            case "Join":
                // Joins the paths that separatedPaths received from the intent above.
                runCommand(buildJoinCommand(out),111);
                break;
            case "Reverse":
                // First step of Reverse: the trimmed range goes to reversePath under 1211. On
                // success the callback reverses that clip into outputPath under 6666.
                runCommand(buildTrimCommand(sTime,tTime,reversePath), 1211);
                break;
            case "Crop":
                // The inputPath field is passed explicitly, because buildCropCommand has a
                // parameter of the same name that shadows the field.
                runCommand(buildCropCommand(rotation,inputPath,cropRectleft,cropRectright,cropRectTop,cropRectbottom,out), 6666);
                break;
            case "ALayer":
                // The overlay builder reads the source's height, width and duration while
                // building, so an unreadable inputPath throws here, before runCommand is reached.
                runCommand(buildOverlayCommand(out,imagePath),111);
                break;
            case "eaudio":
                // On failure, this job's toast says the video has no audio.
                runCommand(buildExtractAudioCommand(sTime,tTime,out),111);
                break;
            case "falling":
                // The fields are passed as arguments, and buildFallingCommand's parameters of the
                // same names shadow them.
                runCommand(buildFallingCommand(gifPath,out,inputPath,selectedType,mpWidth,mpHeight),111);
                break;
            case "cfeffects":
                // pos, from the "pos" extra, picks the colour filter by index.
                runCommand(buildFilterCommand(out,pos),111);
                break;
            case "convert":
                runCommand(buildConvertCommand(out),111);
                break;
            case "rotate":
                runCommand(buildRotateCommand(rotation, flip, out), 111);
                break;
            case "speed":
                // For factors other than 2 or 4 these two builders return an empty array, which is
                // still handed to runCommand.
                runCommand(buildSpeedCommand(speedFactor,audiochecked,out),111);
                break;
            case "slow":
                runCommand(buildSlowCommand(speedFactor,audiochecked,out),111);
                break;
            case "gif":
                // Assigned here because buildFramesCommand reads outputDir to place its images.
                // dir has to be non-null, since new File(String) rejects null.
                outputDir = new File(dir);
                // The frames are written into outputDir with a numbered name, not to out.
                runCommand(buildFramesCommand(sTime,tTime,out) ,2343);
                break;
            case "compress":
                // compress passes the static outputPath, which was set from the same extra as out
                // above.
                runCommand(buildCompressCommand(level,outputPath),111);
                break;
            case "boom":
                // Starts a three-step chain: the sped-up clip goes to boom1Path (1321), its
                // reverse to boom2Path (1333), and the join of both to outputPath (6666).
                runCommand(buildBoomClipCommand(sTime,tTime,boom1Path) ,1321);
                break;
        }

        // START_STICKY asks the system to recreate the service after its process is killed. The
        // null-intent branch above handles that restart.
        return  Service.START_STICKY;
    }

    /**
     * Seeks to start before opening the input, plays the video at double speed with setpts=0.5*PTS
     * and drops audio with -an, at 15 fps and 2500k H.264. Because -t follows -i it caps the
     * output length: a duration of "3" yields at most 3 seconds of output, covering up to 6
     * seconds of source. The boom1Path parameter shadows the field, and the caller passes the
     * field.
     */
    public String[] buildBoomClipCommand(String start, String duration, String boom1Path) {

        final String[] commandArray = {"-ss", start, "-i", inputPath, "-t", duration, "-filter_complex","[0:v]setpts=0.5*PTS[v]","-map","[v]","-an","-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac","-movflags", "+faststart", "-shortest", "-preset","ultrafast", boom1Path};
        return commandArray;
    }

    /**
     * Sets the bar to progress out of 100, makes sure the channel exists on O and later, then
     * posts under id 1001 and promotes the service to the foreground with the same id and content.
     * Creating a channel with an id that already exists does not add a second one, so calling this
     * on every progress line keeps a single channel.
     */
    private void updateNotification(int progress) {

        notificationBuilder.setProgress(100, progress, false);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            NotificationChannel serviceChannel = new NotificationChannel(
                    channelId,
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);

        }
        // An ongoing notification cannot be swiped away by the user while the job runs.
        notificationBuilder.setOngoing(true);
        // The text changes only at exactly 100. Other values are shown with a percent sign, for
        // example "VideoCreating..   42 %".
        if (progress == 100) {
            notificationBuilder.setContentText("VideoCreated");
        }else {
            notificationBuilder.setContentText("VideoCreating..   " + progress + " %");
        }
        // notify and startForeground use the same id, so they update one notification rather than
        // showing two.
        notificationManager.notify(1001, notificationBuilder.build());
        startForeground(1001, notificationBuilder.build());
    }

    /**
     * Commands run asynchronously through the shared executor. A FfmpegCommandException (ffmpeg
     * could not be started) fires no callback, so it sets failed and stopped and stops the service
     * itself.
     */
    private void runCommand(final String[] command, final int requestCode) {

        try {
            // Each step's requestCode picks what runs after it succeeds. 1321 (boom clip) leads to
            // 1333 (reverse), which leads to the boom join. 1211 (trim for Reverse) leads to
            // reversing into outputPath. 2343 (gif frames) runs nothing further and only refreshes
            // the notification. Any other code ends the chain by setting completed, with no
            // notification update.
            executor.execute(command, new FfmpegCallback() {
                @Override
                public void onSuccess(String message) {
                    // The request code decides which follow-up command runs next
                    if(requestCode!=2343){
                        if(requestCode==1321){
                            // Reverses the sped-up clip into boom2Path. rsong decides whether its
                            // audio is reversed too, and 1333 leads to the join.
                            runCommand(buildReverseCommand(boom1Path,boom2Path,rsong), 1333);
                        }else if(requestCode==1333){

                            // The join's output is the two clips end to end, so progress for that
                            // step is measured against twice the stored duration. For example, 10
                            // becomes 20, and time=00:00:10.00 then reads as 50 percent.
                            videoDuration=(videoDuration*2);
                            // Joins boom1Path first and boom2Path second into outputPath. 6666
                            // ends the chain.
                            runCommand(buildBoomJoinCommand(boom1Path,boom2Path,outputPath), 6666);
                        }else if(requestCode==1444){

                            // Joins in the opposite order, boom2Path before boom1Path, and writes
                            // to boom3Path.
                            runCommand(buildBoomJoinCommand(boom2Path,boom1Path,boom3Path), 6666);
                        }else if(requestCode==1211){
                            // Reverses the trimmed clip from reversePath into the final
                            // outputPath. rsong again controls audio reversal.
                            runCommand(buildReverseCommand(reversePath,outputPath,rsong), 6666);
                        }else  {
                            completed = true;
                            return;
                        }
                    }

                    // Reached for 2343 and right after a follow-up step has been launched, so the
                    // bar restarts at 0 for that step before its own progress lines arrive.
                    updateNotification(0);
                }
                @Override
                public void onFailure(String message) {
                    // Only outputPath is deleted. Intermediate files that earlier steps left at
                    // boom1Path, boom2Path or reversePath stay on disk.
                    File file = new File(outputPath);
                    if(file.exists()){
                        file.delete();
                    }
                    // stopForeground(true) also removes the notification. stopSelf then ends the
                    // service, while the static flags keep the failure visible to readers.
                    stopForeground(true);
                    stopSelf();
                    failed = true;
                    // stopped ends a waiting poller, which otherwise waits for completed.
                    stopped = true;
                    Log.d("sssss", "Create video failure: " + message);

                    // eaudio failures are reported as a missing audio track, and every other type
                    // as a plain "fail".
                    if (type.equals("eaudio")){

                        Toast.makeText(getApplicationContext(), "There is no audio for video..",Toast.LENGTH_SHORT).show();
                    }else {

                        Toast.makeText(getApplicationContext(), "fail",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onProgress(String message) {

                    Log.d("FALLING", "Started command : ffmpeg " + command);
                    Log.d("FALLING", "=======PROGRESS======== " + message);
                    // The lookbehind returns only the value after "time=". For "frame=50
                    // time=00:01:05.50 bitrate=..." the match is "00:01:05.50".
                    Pattern re = Pattern.compile("(?<=time=)[\\d:.]*");
                    Scanner scanner = new Scanner(message);
                    // A horizon of 0 searches the whole message, and the first match is taken.
                    String time =  scanner.findWithinHorizon(re, 0);
                    System.out.println("bskjabsa    "+time);
                    // Lines without a time= field, such as stream headers, return null from the
                    // scanner, and a negative time (time=-00:00:00.13 as a stream copy starts)
                    // matches empty; both leave progress unchanged.
                    if(time!=null && !time.isEmpty()){
                        // "00:01:05.50" splits into "00", "01" and "05.50", which become hours,
                        // minutes and fractional seconds.
                        String[] ex_timea = time.split(":");
                        System.out.println("bskjabsa    222222   "+videoDuration);
                        // With the default videoDuration of 0 nothing is computed, so the bar
                        // keeps its last value.
                        if (videoDuration != 0) {
                            int hours1 = Integer.parseInt(ex_timea[0]);
                            int minutes1 = Integer.parseInt(ex_timea[1]);
                            float seconds1 = Float.parseFloat(ex_timea[2]);
                            // Elapsed seconds over videoDuration. For 00:01:05.50 and a duration
                            // of 131: 0*3600 + 1*60 + 5.5 = 65.5, and 65.5 / 131 = 0.5, which
                            // gives 50 percent.
                            float s = (hours1 * 3600 + minutes1 * 60 + seconds1) / (float) videoDuration;
                            System.out.println("bskjabsa    3333333   "+s);
                            progress = s * 100;
                            // Progress lines can run past the stored duration. For example, 140 of
                            // 131 seconds gives 106.9, which is held at 99.33 and shown as 99
                            // after the int cast.
                            if (progress >= 99) {
                                progress = 99.33f;
                            }
                            updateNotification((int)progress);
                            Log.d("FALLING", "=======PROGRESS======== " + progress);
                        }
                    }
                }
                @Override
                public void onStart() {
                }
                @Override
                public void onFinish() {
                    Log.d("FALLING", "Finished command : ffmpeg " + command);
                }
            });
        } catch (FfmpegCommandException e) {
            failed = true;
            stopped = true;
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * The success callback is empty. load returns once the binary is in place, so the commands
     * that follow find it.
     */
    private void loadFfmpeg() {
        try {
            executor.load(new FfmpegLoadCallback() {
                @Override
                public void onSuccess() {
                }
            });
        } catch (FfmpegLoadException e) {
        }
    }

    /**
     * Concatenates boom1 then boom2, as video only. Each clip is scaled to fit within videoWidth
     * by videoHeight with its aspect kept, set to square pixels and padded centred to exactly that
     * size, so concat receives frames of matching size.
     */
    private String[] buildBoomJoinCommand(  String boom1, String boom2, String selectedVideoPath) {
        String heightStr;
        String filterComplex = "";
        String inputs = "";
        String outputs = "";
        String transition = "";
        // Overwrites the shared field with exactly these two paths, so the loops below run twice.
        separatedPaths = new ArrayList<>();
        separatedPaths.add(boom1);
        separatedPaths.add(boom2);

        for (int i = 0; i < separatedPaths.size(); i++) {
            inputs = inputs + "-i " + separatedPaths.get(i) + " ";
        }

        for (int i = 0; i < separatedPaths.size(); i++) {
            heightStr = ":force_original_aspect_ratio=decrease,setsar=1,pad=";
            // With videoWidth 720 and videoHeight 1280, the first pass appends
            // "[0:v]scale=720:1280:force_original_aspect_ratio=decrease,setsar=1,pad=720:1280:(ow-iw)/2:(oh-ih)/2[v0];".
            filterComplex = filterComplex + "[" + i + ":v]scale=" + videoWidth + ":" + videoHeight + heightStr + videoWidth + ":" + videoHeight + ":(ow-iw)/2:(oh-ih)/2[v" + i + "];";
        }

        for (int i = 0; i < separatedPaths.size(); i++) {
            // For two clips this yields "[v0][v1]", the order in which concat plays them.
            outputs = outputs + "[v" + i + "]";
        }

        // Without an a= option concat takes no audio streams, so the result has video only and
        // only [v] is mapped.
        transition = "concat=n=" + separatedPaths.size() + ":v=1[v]";

        String movflags = "+faststart";
        // The order of the -i arguments defines input indexes 0 and 1 in the filter, so boom1
        // always plays first.
        final String[] commandArray = {"-i", boom1, "-i", boom2, "-filter_complex",filterComplex + outputs +transition,  "-map", "[v]", "-c:v", "libx264", "-movflags", movflags, "-shortest", "-preset", "ultrafast", selectedVideoPath};
        return commandArray;
    }
    /**
     * speedFactor is truncated to int, and only 2 and 4 build a command. Any other factor leaves an
     * empty array. selectedType 1, 2 and 3 choose presets ultrafast, superfast and veryfast, and
     * anything else gets ultrafast.
     */
    public String[] buildSlowCommand(float speedFactor, boolean audiochecked, String selectedVideoPath) {
        String ffmpegCommand = "";
        String[] cmd = new String[0];
        // The outer switch picks the preset and the inner one picks the factor. Branches differ
        // only in those two choices and in whether audio is kept.
        switch (selectedType) {
            case 1:
                switch ((int) speedFactor) {
                    case 2:
                        // setpts=2.0*PTS spreads the frames over twice the time, and atempo=0.5
                        // slows the audio to match, so both run at half speed.
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                        // When audio is not kept, -an drops the track and the atempo stage is left
                        // out, because no [a] label is mapped.
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};

                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        // Two atempo=0.5 stages multiply to 0.25, matching the quarter speed of
                        // setpts=4.0*PTS.
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                        }
                        break;
                }
                break;
            // Same commands as case 1, with -preset superfast.
            case 2:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "superfast", selectedVideoPath};

                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "superfast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "superfast", selectedVideoPath};
                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "superfast", selectedVideoPath};
                        }
                        break;
                }
                break;
            // Same commands as case 1, with -preset veryfast.
            case 3:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "veryfast", selectedVideoPath};

                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "veryfast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "veryfast", selectedVideoPath};
                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "veryfast", selectedVideoPath};
                        }
                        break;
                }
                break;
            // Same commands as case 1 with ultrafast. This branch also covers selectedType 0, the
            // default when the extra is absent.
            default:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};

                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                        if (audiochecked) {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                        } else {
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v]", "-map", "[v]", "-an", "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                        }
                        break;
                }
                break;
        }
        return cmd;
    }
    /**
     * Turns rotation degrees into transpose filters. flip is consulted only at rotation 0, where 1
     * gives hflip and 2 gives vflip. Rotation 0 with any other flip, or any angle other than the
     * four listed, leaves the filter empty.
     */
    public String[] buildRotateCommand(int rotation, int flip,  String selectedVideoPath) {
        String ffmpegCommand = "";
        String filter = "";
        String[] cmd = new String[0];
        switch (rotation) {
            case 0:
                filter = "";
                if (flip == 1)
                    filter = "hflip";
                else if (flip == 2)
                    filter = "vflip";
                break;
            case 90:
                // transpose=1 turns the frame 90 degrees clockwise.
                filter = "transpose=1";
                break;
            case 180:
                // Two transpose=2 passes are two 90-degree counterclockwise turns, which add up to
                // 180 degrees.
                filter = "transpose=2,transpose=2";
                break;
            case 270:
                // One 90-degree counterclockwise turn equals 270 degrees clockwise.
                filter = "transpose=2";
                break;
        }
        // The video is re-encoded as mpeg4 at 15 fps and 2500k while the audio stream is copied
        // unchanged. The preset follows selectedType.
        switch (selectedType) {
            case 1:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "ultrafast",  selectedVideoPath};
                break;
            case 2:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "superfast",  selectedVideoPath};
                break;
            case 3:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "veryfast",  selectedVideoPath};
                break;
            default:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "ultrafast",  selectedVideoPath};
                break;
        }
        return cmd;
    }
    public String[] buildCompressCommand(int level, String selectedVideoPath) {

        String ffmpegCommand = "";
        String[] cmd = new String[0];
        String videoBitrate = "";
        String audioBitrate = "";
        String scaleW = "";
        // rem is the share of each dimension that is kept: level 40 keeps 60 percent.
        int rem  = 100 - level;
        // Each listed level pairs a video bitrate with an audio bitrate in bits per second, and
        // any other level falls back to 140k and 42000.
        switch (level) {
            case 20:
                videoBitrate = "150k";
                audioBitrate = "48000";
                break;
            case 40:
                videoBitrate = "145k";
                audioBitrate = "46000";
                break;
            case 60:
                videoBitrate = "140k";
                audioBitrate = "44000";
                break;
            case 80:
                videoBitrate = "135k";
                audioBitrate = "42000";
                break;
            default:
                videoBitrate = "140k";
                audioBitrate = "42000";
                break;
        }
        // Landscape: for 1920 by 1080 at level 40, v is 0.6 and w1 and h1 are 1920 and 1080,
        // giving "1152x648". The (int) casts truncate fractions.
        if(mpWidth>mpHeight){
            int w1 = Math.max(mpHeight, mpWidth);
            int h1 = Math.min(mpHeight, mpWidth);
            float v = rem/100f;
            scaleW = (int)(w1*v)+"x"+(int)(h1*v);
        }else {
            int w1 = Math.max(mpHeight, mpWidth);
            int h1 = Math.min(mpHeight, mpWidth);
            float v = rem/100f;
            scaleW = (int)(h1*v)+"x"+(int)(w1*v);
        }
        ffmpegCommand = "-y -i " + inputPath + " -s "+scaleW+" -r 25 " + "-vcodec" + " " + "mpeg4" + " -b:v " + videoBitrate + " -b:a " + audioBitrate + " -ac 2 -ar 22050" + " -preset ultrafast " + selectedVideoPath;


        // -y overwrites an existing output. The video is re-encoded as mpeg4 at 25 fps, and the
        // audio is set to 2 channels at 22050 Hz.
        cmd = new String[]{"-y", "-i", inputPath, "-s", scaleW, "-r", "25", "-vcodec","mpeg4", "-b:v", videoBitrate, "-b:a", audioBitrate , "-ac", "2", "-ar", "22050", "-preset", "ultrafast", selectedVideoPath};
        for (int i = 0; i < cmd.length; i++) {
        }
        return cmd;
    }
    /**
     * The inputPath parameter shadows the field, and the caller passes the field. ffmpeg's crop
     * takes width:height:x:y, so right is the crop width, bottom the height, and left and top the
     * offset of its corner.
     */
    public String[] buildCropCommand(int rotation, String inputPath ,int left, int right,  int top, int bottom, String selectedVideoPath) {
        String ffmpegCommand = "";
        String filter = "";
        String[] cmd = new String[0];
        // With right 640, bottom 360, left 10 and top 20 this gives "crop=640:360:10:20".
        filter = String.format("crop=%d:%d:%d:%d",right,bottom,left,top);
        String rotate = "";
        // The rotation is appended after the crop with a leading comma, so both run in one -vf
        // chain, for example "crop=640:360:10:20,transpose=1". The crop therefore uses unrotated
        // source coordinates.
        switch (rotation) {
            case 0:
             rotate = "";
                break;
            case 90:
           rotate = ",transpose=1";
             break;
            case 180:
            rotate = ",transpose=2,transpose=2";
                break;
            case 270:
                rotate = ",transpose=2";
                break;
        }
        // Each branch overwrites with -y, re-encodes the video as mpeg4 at 15 fps and copies the
        // audio. Only the preset differs.
        switch (selectedType) {
            case 1:
                cmd = new String[]{"-y", "-i", inputPath, "-vf", filter+rotate, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "ultrafast",  selectedVideoPath};
                break;
            case 2:
                cmd = new String[]{"-y", "-i", inputPath, "-vf", filter+rotate, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "superfast",  selectedVideoPath};
                break;
            case 3:
                cmd = new String[]{"-y", "-i", inputPath, "-vf", filter+rotate, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "veryfast",  selectedVideoPath};
                break;
            default:
                cmd = new String[]{"-y", "-i", inputPath, "-vf", filter+rotate, "-r", "15", "-ab", "128k",  "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-preset", "ultrafast",  selectedVideoPath};
                break;
        }
        return cmd;
    }
    /**
     * Re-encodes to H.264 video and AAC audio at 15 fps and 2500k. +faststart moves the index to
     * the front of the file, -shortest stops at the shortest stream, and -y overwrites.
     */
    public String[] buildConvertCommand(String selectedVideoPath) {
        String ffmpegCommand = "";
        String[] cmd = new String[0];

        // Branches differ only in the preset chosen by selectedType.
        switch (selectedType) {
            case 1:
                ffmpegCommand = "-y -i " + inputPath + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
              String correctCommandf = "-y -i " + inputPath + " -r 20 -b:v 2000k "  + "-c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                cmd = new String[]{"-y", "-i", inputPath, "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                break;
            case 2:
                ffmpegCommand = "-y -i " + inputPath + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                String q2 = "-y -i " + inputPath + " -r 20 -b:v 2000k "  + "-c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                cmd = new String[]{"-y", "-i", inputPath, "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "superfast", selectedVideoPath};
                break;
            case 3:
                ffmpegCommand = "-y -i " + inputPath + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                String n1 = "-y -i " + inputPath + " -r 20 -b:v 2000k "  + "-c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                cmd = new String[]{"-y", "-i", inputPath, "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "veryfast", selectedVideoPath};
                break;
            default:
                ffmpegCommand = "-y -i " + inputPath + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                String correctCommand1 = "-y -i " + inputPath + " -r 20 -b:v 2000k "  + "-c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                cmd = new String[]{"-y", "-i", inputPath, "-r", "15", "-b:v", "2500k", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", selectedVideoPath};
                break;
        }
        return cmd;
    }
    /**
     * filterIndex comes from the "pos" extra. Each listed index from 1 to 39 maps to one ffmpeg
     * filter string: a named curves preset, colorlevels, vignette or a colorchannelmixer matrix.
     * Any other index, including 0, leaves filter as a single space, which is still passed to -vf.
     */
    public String[] buildFilterCommand(String selectedVideoPath, int filterIndex) {
        String ffmpegCommand = "";
        String filter = " ";
        String[] cmd = new String[0];
        switch (filterIndex) {
            case 4:
                filter = "curves=lighter";
                break;
            case 6:
                filter = "curves=darker";
                break;
            case 3:
                filter = "colorchannelmixer=.33:.59:.11:0:.33:.59:.11:0:.33:.59:.11";
                break;
            case 1:
                filter = "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
                break;
            case 5:
                filter = "curves=cross_process";
                break;
            case 2:
                filter = "curves=negative";
                break;
            case 7:
                filter = "curves=increase_contrast";
                break;
            case 8:
                filter = "curves=linear_contrast";
                break;
            case 9:
                filter = "curves=medium_contrast";
                break;
            case 10:
                filter = "curves=strong_contrast";
                break;
            case 11:
                filter = "curves=vintage";
                break;
            case 12:
                filter = "colorlevels=romin=0.5:gomin=0.5:bomin=0.5";
                break;
            case 13:
                filter = "vignette=PI/4";
                break;
            case 14:
                filter = "colorchannelmixer=1:0:0:0:0:0:0:0:0:0:0:1";
                break;
            case 15:
                filter = "colorchannelmixer=0:0:0:0:0:1:0:0:0:0:0:0";
                break;
            case 16:
                filter = "colorchannelmixer=0:0:0:0:0:0:0:0:0:0:1";
                break;
            case 17:
                filter = "colorchannelmixer=0.93:0:0:0:0:0.51:0:0:0:0:0.93";
                break;
            case 18:
                filter = "colorchannelmixer=1:0:0:0:0:0:0:0:0:0:1";
                break;
            case 19:
                filter = "colorchannelmixer=0.6:0:0:0:0:0.2:0:0:0:0:0.8";
                break;
            case 20:
                filter = "colorchannelmixer=0.29:0:0:0:0:0:0:0:0:0:0.51";
                break;
            case 21:
                filter = "colorchannelmixer=1:0:0:0:0:0.85:0:0:0:0:0.73";
                break;
            case 22:
                filter = "colorchannelmixer=0.25:0:0:0:0:0.88:0:0:0:0:0.82";
                break;
            case 23:
                filter = "colorchannelmixer=0.37:0:0:0:0:0.62:0:0:0:0:0.63";
                break;
            case 24:
                filter = "colorchannelmixer=0:0:0:0:0:0.5:0:0:0:0:0.5";
                break;
            case 25:
                filter = "colorchannelmixer=0:0:0:0:0:1:0:0:0:0:1";
                break;
            case 26:
                filter = "colorchannelmixer=0.39:0:0:0:0:0.58:0:0:0:0:0.93";
                break;
            case 27:
                filter = "colorchannelmixer=0.85:0:0:0:0:0.44:0:0:0:0:0.84";
                break;
            case 28:
                filter = "colorchannelmixer=0:0:0:0:0:0.5:0:0:0:0:1";
                break;
            case 29:
                filter = "colorchannelmixer=0.75:0:0:0:0:1:0:0:0:0:0";
                break;
            case 30:
                filter = "colorchannelmixer=0:0:0:0:0:1:0:0:0:0:0.5";
                break;
            case 31:
                filter = "colorchannelmixer=0.98:0:0:0:0:0.5:0:0:0:0:0.45";
                break;
            case 32:
                filter = "colorchannelmixer=0.13:0:0:0:0:0.55:0:0:0:0:0.13";
                break;
            case 33:
                filter = "colorchannelmixer=1:0:0:0:0:0.5:0:0:0:0:0.31";
                break;
            case 34:
                filter = "colorchannelmixer=1:0:0:0:0:0.87:0:0:0:0:0.68";
                break;
            case 35:
                filter = "colorchannelmixer=0.85:0:0:0:0:0.65:0:0:0:0:0.13";
                break;
            case 36:
                filter = "colorchannelmixer=0.78:0:0:0:0:0.08:0:0:0:0:0.13";
                break;
            case 37:
                filter = "colorchannelmixer=1:0:0:0:0:0.75:0:0:0:0:0";
                break;
            case 38:
                filter = "colorchannelmixer=1:0:0:0:0:0:0:0:0:0:0.5";
                break;
            case 39:
                filter = "colorchannelmixer=0.94:0:0:0:0:0.97:0:0:0:0:1";
                break;

        }
        // The output is H.264 at 10 fps and 2500k in yuv420p. No audio option is set, and -y
        // overwrites. Only the preset differs between branches.
        switch (selectedType) {
            case 1:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast -pix_fmt yuv420p -y " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath};
                break;
            case 2:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast -pix_fmt yuv420p -y " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "superfast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath};
                break;
            case 3:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast -pix_fmt yuv420p -y " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath};
                break;
            default:
                ffmpegCommand = "-i " + inputPath + " -vf " + filter + " -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast -pix_fmt yuv420p -y " + selectedVideoPath;
                cmd = new String[]{"-i", inputPath, "-vf", filter, "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath};
                break;
        }
        return cmd;
    }
    /**
     * Reads the source's stored height, width and duration with MediaMetadataRetriever, then
     * scales the image to the frame size and overlays it at position 1,1. Integer.parseInt throws
     * if a metadata value is missing, so this builder fails inside onStartCommand for unreadable
     * sources.
     */
    public String[] buildOverlayCommand(String selectedVideoPath, String imagePath) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inputPath);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // METADATA_KEY_DURATION is in milliseconds, so a 12-second clip gives 12000.
        int time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeFile(imagePath);
        String ffmpegCommand = "";
        String[] cmd = new String[0];
        String w1;
        String h1;
        // The mp values decide orientation, and the stored metadata only gives the two sizes. With
        // metadata 1920 and 1080 and a portrait mp size, the image is scaled to 1080:1920.
        // Otherwise it is scaled to 1920:1080.
        if(mpWidth<mpHeight){
            w1 = String.valueOf(Math.max(Integer.parseInt(height), Integer.parseInt(width)));
            h1 = String.valueOf(Math.min(Integer.parseInt(height), Integer.parseInt(width)));
            switch (selectedType) {
                case 1:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + h1 + ":" + w1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                    // The enable window compares t, in seconds, with the millisecond duration. For
                    // a 12000 bound, 0 to 12000 seconds covers the whole clip, so the image shows
                    // throughout.
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", selectedVideoPath};
                    break;
                case 2:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + h1 + ":" + w1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "superfast", selectedVideoPath};
                    break;
                case 3:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + h1 + ":" + w1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "veryfast", selectedVideoPath};
                    break;
                default:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + h1 + ":" + w1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", selectedVideoPath};
                    break;
            }
        }else {
            w1 = String.valueOf(Math.max(Integer.parseInt(height), Integer.parseInt(width)));
            h1 = String.valueOf(Math.min(Integer.parseInt(height), Integer.parseInt(width)));
            switch (selectedType) {
                case 1:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + w1 + ":" + h1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", selectedVideoPath};
                    break;
                case 2:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + w1 + ":" + h1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "superfast", selectedVideoPath};
                    break;
                case 3:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + w1 + ":" + h1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "veryfast", selectedVideoPath};
                    break;
                default:
                    ffmpegCommand = "-i " + inputPath + " -i " + imagePath + " -filter_complex [1]scale=" + w1 + ":" + h1 + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')' -r 10 -b:v 2500k -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                    cmd = new String[]{"-i", inputPath, "-i", imagePath, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')'" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", selectedVideoPath};
                    break;
            }
        }
        return cmd;
    }
    /**
     * Same layout as buildOverlayCommand, with a GIF as the second input. -ignore_loop 0 makes the
     * GIF demuxer follow the file's loop setting, so a looping GIF keeps supplying frames, and
     * shortest=1 ends the overlay when the shorter input ends. The selectedType, mpWidth and
     * mpHeight parameters shadow the fields.
     */
    public String[] buildFallingCommand(String gif_path, String out, String sourcepath, int selectedType, int mpWidth, int mpHeight) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcepath);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        int time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] commandArray;
        String w1;
        String h1;
        // Portrait mp size: the GIF is scaled short side first, as in the overlay builder, for
        // example 1080:1920.
        if(mpWidth<mpHeight){
            w1 = String.valueOf(Math.max(Integer.parseInt(height), Integer.parseInt(width)));
            h1 = String.valueOf(Math.min(Integer.parseInt(height), Integer.parseInt(width)));
            switch (selectedType) {
                case 1:
                    // Output is H.264 at 10 fps and 2500k. The enable bound is again the
                    // millisecond duration, so it spans the whole clip.
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" ,"-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", out};
                    break;
                case 2:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "superfast", out};
                    break;
                case 3:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "veryfast", out};
                    break;
                default:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + h1 + ":" + w1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", out};
                    break;
            }
        }else {
            w1 = String.valueOf(Math.max(Integer.parseInt(height), Integer.parseInt(width)));
            h1 = String.valueOf(Math.min(Integer.parseInt(height), Integer.parseInt(width)));
            switch (selectedType) {
                case 1:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", out};
                    break;
                case 2:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "superfast", out};
                    break;
                case 3:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "veryfast", out};
                    break;
                default:
                    commandArray = new String[]{"-i", sourcepath, "-ignore_loop", "0", "-i", gif_path, "-filter_complex", "[1]scale=" + w1 + ":" + h1  + "[b];[0][b]overlay=01:01:enable='between(t,0,\'"+time+"\')':shortest=1" , "-r", "10", "-b:v", "2500k", "-c:v", "libx264", "-preset", "ultrafast", out};
                    break;
            }
        }
        return commandArray;
    }
    /**
     * The parameters shadow the fields of the same names, so the chain can reverse reversePath or
     * boom1Path into any target. The reverse filter buffers the whole clip before it writes
     * frames.
     */
    public String[] buildReverseCommand(String inputPath, String outputPath, boolean audiochecked) {
        String ffmpegCommand = "";
        // When audiochecked is true, -af areverse plays the audio backwards too. Otherwise the
        // audio is re-encoded forwards.
        if(audiochecked){
            switch (selectedType) {
                case 1:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -af areverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + outputPath;
                    break;
                case 2:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -af areverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + outputPath;
                    break;
                case 3:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -af areverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + outputPath;
                    break;
                default:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -af areverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + outputPath;
                    break;
            }
        }else {
            switch (selectedType) {
                case 1:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + outputPath;
                    break;
                case 2:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + outputPath;
                    break;
                case 3:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + outputPath;
                    break;
                default:
                    ffmpegCommand = "-i " + inputPath + " -vf reverse -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + outputPath;
                    break;
            }
        }
        // The command is split on single spaces, so inputPath and outputPath must not contain
        // spaces. Otherwise they become several arguments.
        String[] commandArray = ffmpegCommand.split(" ");
        return commandArray;

    }
    /**
     * Mirror of buildSlowCommand: factor 2 uses setpts=0.5*PTS with atempo=2.0, and factor 4 uses
     * setpts=0.25*PTS with two atempo=2.0 stages, which multiply to 4. Any other truncated factor
     * leaves the array empty.
     */
    public String[] buildSpeedCommand(float speedFactor, boolean audiochecked, String selectedVideoPath) {
        String ffmpegCommand = "";
        String[] cmd = new String[0];
        switch (selectedType) {
            case 1:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -r 15 -b:v 2500k -strict experimental -preset ultrafast " + selectedVideoPath;
                        // With audio kept, both [v] and [a] are mapped. Without it, -an drops the
                        // track and only [v] is mapped.
                        if(audiochecked){

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};

                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};
                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};
                        }
                        break;
                }
                break;
            // Same commands as case 1, with -preset superfast.
            case 2:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","superfast", selectedVideoPath};

                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","superfast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","superfast", selectedVideoPath};
                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","superfast", selectedVideoPath};
                        }
                        break;
                }
                break;
            // Same commands as case 1, with -preset veryfast.
            case 3:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","veryfast", selectedVideoPath};

                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","veryfast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","veryfast", selectedVideoPath};
                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","veryfast", selectedVideoPath};
                        }
                        break;
                }
                break;
            // Same as case 1 with ultrafast, including selectedType 0.
            default:
                switch ((int) speedFactor) {
                    case 2:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -r 15 -b:v 2500k -strict experimental -preset ultrafast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};

                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};
                        }
                        break;
                    case 4:
                        ffmpegCommand = "-i " + inputPath + " -filter_complex [0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a] -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + selectedVideoPath;
                        if(audiochecked){
                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map","[v]","-map","[a]",  "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};
                        }else {

                            cmd = new String[]{"-i", inputPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v]","-map","[v]",  "-an", "-r", "15", "-b:v", "2500k","-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset","ultrafast", selectedVideoPath};
                        }
                        break;
                }
                break;
        }
        return cmd;
    }
    /**
     * Builds the argument list from separatedPaths, which must be non-null. Every input must also
     * carry an audio stream, because the filter refers to [i:a] for each one. Only the list built
     * in commandArray is returned.
     */
    public String[] buildJoinCommand(String outputPath) {

        ArrayList<String> commandArray = new ArrayList<>();
        // One "-i path" pair per clip, in list order, which fixes the indexes used below.
        for (int i = 0; i < separatedPaths.size(); i++) {
            commandArray.add("-i");
            commandArray.add(separatedPaths.get(i));
        }
        String fInput = "";
        String subFilter = "";
        String filter = "";
        String ffmpegCommand;
        String[] cmd;

        for (int i = 0; i < separatedPaths.size(); i++) {
            // Each clip is scaled to fit 640 by 480 with its aspect kept, set to square pixels and
            // padded centred, so concat receives equal frame sizes.
            subFilter = subFilter + "[" + i + ":v]scale=640:480:force_original_aspect_ratio=decrease,setsar=1,pad=640:480:(ow-iw)/2:(oh-ih)/2[v" + i + "];";
        }
        for (int i = 0; i < separatedPaths.size(); i++) {
            // concat wants each segment's video and audio adjacent. For two clips this gives
            // "[v0][0:a][v1][1:a]".
            fInput = fInput + "[v" + i + "][" + i + ":a]";
        }

        // For two clips this gives "concat=n=2:v=1:a=1[v][a]", one video and one audio output,
        // both mapped below.
        filter = "concat=n=" + separatedPaths.size() + ":v=1:a=1[v][a]";
        commandArray.add("-filter_complex");
        commandArray.add(subFilter+fInput+filter);
        commandArray.add("-map");
        commandArray.add("[v]");
        commandArray.add("-map");
        commandArray.add("[a]");

        // Output audio is 48000 bps, stereo, at 22050 Hz, and the video is mpeg4 at 640x480, 15
        // fps and 2097k.
        commandArray.add("-ab");
        commandArray.add("48000");
        commandArray.add("-ac");
        commandArray.add("2");
        commandArray.add("-ar");
        commandArray.add("22050");
        commandArray.add("-s");
        commandArray.add("640x480");
        commandArray.add("-r");
        commandArray.add("15");
        commandArray.add("-b");
        commandArray.add("2097k");
        commandArray.add("-vcodec");
        commandArray.add("mpeg4");
        commandArray.add("-preset");
        // "-preset" was already appended above, and each branch appends its value right after it,
        // so the pair stays adjacent. 1 gives ultrafast, 2 superfast, 3 veryfast and anything else
        // ultrafast.
        switch (selectedType) {
            case 1:
                ffmpegCommand = "-filter_complex " + subFilter+fInput+filter + " -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + outputPath;
                cmd = new String[]{"", "-filter_complex", subFilter, fInput, filter, "-map", "[v]","-map", "[a]", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", outputPath};
                commandArray.add("ultrafast");
                break;
            case 2:
                cmd = new String[]{"", "-filter_complex", subFilter, filter, "-map", "[v]","-map", "[a]", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", outputPath};
                ffmpegCommand = "-filter_complex " + subFilter+fInput+filter + " -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset superfast " + outputPath;
                commandArray.add("superfast");
                break;
            case 3:
                cmd = new String[]{"", "-filter_complex", subFilter, filter, "-map", "[v]","-map", "[a]", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", outputPath};
                ffmpegCommand = "-filter_complex " + subFilter+fInput+filter  + " -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset veryfast " + outputPath;
                commandArray.add("veryfast");
                break;
            default:
                cmd = new String[]{"", "-filter_complex", subFilter, filter, "-map", "[v]","-map", "[a]", "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", outputPath};
                ffmpegCommand = "-filter_complex " + subFilter+fInput+filter + " -map [v] -map [a] -c:v libx264 -c:a aac -movflags +faststart -shortest -preset ultrafast " + outputPath;
                commandArray.add("ultrafast");
                break;

        }

        // The output path goes last, after all output options.
        commandArray.add(outputPath);
        return commandArray.toArray(new String[commandArray.size()]);
    }
    /**
     * type selects the mode by equals, so a null type throws. An unknown type returns an empty
     * array.
     */
    public String[] buildAudioCommand(String audio, String type, String selectedVideoPath) {
        String[] cmd = new String[0];
        // Replaces the sound: "0:0" takes the first stream of the video file and "1:0" the first
        // stream of the audio file, and the video stream is copied without re-encoding. -c:v and
        // -vcodec are the same option.
        if (type.equals("changeaudio")) {
            switch (selectedType) {
                case 1:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-map", "0:0", "-map", "1:0", "-c:v", "copy", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath };
                    break;
                case 2:
                     cmd = new String[]{"-i", inputPath, "-i", audio, "-map", "0:0", "-map", "1:0", "-vcodec", "copy", "-preset", "superfast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath };
                    break;
                case 3:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-map", "0:0", "-map", "1:0", "-vcodec", "copy", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath };
                    break;
                default:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-map", "0:0", "-map", "1:0", "-vcodec", "copy", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-y", selectedVideoPath };
                    break;
            }
        }
        else if (type.equals("mixaudio")) {
            // Mixes both audio tracks with amix, which stops at the shorter one, while the video
            // stream is copied.
            switch (selectedType) {
                case 1:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-filter_complex", "[0:a][1:a]amix=duration=shortest[a]", "-map","0:v",  "-map", "[a]", "-r", "20", "-b:v", "2000k","-c:v", "copy", "-preset", "ultrafast",  selectedVideoPath };
                    break;
                case 2:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-filter_complex", "[0:a][1:a]amix=duration=shortest[a]", "-map","0:v",  "-map", "[a]", "-r", "20", "-b:v", "2000k","-c:v", "copy", "-preset", "superfast",  selectedVideoPath };
                    break;
                case 3:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-filter_complex", "[0:a][1:a]amix=duration=shortest[a]", "-map","0:v",  "-map", "[a]", "-r", "20", "-b:v", "2000k","-c:v", "copy", "-preset", "veryfast",  selectedVideoPath };
                    break;
                default:
                    cmd = new String[]{"-i", inputPath, "-i", audio, "-filter_complex", "[0:a][1:a]amix=duration=shortest[a]", "-map", "0:v", "-map", "[a]", "-r", "20", "-b:v", "2000k", "-c:v", "copy", "-preset", "ultrafast", selectedVideoPath };
                    break;
            }
        }
        else if (type.equals("muteaudio")) {
            // Copies every stream as is and drops audio with -an. All branches are the same.
            switch (selectedType) {
                case 1:
                    cmd = new String[]{"-i", inputPath, "-c", "copy","-an", selectedVideoPath };
                    break;
                case 2:
                    cmd = new String[]{"-i", inputPath, "-c", "copy","-an", selectedVideoPath };
                    break;
                case 3:
                    cmd = new String[]{"-i", inputPath, "-c", "copy","-an", selectedVideoPath };
                    break;
                default:
                    cmd = new String[]{"-i", inputPath, "-c", "copy","-an", selectedVideoPath };
                    break;
            }
        }
        return cmd;
    }
    /**
     * Writes one JPEG per second of the chosen range into outputDir, which has to be set first.
     * Because -t follows -i, endTime works as a duration: start "00:00:05" with endTime "3" writes
     * frames for seconds 5 to 8.
     */
    public String[] buildFramesCommand(String startTime, String endTime, String outputPath) {

        String ffcmdWithEncoding = "-ss " + startTime + " -i " + inputPath + " -t " + endTime + " -pix_fmt rgb24 " + outputPath ;
        // %04d is replaced by ffmpeg with a four-digit counter, giving extract_picture0001.jpg,
        // extract_picture0002.jpg and so on.
        String mFile = "extract_picture"+ "%04d"+ ".jpg";
        pictureFile = new File(outputDir,mFile);
        String ffcmd = "-ss " + startTime + " -i " + inputPath + " -t " + endTime + " -vf fps=1 " + pictureFile.getAbsolutePath();
        return new String[]{"-ss", startTime, "-i", inputPath, "-t", endTime, "-vf", "fps=1",  pictureFile.getAbsolutePath()};
    }
    public String[] buildExtractAudioCommand(String start, String end, String outputPath) {
        String ffcmdWithEncoding = "-i "+ inputPath + " -vn " +outputPath;
        String ffcmd = "-ss " + start + " -i " + inputPath + " -t " + end + " -vn " + outputPath;
        // -vn drops the video, and libmp3lame encodes the audio as MP3. end follows -i and acts as
        // a duration from start. A source without audio makes the command fail, and the eaudio
        // toast reports that.
        return new String[]{"-ss", start, "-i", inputPath, "-t", end, "-vn", "-acodec", "libmp3lame", outputPath};
    }
    /**
     * Stream-copies a range without re-encoding, so the cut lands on nearby keyframes. Because -ss
     * is an input option, output timestamps start at 0 and -to behaves as a duration: start
     * 00:00:10 with end 00:00:05 keeps seconds 10 to 15.
     */
    public String[] buildTrimCommand( String start, String end, String selectedVideoPath) {

        return new String[]{"-ss", start, "-i", inputPath, "-to", end,  "-c", "copy",  selectedVideoPath};
    }
}

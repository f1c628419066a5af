package com.ixdelix.videomaker2.helper;

import android.content.Context;
import android.os.Environment;

import com.ixdelix.videomaker2.AppUtils;

import java.io.File;

/**
 * Working folders under the app folder on external storage, and where the ffmpeg binary lives.
 */
public class AppFolders {
    private static final File appDir = new File(Environment.getExternalStorageDirectory(), AppUtils.folderName);
    /**
     * Holds the concat list (audio.txt) for looping a song.
     */
    public static final File tempDir = new File(appDir, ".temp");
    /**
     * Holds the looped song (audio.mp3).
     */
    public static final File audioDir = new File(appDir, "audio");

    static {
        tempDir.mkdirs();
        audioDir.mkdirs();
    }

    /**
     * The binary sits in the app's private files folder, where FfmpegExecutor.load installs it.
     */
    public static String getFfmpegPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}

package com.ixdelix.videomaker2.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegCommandException;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegLoadException;
import com.ixdelix.videomaker2.helper.AppFolders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary found at AppFolders.getFfmpegPath, one process per command. Each
 * command's output is read on its own thread and handed to the callback on the main thread, so a
 * callback may touch views or start the next command.
 */
public class FfmpegExecutor {
    private static FfmpegExecutor instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FfmpegExecutor(Context context) {
        this.context = context;
    }

    /**
     * One executor per application.
     */
    public static synchronized FfmpegExecutor getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FfmpegExecutor(application);
        }
        return instance;
    }

    /**
     * Makes the binary ready: one already installed is kept, otherwise the copy a build ships as
     * the asset "ffmpeg" is installed. Runs on the caller's thread.
     */
    public void load(MediaLoadListener listener) throws FfmpegLoadException {
        File binary = new File(AppFolders.getFfmpegPath(context));
        listener.onStart();
        if (!binary.canExecute()) {
            try {
                install(binary);
            } catch (IOException e) {
                listener.onFailure();
                listener.onFinish();
                throw new FfmpegLoadException("ffmpeg is not installed and the app ships none: " + e.getMessage());
            }
        }
        listener.onSuccess();
        listener.onFinish();
    }

    private void install(File binary) throws IOException {
        try (InputStream in = context.getAssets().open("ffmpeg");
             OutputStream out = new FileOutputStream(binary)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        if (!binary.setExecutable(true)) {
            throw new IOException("cannot make " + binary + " executable");
        }
    }

    /**
     * Starts ffmpeg with the given arguments and returns at once. Its input is closed, so a
     * question such as whether to overwrite a file is answered no.
     */
    public void execute(String[] command, final FfmpegCallback callback) throws FfmpegCommandException {
        File binary = new File(AppFolders.getFfmpegPath(context));
        if (!binary.canExecute()) {
            throw new FfmpegCommandException("ffmpeg is not loaded: " + binary);
        }
        List<String> arguments = new ArrayList<>();
        arguments.add(binary.getAbsolutePath());
        arguments.addAll(Arrays.asList(command));
        final Process process;
        try {
            process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            process.getOutputStream().close();
        } catch (IOException e) {
            throw new FfmpegCommandException(e.getMessage());
        }
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    // ffmpeg ends its progress lines with '\r', which readLine also splits on.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                final boolean succeeded = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            callback.onSuccess(output.toString());
                        } else {
                            callback.onFailure(output.toString());
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }
}

/*
 * Deletes the installed ffmpeg executable, checks that execute refuses to run without it, then
 * calls load and runs "-version" through a callback that records its outcome. The test passes only
 * if a success report whose first line starts with "ffmpeg version" arrives before the finish
 * report.
 */
package com.ixdelix.videomaker2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixdelix.videomaker2.ffmpeg.FfmpegCallback;
import com.ixdelix.videomaker2.ffmpeg.FfmpegExecutor;
import com.ixdelix.videomaker2.ffmpeg.FfmpegLoadCallback;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegCommandException;
import com.ixdelix.videomaker2.helper.AppFolders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FfmpegExecutorTest {

    /** The app's start installed the shipped binary; once removed, commands are refused until load puts it back. */
    @Test
    public void loadInstallsTheShippedBinary() throws Exception {
        // The binary's location comes from AppFolders for the application context. The executor is
        // asked for the same application below.
        File binary = new File(AppFolders.getFfmpegPath(RuntimeEnvironment.getApplication()));
        assertTrue(binary.canExecute());
        assertTrue(binary.delete());
        FfmpegExecutor executor = FfmpegExecutor.getInstance(RuntimeEnvironment.getApplication());
        try {
            // The callback can be null here because the exception is expected before anything
            // runs.
            executor.execute(new String[]{"-version"}, null);
            fail("ran without a binary");
        } catch (FfmpegCommandException expected) {
            // nothing was started
        }
        executor.load(new FfmpegLoadCallback());
        StringBuilder calls = new StringBuilder();
        executor.execute(new String[]{"-version"}, new FfmpegCallback() {
            public void onStart() {
            }

            public void onProgress(String message) {
            }

            // Only the first line of the output is kept; the -version output begins with the
            // version line.
            public void onSuccess(String message) {
                calls.append("success ").append(message.split("\n")[0]);
            }

            public void onFailure(String message) {
                calls.append("failure ").append(message);
            }

            // The leading space lets the wait below match " finish" whether success or failure
            // came first.
            public void onFinish() {
                calls.append(" finish");
            }
        });
        // The callbacks arrive later, so the looper is idled until the finish report is in.
        TestSupport.idleUntil(() -> calls.toString().endsWith(" finish"));
        // On failure the recorded calls are shown as the assertion message.
        assertTrue(calls.toString(), calls.toString().startsWith("success ffmpeg version"));
    }
}

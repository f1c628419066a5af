package com.ixdelix.videomaker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixdelix.videomaker2.ffmpeg.FfmpegExecutor;
import com.ixdelix.videomaker2.ffmpeg.FfmpegLoadCallback;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegCommandException;
import com.ixdelix.videomaker2.ffmpeg.exceptions.FfmpegLoadException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FfmpegExecutorTest {

    /** With no binary installed and none shipped, load fails and no command is taken. */
    @Test
    public void withoutABinaryLoadFailsAndCommandsAreRefused() {
        FfmpegExecutor executor = FfmpegExecutor.getInstance(RuntimeEnvironment.getApplication());
        StringBuilder calls = new StringBuilder();
        try {
            executor.load(new FfmpegLoadCallback() {
                @Override
                public void onStart() {
                    calls.append("start ");
                }

                @Override
                public void onFailure() {
                    calls.append("failure ");
                }

                @Override
                public void onFinish() {
                    calls.append("finish");
                }
            });
            fail("loaded without a binary");
        } catch (FfmpegLoadException expected) {
            assertEquals("start failure finish", calls.toString());
        }
        try {
            executor.execute(new String[]{"-version"}, null);
            fail("ran without a binary");
        } catch (FfmpegCommandException expected) {
            // nothing was started
        }
    }
}

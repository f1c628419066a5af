package com.ixdelix.videomaker2.audio_changer.soundfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the MPEG audio Layer III frames of an MP3 file, so that a range of whole frames can be
 * written to a new file without decoding. A leading ID3v2 tag and the Xing/Info/VBRI header
 * frame, which describes the whole file rather than holding sound, are left out.
 */
public class AudioTrimmer {

    /**
     * Told the fraction of the file read so far; returning false stops the reading.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    // Layer III bit rates in kbit/s by index, for MPEG-1 and for MPEG-2/2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private final byte[] data;
    private final ArrayList<Integer> frameOffsets = new ArrayList<>();
    private final ArrayList<Integer> frameLengths = new ArrayList<>();
    private int sampleRate;
    private int samplesPerFrame;

    private AudioTrimmer(File inputFile) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(inputFile, "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        }
    }

    /**
     * @throws IOException when the file can't be read or holds no MPEG audio Layer III frame
     */
    public static AudioTrimmer create(String path, ProgressListener listener) throws IOException {
        AudioTrimmer trimmer = new AudioTrimmer(new File(path));
        trimmer.readFrames(listener);
        if (trimmer.frameOffsets.isEmpty()) {
            throw new IOException("No MPEG audio frames in " + path);
        }
        return trimmer;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    private void readFrames(ProgressListener listener) {
        int position = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is four 7-bit bytes after the 10-byte header; a footer adds 10 more.
            int size = (data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F);
            position = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int reportedAt = 0;
        while (position + 4 <= data.length) {
            int length = frameLength(position);
            // A frame counts only where the next one follows it, so stray sync bits are passed.
            if (length <= 0 || position + length > data.length
                    || position + length + 4 <= data.length && frameLength(position + length) <= 0) {
                position++;
                continue;
            }
            if (!isInfoFrame(position, length)) {
                frameOffsets.add(position);
                frameLengths.add(length);
            }
            position += length;
            if (position - reportedAt >= 64 * 1024) {
                reportedAt = position;
                if (!listener.reportProgress((double) position / data.length)) {
                    return;
                }
            }
        }
        listener.reportProgress(1.0);
    }

    /**
     * The length of the Layer III frame whose header starts at the position, or 0 where there is
     * none. The first frame found sets the sample rate and samples per frame.
     */
    private int frameLength(int position) {
        int b1 = data[position + 1] & 0xFF;
        int b2 = data[position + 2] & 0xFF;
        if ((data[position] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (b1 >> 3) & 3; // 0: MPEG-2.5, 2: MPEG-2, 3: MPEG-1
        int layer = (b1 >> 1) & 3; // 1: Layer III
        int bitrateIndex = (b2 >> 4) & 0xF;
        int rateIndex = (b2 >> 2) & 3;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int rate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (b2 >> 1) & 1;
        if (frameOffsets.isEmpty()) {
            sampleRate = rate;
            samplesPerFrame = mpeg1 ? 1152 : 576;
        }
        return (mpeg1 ? 144 : 72) * bitrate / rate + padding;
    }

    private boolean isInfoFrame(int position, int length) {
        String head = new String(data, position + 4, Math.min(length - 4, 40), StandardCharsets.ISO_8859_1);
        return head.contains("Xing") || head.contains("Info") || head.contains("VBRI");
    }

    /**
     * Writes frames startFrame to startFrame + numFrames - 1, as far as the file has them.
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int first = Math.max(0, startFrame);
        int end = Math.min(frameOffsets.size(), startFrame + numFrames);
        try (OutputStream out = new FileOutputStream(outputFile)) {
            for (int i = first; i < end; i++) {
                out.write(data, frameOffsets.get(i), frameLengths.get(i));
            }
        }
    }
}

package soundfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * An MP3 file read frame by frame without decoding: each MPEG audio frame header gives the frame's
 * place and length, and the Layer III side information gives one gain (the largest global_gain of
 * its granules) per frame for the waveform. A segment is written by copying whole frames.
 */
public class SoundFile {

    /** Told how far reading has come (0..1); answering false stops reading. */
    public interface ProgressListener {
        boolean onProgress(double fractionComplete);
    }

    // Layer III bit rates in kbit/s by bit rate index: MPEG 1, then MPEG 2 and 2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    // Sample rates by sample rate index: MPEG 1, MPEG 2, MPEG 2.5.
    private static final int[][] SAMPLE_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    private String path;
    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameOffsets;
    private int[] frameLengths;
    private int[] frameGains;

    /**
     * Reads the MP3 file at path. Returns null for a file that is not an MP3 (other extension, or no
     * run of valid frames). When the listener answers false, the frames read so far are kept.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        if (!path.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
            return null;
        }
        byte[] data;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            data = new byte[(int) in.length()];
            in.readFully(data);
        }
        SoundFile soundFile = new SoundFile();
        soundFile.path = path;
        soundFile.read(data, listener);
        return soundFile.numFrames == 0 ? null : soundFile;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    private void read(byte[] data, ProgressListener listener) {
        int capacity = 1024;
        frameOffsets = new int[capacity];
        frameLengths = new int[capacity];
        frameGains = new int[capacity];
        int pos = 0;
        // An ID3v2 tag ("ID3", version, flags, syncsafe size) comes before the first frame.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        boolean synced = false;
        while (pos + 4 <= data.length) {
            int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int length = frameLength(header);
            // After a gap, a frame counts only when another frame (or the file's end) follows it.
            if (length > 0 && !synced && pos + length != data.length) {
                int next = pos + length;
                if (next + 4 > data.length || frameLength((data[next] & 0xff) << 24 | (data[next + 1] & 0xff) << 16
                        | (data[next + 2] & 0xff) << 8 | (data[next + 3] & 0xff)) <= 0) {
                    length = 0;
                }
            }
            if (length <= 0 || pos + length > data.length) {
                synced = false;
                pos++;
                continue;
            }
            synced = true;
            int version = header >>> 19 & 3;
            boolean mpeg1 = version == 3;
            boolean mono = (header >>> 6 & 3) == 3;
            int sideStart = pos + 4 + ((header >>> 16 & 1) == 0 ? 2 : 0);
            int sideLength = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
            if (numFrames == 0 && sideStart + sideLength + 4 <= data.length) {
                String tag = new String(data, sideStart + sideLength, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                // A Xing/Info frame holds the file's frame count, not sound: copying it would lie
                // about a segment's length.
                if (tag.equals("Xing") || tag.equals("Info")) {
                    pos += length;
                    continue;
                }
            }
            if (numFrames == 0) {
                sampleRate = SAMPLE_RATES[version == 3 ? 0 : version == 2 ? 1 : 2][header >>> 10 & 3];
                samplesPerFrame = mpeg1 ? 1152 : 576;
            }
            if (numFrames == capacity) {
                capacity *= 2;
                frameOffsets = Arrays.copyOf(frameOffsets, capacity);
                frameLengths = Arrays.copyOf(frameLengths, capacity);
                frameGains = Arrays.copyOf(frameGains, capacity);
            }
            frameOffsets[numFrames] = pos;
            frameLengths[numFrames] = length;
            frameGains[numFrames] = globalGain(data, sideStart, mpeg1, mono ? 1 : 2);
            numFrames++;
            pos += length;
            if (listener != null && !listener.onProgress((double) pos / data.length)) {
                break;
            }
        }
    }

    /** The byte length of the Layer III frame that header starts, or 0 when it is not one. */
    private static int frameLength(int header) {
        int version = header >>> 19 & 3;
        int bitrateIndex = header >>> 12 & 15;
        int rateIndex = header >>> 10 & 3;
        if ((header & 0xffe00000) != 0xffe00000 || version == 1 || (header >>> 17 & 3) != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int rate = SAMPLE_RATES[mpeg1 ? 0 : version == 2 ? 1 : 2][rateIndex];
        return (mpeg1 ? 144 : 72) * bitrate / rate + (header >>> 9 & 1);
    }

    /**
     * The largest global_gain of the frame's granules and channels that hold sound (part2_3_length
     * above 0; a joint stereo side channel is often empty), read from the side information: MPEG 1
     * has two granules of 59 bits each per channel, MPEG 2/2.5 one granule of 63 bits.
     */
    private static int globalGain(byte[] data, int start, boolean mpeg1, int channels) {
        int bit = mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + (channels == 1 ? 1 : 2);
        int granules = mpeg1 ? 2 : 1;
        int granuleBits = mpeg1 ? 59 : 63;
        int gain = 0;
        for (int i = 0; i < granules * channels; i++) {
            int at = bit + i * granuleBits;
            if (bits(data, start, at, 12) > 0) {
                gain = Math.max(gain, bits(data, start, at + 21, 8));
            }
        }
        return gain;
    }

    private static int bits(byte[] data, int start, int at, int count) {
        int value = 0;
        for (int b = at; b < at + count; b++) {
            int index = start + (b >> 3);
            int set = index < data.length ? data[index] >> (7 - (b & 7)) & 1 : 0;
            value = value << 1 | set;
        }
        return value;
    }

    /** Writes numFrames frames from startFrame on, copied whole, into outputFile as an MP3. */
    public void writeSegment(File outputFile, int startFrame, int numFrames) throws IOException {
        int first = Math.max(0, startFrame);
        int end = Math.min(this.numFrames, startFrame + numFrames);
        byte[] buffer = new byte[4096];
        try (RandomAccessFile in = new RandomAccessFile(path, "r");
             FileOutputStream out = new FileOutputStream(outputFile)) {
            for (int i = first; i < end; i++) {
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLengths[i]);
                out.write(buffer, 0, frameLengths[i]);
            }
        }
    }
}

/*
 * Records the microphone to a WAV file under the "record" folder of the log directory, through one
 * shared instance. start stops any running recording, builds a 16 kHz mono 16-bit AudioRecord and
 * hands it to a background thread. That thread writes an empty 44-byte header, appends PCM until
 * mIsRecording is cleared, and then writes the real header with the data size. stopRecord clears
 * the flag and waits up to one second for the thread. The flag is written under the instance lock
 * and read by the recording thread.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file of the log directory while an interactive audio test
 * plays, so a field (PC) detection can collect what the phone heard.
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";

    private static final int FLAG_FIELD_DETECTION = 2;

    private static final String RECORD_DIR_NAME = "record";

    private static final String RECEIVER_FILE_PREFIX = "receiver_";

    private static final String FILE_SUFFIX = ".wav";

    private static final int SAMPLE_RATE = 16000;

    private static final short CHANNEL_COUNT = 1;

    private static final short BITS_PER_SAMPLE = 16;

    /**
     * 16 bits / 8 = 2 bytes for each mono sample.
     */
    private static final int BYTES_PER_SAMPLE = BITS_PER_SAMPLE / 8;

    /**
     * 12 bytes of RIFF header, 24 of fmt chunk and 8 of data chunk header give 44.
     */
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * The RIFF size field counts everything after its own 8 bytes, so it is the data size plus 44
     * - 8 = 36.
     */
    private static final int RIFF_HEADER_REST = 36;

    private static final int FMT_CHUNK_SIZE = 16;

    private static final short FORMAT_PCM = 1;

    /**
     * stopRecord waits at most this long for the thread to write the header and release the
     * recorder.
     */
    private static final long STOP_WAIT_TIME = 1000L;

    private static RecordHelper sInstance;

    private Thread mRecordThread;

    /**
     * Volatile because the recording thread reads it in its loop while start and stopRecord write
     * it on the caller's thread.
     */
    private volatile boolean mIsRecording = false;

    private RecordHelper() {
    }

    /**
     * get the instance
     *
     * @return the instance
     */
    public static synchronized RecordHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RecordHelper();
        }
        return sInstance;
    }

    /**
     * Only a field detection, whose PC collects the log directory, records.
     *
     * @param detectFlag the detect flag
     * @return true if the test should record
     */
    public boolean isNeedToRecord(int detectFlag) {
        return detectFlag == FLAG_FIELD_DETECTION;
    }

    /**
     * the file name the recording of a receiver test item is saved as
     *
     * @param index the index of the receiver test item
     * @return the file name
     */
    public static String getReceiverRecordFileName(int index) {
        return RECEIVER_FILE_PREFIX + index + FILE_SUFFIX;
    }

    /**
     * Starts recording into the file; a recording still running is stopped first.
     *
     * @param fileName the file name in the record directory
     */
    public synchronized void start(String fileName) {
        // Stopping first keeps a single thread writing at a time; the lock is reentrant, so
        // calling the synchronized stopRecord here does not block.
        stopRecord();
        File dir = new File(ParametersUtils.getLogFileDir(), RECORD_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "create record dir failed");
            return;
        }
        final File file = new File(dir, fileName);
        // The buffer is at least 16000 * 2 / 10 = 3200 bytes, which is 100 ms of audio for each
        // read.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * BYTES_PER_SAMPLE / 10);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "create audio record failed");
            return;
        }
        // The thread never starts on this path, so the recorder must be released here.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "audio record not initialized");
            audioRecord.release();
            return;
        }
        // Set before the thread starts, so the loop sees true on its first check.
        mIsRecording = true;
        mRecordThread = new Thread(() -> record(audioRecord, file, bufferSize), TAG);
        mRecordThread.start();
    }

    /**
     * Stops the recording and completes its file.
     */
    public synchronized void stopRecord() {
        mIsRecording = false;
        if (mRecordThread != null) {
            try {
                mRecordThread.join(STOP_WAIT_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "stop record interrupted");
            }
            mRecordThread = null;
        }
    }

    private void record(AudioRecord audioRecord, File file, int bufferSize) {
        // "rw" mode together with setLength(0) empties a file left by an earlier recording of the
        // same name.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            // Zero bytes hold the header's place until the data size is known.
            out.write(new byte[WAV_HEADER_SIZE]);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            int dataSize = 0;
            while (mIsRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative read is an error code and ends the loop. A read of 0 keeps looping
                // until stopRecord clears the flag.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                dataSize += read;
            }
            audioRecord.stop();
            out.seek(0);
            // If an exception is thrown before this point, the file keeps its all-zero header.
            out.write(getWavHeader(dataSize));
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "record failed");
        } finally {
            audioRecord.release();
        }
    }

    private static byte[] getWavHeader(int dataSize) {
        byte[] header = ByteUtils.stringToBytes("RIFF");
        // One second of audio is 32000 data bytes, which gives a RIFF size of 32000 + 36 = 32036.
        header = ByteUtils.mergerBytes(header, ByteUtils.intToBytes(dataSize + RIFF_HEADER_REST));
        header = ByteUtils.mergerBytes(header, ByteUtils.stringToBytes("WAVEfmt "));
        header = ByteUtils.mergerBytes(header, ByteUtils.intToBytes(FMT_CHUNK_SIZE));
        header = ByteUtils.mergerBytes(header, ByteUtils.shortToBytes(FORMAT_PCM));
        header = ByteUtils.mergerBytes(header, ByteUtils.shortToBytes(CHANNEL_COUNT));
        header = ByteUtils.mergerBytes(header, ByteUtils.intToBytes(SAMPLE_RATE));
        // Byte rate: 16000 * 1 * 2 = 32000 bytes per second.
        header = ByteUtils.mergerBytes(header, ByteUtils.intToBytes(SAMPLE_RATE * CHANNEL_COUNT * BYTES_PER_SAMPLE));
        // Block align: 1 channel * 2 bytes = 2 bytes per sample frame.
        header = ByteUtils.mergerBytes(header, ByteUtils.shortToBytes((short) (CHANNEL_COUNT * BYTES_PER_SAMPLE)));
        header = ByteUtils.mergerBytes(header, ByteUtils.shortToBytes(BITS_PER_SAMPLE));
        header = ByteUtils.mergerBytes(header, ByteUtils.stringToBytes("data"));
        return ByteUtils.mergerBytes(header, ByteUtils.intToBytes(dataSize));
    }
}

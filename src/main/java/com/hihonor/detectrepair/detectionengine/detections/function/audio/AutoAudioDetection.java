package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatic microphone detection: every built-in microphone records a short sample, and a
 * microphone that can't record or hears only digital silence is a fault.
 */
public class AutoAudioDetection {
    private static final String TAG = "AutoAudioDetection";

    private static final int SAMPLE_RATE = 16000;

    /**
     * 300 ms of mono 16-bit samples.
     */
    private static final int RECORD_SAMPLES = SAMPLE_RATE * 3 / 10;

    /**
     * Below this peak amplitude the microphone is taken as silent.
     */
    private static final int MIN_PEAK_AMPLITUDE = 1;

    /**
     * Checks the built-in microphones.
     *
     * @param context the context
     * @return 0 pass, -1 no microphone to check, 1 a microphone failed
     */
    public int startDetection(Context context) {
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        if (!(service instanceof AudioManager)) {
            return -1;
        }
        List<AudioDeviceInfo> mics = new ArrayList<>();
        for (AudioDeviceInfo device : ((AudioManager) service).getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                mics.add(device);
            }
        }
        Log.i(TAG, "built-in mic count: " + mics.size());
        if (mics.isEmpty()) {
            return -1;
        }
        int result = 0;
        for (AudioDeviceInfo mic : mics) {
            int peak = getPeakAmplitude(mic);
            Log.i(TAG, "mic " + mic.getId() + " peak: " + peak);
            if (peak < MIN_PEAK_AMPLITUDE) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Records from one microphone.
     *
     * @return the highest absolute sample, -1 if nothing could be recorded
     */
    private int getPeakAmplitude(AudioDeviceInfo mic) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RECORD_SAMPLES * 2);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "create audio record failed");
            return -1;
        }
        int peak = -1;
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return -1;
            }
            record.setPreferredDevice(mic);
            record.startRecording();
            short[] samples = new short[RECORD_SAMPLES];
            int count = 0;
            while (count < RECORD_SAMPLES) {
                int read = record.read(samples, count, RECORD_SAMPLES - count);
                if (read <= 0) {
                    break;
                }
                count += read;
            }
            for (int i = 0; i < count; i++) {
                peak = Math.max(peak, Math.abs(samples[i]));
            }
            record.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "record failed");
        } finally {
            record.release();
        }
        return peak;
    }
}

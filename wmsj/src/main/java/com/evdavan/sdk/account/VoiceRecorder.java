package com.evdavan.sdk.account;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.cache.FileCache;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.ui.message.MessageAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records voice messages with MediaRecorder and keeps them in the voice cache
 * (FileCache default cache, "audio", message id).
 */
public final class VoiceRecorder {

    /**
     * Told on the main thread when a voice file was saved to the cache.
     */
    public interface VoiceRecordCallback {
        void onSaved();
    }

    private static final VoiceRecorder INSTANCE = new VoiceRecorder();

    private MediaRecorder recorder;
    private long startTime;
    private long stopTime;

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Starts recording into outPath; the adapter (may be null) stops any voice it is playing.
     */
    public synchronized void startRecording(Context context, String outPath, MessageAdapter adapter) {
        if (adapter != null) {
            adapter.stopVoice();
        }
        stopRecording();
        startTime = System.currentTimeMillis();
        stopTime = 0;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone or no permission: the duration stays 0, which the screen reports.
            releaseRecorder();
            startTime = 0;
        }
    }

    /** Stops the recording; does nothing when not recording. */
    public synchronized void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after starting: the file holds no audio.
            }
            releaseRecorder();
            stopTime = System.currentTimeMillis();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /** The current input level (0 when not recording). */
    public synchronized int getVolume() {
        if (recorder == null) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Milliseconds recorded: since the start while recording, else of the last recording. */
    public synchronized int getRecordDuration() {
        if (startTime == 0) {
            return 0;
        }
        long end = recorder != null ? System.currentTimeMillis() : stopTime;
        return (int) Math.max(0, end - startTime);
    }

    /**
     * Copies the recorded file srcPath into the voice cache under the message's id off the main
     * thread, then calls the callback (may be null) on the main thread.
     */
    public void saveVoiceFile(final Context context, final String srcPath, final Message message,
                              final VoiceRecordCallback callback) {
        final String target = FileCache.getInstance(context).getDefaultCache()
                .getFilePath("audio", String.valueOf(message.getMessageId()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (srcPath != null && !srcPath.equals(target)) {
                    try {
                        ImageLoader.copy(new FileInputStream(new File(srcPath)), new FileOutputStream(target));
                    } catch (IOException e) {
                        // Nothing cached: the voice is played from its URL.
                    }
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved();
                        }
                    });
                }
            }
        }).start();
    }
}

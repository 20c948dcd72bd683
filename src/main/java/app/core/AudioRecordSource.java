/*
 * Wraps a microphone AudioRecord as a Pipe and translates its results into the Pipe's integer
 * codes: 0 for success, a byte count from read, and negative codes for failures. The recorder is
 * built in the constructor, which releases it and throws if it did not initialize. start, read and
 * stop then drive it, and close releases it.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class AudioRecordSource extends Pipe {
    public final AudioRecord recorder;

    public AudioRecordSource(int enc, int rate, int ch, int buf) {
        // Any channel count other than 1 selects stereo.
        int mask = ch == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        recorder = new AudioRecord.Builder()
                .setAudioSource(MediaRecorder.AudioSource.MIC)
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(Pipe.mapModeCode(enc))
                        .setSampleRate(rate)
                        .setChannelMask(mask)
                        .build())
                .setBufferSizeInBytes(buf)
                .build();
        // A recorder that failed to initialize is released before throwing, so its native
        // resources are not held by an unusable object.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    @Override
    public final void close() {
        recorder.release();
    }

    @Override
    public final void flush() {
        // no-op
    }

    @Override
    public final int read(byte[] arr) {
        int len = arr.length;
        // Non-blocking, so it returns the bytes available now, possibly 0, instead of waiting to
        // fill arr.
        int s = recorder.read(arr, 0, len, AudioRecord.READ_NON_BLOCKING);
        if (s < 0) {
            // ERROR_DEAD_OBJECT (-6) becomes -7, the code start and stop use for
            // IllegalStateException; any other error becomes -3.
            return s == -6 ? -7 : -3;
        }
        return s;
    }

    @Override
    public final int start() {
        AudioRecord r = recorder;
        try {
            r.startRecording();
            // startRecording can return without throwing yet leave the recorder stopped, so the
            // state is checked and -3 is returned in that case.
            return r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 0 : -3;
        } catch (IllegalStateException e) {
            return -7;
        } catch (SecurityException e) {
            // A SecurityException, such as one caused by missing record permission, yields -2.
            return -2;
        }
    }

    @Override
    public final int stop() {
        try {
            recorder.stop();
            return 0;
        } catch (IllegalStateException e) {
            return -7;
        }
    }
}

package com.smart.android.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams 16-bit stereo PCM at 44.1 kHz to the speaker.
 */
public class AudioPlayer {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioTrack mAudioTrack;

    public AudioTrack getmAudioTrack() {
        return mAudioTrack;
    }

    public void startPlayer() {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL, ENCODING,
                bufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    public void play(byte[] audioData, int offset, int size) {
        if (mAudioTrack != null) {
            mAudioTrack.write(audioData, offset, size);
        }
    }

    public void stopPlayer() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}

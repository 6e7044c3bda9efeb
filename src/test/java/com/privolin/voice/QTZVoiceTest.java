/*
 * Exercises voice recording and playback through Robolectric's audio shadows. record() feeds a
 * sine tone into ShadowAudioRecord, starts recognition and waits until every sample is read and
 * the level meter shows sound. It then stops and returns the one string the bridge handed
 * nativeData. The test plays that string back with playTrack and checks the AudioTrack bytes for
 * length, format, loudness and pitch. It also covers a cancelled recording, one clip replacing
 * another, and stopping when no track is left.
 */
package com.privolin.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.privolin.game.main.Q2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QTZVoiceTest.Engine.class)
public class QTZVoiceTest {

    /** The engine's side of the voice bridge: each recording and error handed to it. */
    @Implements(QTZVoice.class)
    public static class Engine {
        /**
         * Static because the bridge methods are static. record() clears it, and so does the cancel
         * check, so each size check sees only its own recording.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeData(String data) {
            calls.add(data);
        }

        @Implementation
        protected static void nativeError(int errorno) {
            calls.add("error " + errorno);
        }
    }

    /**
     * The three lists are filled side by side by the audio data listener, one entry per write, so
     * index i of each describes the same write.
     */
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private final List<AudioFormat> formats = new ArrayList<>();

    /** A 440 Hz tone from the microphone, recorded as the engine does while the game runs; returns what the engine is handed. */
    private static String record(int frames) throws InterruptedException {
        // 160 samples per frame: 50 frames give 8000 samples, one second at the 8000 Hz rate used
        // below.
        short[] pcm = new short[160 * frames];
        for (int i = 0; i < pcm.length; i++) {
            // Sample i of a 440 Hz sine at an 8000 Hz sample rate, with peak amplitude 8000.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        // Atomic because the source is read during recording while this thread's wait loop polls
        // the same counter.
        AtomicInteger given = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = 0;
                // Packs each sample little-endian, low byte first. The n + 1 < size test leaves an
                // odd last byte unfilled, and once pcm runs out the read returns 0 bytes.
                for (; n + 1 < size && given.get() < pcm.length; n += 2) {
                    short s = pcm[given.getAndIncrement()];
                    data[offset + n] = (byte) s;
                    data[offset + n + 1] = (byte) (s >> 8);
                }
                return n;
            }
        });
        Engine.calls.clear();
        QTZVoice.startRecognition();
        // Polls up to 500 × 10 ms, about five seconds, until every sample is consumed and the
        // meter has measured a level.
        for (int i = 0; i < 500 && (given.get() < pcm.length || QTZVoice.getDBLevelMeter() == 0); i++) {
            Thread.sleep(10);
        }
        assertEquals(78, QTZVoice.getDBLevelMeter()); // 20 log10(8000)
        QTZVoice.stopRecognition();
        // Stopping resets the meter to zero.
        assertEquals(0, QTZVoice.getDBLevelMeter());
        // One entry means a stopped recording reaches the engine as exactly one nativeData call,
        // with no error report.
        assertEquals(1, Engine.calls.size());
        return Engine.calls.get(0);
    }

    @Test
    public void recordingReachesTheEngineAndPlaysBack() throws Exception {
        ActivityController<Q2> game = Robolectric.buildActivity(Q2.class).setup();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            written.add(data);
            formats.add(format);
        });

        QTZVoice.playTrack(record(50));

        assertEquals(1, tracks.size());
        byte[] played = written.get(0);
        // 50 × 160 × 2 = 16000 bytes: all 8000 samples come back as 16-bit PCM, so the encoding
        // round trip keeps the length.
        assertEquals(50 * 160 * 2, played.length);
        assertEquals(8000, formats.get(0).getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
        // The tone comes back: about as loud, and 440 zero crossings a second once the codec settles.
        double out = 0;
        int crossings = 0;
        // Skips the first 800 samples, a tenth of a second, while the codec settles; starting at
        // 800 also lets each step read the sample before it.
        for (int i = 800; i < played.length / 2; i++) {
            // Rebuilds the little-endian sample. The low byte is masked so sign extension cannot
            // corrupt the high bits.
            short s = (short) ((played[2 * i] & 0xff) | (played[2 * i + 1] << 8));
            short before = (short) ((played[2 * i - 2] & 0xff) | (played[2 * i - 1] << 8));
            out += s * (double) s;
            if ((s >= 0) != (before >= 0)) {
                crossings++;
            }
        }
        // A sine of amplitude A has a mean square of A²/2, here 32,000,000; the played audio must
        // land within 15% of that.
        assertEquals(8000 * 8000 / 2.0, out / (played.length / 2 - 800), 8000 * 8000 * 0.15);
        // A 440 Hz tone crosses zero twice per cycle. 7200 samples is 0.9 s, so about 792
        // crossings are expected, give or take 10.
        assertEquals(2 * 440 * (played.length / 2 - 800) / 8000.0, crossings, 10);

        // A cancelled recording reaches the engine not at all.
        Engine.calls.clear();
        QTZVoice.startRecognition();
        QTZVoice.cancelRecognition();
        // Cancelling between start and stop sends neither data nor an error.
        assertEquals(List.of(), Engine.calls);

        // A second clip takes the place of the first.
        QTZVoice.playTrack(record(5));
        assertEquals(2, tracks.size());
        // Playing a second clip makes a new track and leaves the first uninitialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());

        QTZVoice.stopTrack();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(1).getPlayState());
        QTZVoice.stopTrack();
        // A second stop with no track left logs "audio is null" under the cocos2d tag, and the
        // test carries on without an exception.
        assertTrue(ShadowLog.getLogsForTag("cocos2d").stream().anyMatch(l -> l.msg.equals("audio is null")));
        game.pause().stop().destroy();
    }
}

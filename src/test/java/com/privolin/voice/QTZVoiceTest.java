package com.privolin.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QTZVoiceTest {

    private final List<AudioTrack> tracks = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private final List<AudioFormat> formats = new ArrayList<>();

    /** A 440 Hz tone of the given frames, encoded frame by frame with JSpeex, as the game sends it. */
    private static String clip(short[] pcm) {
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(0, 4, 8000, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[256];
        for (int at = 0; at < pcm.length; at += encoder.getFrameSize()) {
            encoder.processData(pcm, at, encoder.getFrameSize());
            out.write(frame, 0, encoder.getProcessedData(frame, 0));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private static short[] tone(int frames) {
        short[] pcm = new short[160 * frames];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        return pcm;
    }

    @Test
    public void playTrackPlaysTheDecodedClipAndStopTrackStopsIt() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            written.add(data);
            formats.add(format);
        });
        short[] pcm = tone(50);

        QTZVoice.playTrack(clip(pcm));

        assertEquals(1, tracks.size());
        byte[] played = written.get(0);
        assertEquals(pcm.length * 2, played.length);
        assertEquals(8000, formats.get(0).getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
        // The tone comes back: about as loud, and 440 zero crossings a second once the codec settles.
        double in = 0, out = 0;
        int crossings = 0;
        for (int i = 800; i < pcm.length; i++) {
            short s = (short) ((played[2 * i] & 0xff) | (played[2 * i + 1] << 8));
            short before = (short) ((played[2 * i - 2] & 0xff) | (played[2 * i - 1] << 8));
            in += pcm[i] * (double) pcm[i];
            out += s * (double) s;
            if ((s >= 0) != (before >= 0)) {
                crossings++;
            }
        }
        assertEquals(1.0, out / in, 0.3);
        assertEquals(2 * 440 * (pcm.length - 800) / 8000.0, crossings, 10);

        // A second clip takes the place of the first.
        QTZVoice.playTrack(clip(tone(5)));
        assertEquals(2, tracks.size());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());

        QTZVoice.stopTrack();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(1).getPlayState());
        QTZVoice.stopTrack();
        assertTrue(ShadowLog.getLogsForTag("cocos2d").stream().anyMatch(l -> l.msg.equals("audio is null")));
    }
}

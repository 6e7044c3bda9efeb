package com.privolin.speex.encode;

import android.util.Log;

import org.xiph.speex.Bits;
import org.xiph.speex.NbDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.StreamCorruptedException;

/**
 * Speex encoding and decoding for voice clips, through JSpeex: a clip is narrowband (8 kHz) Speex frames one
 * after another, each starting on a byte.
 */
public class Speex {

    private static final String TAG = "cocos2d";
    private static final int SAMPLE_RATE = 8000;

    /** JSpeex's narrowband decoder, also telling how many bytes the frame it last decoded took. */
    private static class FrameDecoder extends NbDecoder {
        int frameBytes() {
            // A null submode counts as one byte. Otherwise the submode's bits per frame are
            // rounded up to whole bytes, e.g. 160 bits give 20 bytes and 43 bits give 6.
            return submodes[submodeID] == null ? 1 : (submodes[submodeID].bits_per_frame + 7) / 8;
        }
    }

    /**
     * Encodes the whole frames of the first length bytes of 16-bit little-endian PCM in pcm at the
     * given quality (0 to 10), each frame starting on a byte.
     */
    public static byte[] encode(byte[] pcm, int length, int quality) {
        SpeexEncoder encoder = new SpeexEncoder();
        // Mode 0 is narrowband, with one channel.
        encoder.init(0, quality, SAMPLE_RATE, 1);
        // Samples per frame times 2 bytes per 16-bit sample, e.g. 160 samples give 320 bytes.
        int frameBytes = encoder.getFrameSize() * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[Bits.DEFAULT_BUFFER_SIZE];
        // A tail shorter than a frame is dropped, so a length below one frame gives an empty
        // array.
        for (int offset = 0; offset + frameBytes <= length; offset += frameBytes) {
            encoder.processData(pcm, offset, frameBytes);
            out.write(frame, 0, encoder.getProcessedData(frame, 0));
        }
        return out.toByteArray();
    }

    /**
     * Decodes the first inLength bytes of in into 16-bit little-endian PCM in out and sets
     * sampleRate[0]; returns the PCM byte count. Decoding stops at the end of the input, at a
     * terminator, at a corrupt frame or when out is full.
     */
    public static int decode(byte[] in, byte[] out, int inLength, short[] sampleRate) {
        FrameDecoder decoder = new FrameDecoder();
        decoder.nbinit();
        float[] frame = new float[decoder.getFrameSize()];
        Bits bits = new Bits();
        bits.init();
        sampleRate[0] = SAMPLE_RATE;

        int offset = 0;
        int length = 0;
        // Stops before a frame that would not fit whole in out.
        while (offset < inLength && length + frame.length * 2 <= out.length) {
            // A frame takes at most a few dozen bytes; Bits holds DEFAULT_BUFFER_SIZE.
            bits.read_from(in, offset, Math.min(inLength - offset, Bits.DEFAULT_BUFFER_SIZE));
            try {
                if (decoder.decode(bits, frame) != 0) {
                    break;
                }
            } catch (StreamCorruptedException e) {
                Log.e(TAG, "speex frame at " + offset + " is corrupt");
                break;
            }
            for (float sample : frame) {
                // Clamped to the 16-bit range before rounding, so loud samples saturate instead of
                // wrapping, e.g. 40000.0 becomes 32767.
                int pcm = Math.round(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
                // Low byte first, for little-endian.
                out[length++] = (byte) pcm;
                out[length++] = (byte) (pcm >> 8);
            }
            // Advances by the frame just decoded, which holds only because each frame starts on a
            // byte.
            offset += decoder.frameBytes();
        }
        return length;
    }
}

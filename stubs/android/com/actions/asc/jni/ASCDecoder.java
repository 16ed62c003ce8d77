/*
 * Stand-in for the pen maker's native audio decoder (com.actions.asc.jni.ASCDecoder), which is not
 * served. It decodes the format the pen stand-in writes: frames of N little-endian 16-bit words,
 * the first word the frame header HEADER, each following word two G.711 mu-law bytes (low byte
 * first), i.e. two 16-bit PCM samples.
 */
package com.actions.asc.jni;

/**
 * Decoder of the pen's compressed audio frames.
 */
public class ASCDecoder {

    /** The first word of every frame ("AS" in ASCII). */
    public static final short HEADER = 0x5341;

    /** The only mode the app asks for. */
    public static final short MODE_DEFAULT = 6;

    private boolean open;

    public ASCDecoder() {
        open = true;
    }

    /**
     * Returns 1 when the frame starts with a header word, 0 otherwise.
     */
    public int readHead(short[] frame) {
        if (frame == null || frame.length == 0) {
            return 0;
        }
        return frame[0] == HEADER ? 1 : 0;
    }

    /**
     * Decodes length words of payload into 2*length PCM samples; null if nothing can be decoded.
     */
    public short[] decode(short[] payload, short length, short mode) {
        if (!open || payload == null || length <= 0) {
            return null;
        }
        int n = Math.min(length & 0xffff, payload.length);
        short[] pcm = new short[n * 2];
        for (int i = 0; i < n; i++) {
            int w = payload[i] & 0xffff;
            pcm[2 * i] = ulawToLinear(w & 0xff);
            pcm[2 * i + 1] = ulawToLinear((w >> 8) & 0xff);
        }
        return pcm;
    }

    /** Frees the decoder; decode returns null afterwards. */
    public void release() {
        open = false;
    }

    /** Makes a released decoder usable again. */
    public void reset() {
        open = true;
    }

    /** G.711 mu-law byte to 16-bit linear sample. */
    public static short ulawToLinear(int ulaw) {
        ulaw = ~ulaw & 0xff;
        int sign = ulaw & 0x80;
        int exponent = (ulaw >> 4) & 0x07;
        int mantissa = ulaw & 0x0f;
        int sample = ((mantissa << 3) + 0x84) << exponent;
        sample -= 0x84;
        return (short) (sign != 0 ? -sample : sample);
    }

    /** 16-bit linear sample to G.711 mu-law byte (used by the encoder side of the stand-in). */
    public static int linearToUlaw(short pcm) {
        int sample = pcm;
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > 32635) {
            sample = 32635;
        }
        sample += 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0f;
        return ~(sign | (exponent << 4) | mantissa) & 0xff;
    }
}

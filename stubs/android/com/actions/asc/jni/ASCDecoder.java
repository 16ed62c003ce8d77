/*
 * Stand-in for the pen maker's native audio decoder (com.actions.asc.jni.ASCDecoder), which is not
 * served. It decodes the format the pen stand-in writes: 2-bit ADPCM of 16 kHz audio, 4000 bytes a
 * second. A frame is 256 little-endian 16-bit words: the header word HEADER, then words of eight
 * 2-bit codes (lowest bits first). A frame stands for 2048 samples: the first sample of every GROUP
 * is not sent (that is the header word's room), and the decoder makes it the mean of its two
 * neighbours. The ADPCM state runs on from frame to frame; a new or reset decoder starts afresh.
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

    /** Codes in one payload word. */
    public static final int CODES_PER_WORD = 8;

    /** Samples of which the first is not sent. */
    public static final int GROUP = 256;

    /** IMA ADPCM's step sizes. */
    private static final int[] STEPS = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
            37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279,
            307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
            1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132,
            7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086,
            29794, 32767};

    private boolean open;
    /** The last sample decoded. */
    private int predictor;
    private int stepIndex;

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
     * Decodes length payload words (a frame without its header word) into PCM samples: 8 a word,
     * and one more for each GROUP begun; null if nothing can be decoded.
     */
    public short[] decode(short[] payload, short length, short mode) {
        if (!open || payload == null || length <= 0) {
            return null;
        }
        int codes = Math.min(length & 0xffff, payload.length) * CODES_PER_WORD;
        short[] pcm = new short[codes + (codes + GROUP - 2) / (GROUP - 1)];
        int previous = predictor;
        int out = 0;
        for (int c = 0; c < codes; c++) {
            if (out % GROUP == 0) {
                out++;
            }
            pcm[out++] = (short) step((payload[c / CODES_PER_WORD] >> (2 * (c % CODES_PER_WORD))) & 3);
        }
        for (int i = 0; i < pcm.length; i += GROUP) {
            pcm[i] = (short) (((i == 0 ? previous : pcm[i - 1]) + pcm[i + 1]) / 2);
        }
        return pcm;
    }

    /** Frees the decoder; decode returns null afterwards. */
    public void release() {
        open = false;
    }

    /** Makes the decoder usable again, for a new recording. */
    public void reset() {
        open = true;
        predictor = 0;
        stepIndex = 0;
    }

    /**
     * The code for the next sample, for the encoder side of the stand-in: the encoder keeps a
     * decoder of its own, which this call moves on as decoding the code will.
     */
    public int code(short sample) {
        int difference = sample - predictor;
        int code = (difference < 0 ? 2 : 0) | (Math.abs(difference) >= STEPS[stepIndex] ? 1 : 0);
        step(code);
        return code;
    }

    /** One code (bit 1 the sign, bit 0 the size) to the next sample. */
    private int step(int code) {
        int step = STEPS[stepIndex];
        int difference = (code & 1) != 0 ? step + step / 2 : step / 2;
        predictor = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, predictor + ((code & 2) != 0 ? -difference : difference)));
        stepIndex = Math.max(0, Math.min(STEPS.length - 1, stepIndex + ((code & 1) != 0 ? 2 : -1)));
        return predictor;
    }
}

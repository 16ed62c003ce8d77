package com.solreto.note.recordPen.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte header of a canonical PCM WAV file (RIFF "WAVE" with one "fmt " and one "data"
 * chunk). Callers fill the fields, then getHeader() writes them little-endian.
 */
public class WaveHeader {

    /** RIFF chunk size: everything after the first 8 bytes of the file (36 + data length). */
    public int fileLength;
    /** Size of the "fmt " chunk body, 16 for PCM. */
    public int FmtHdrLeth;
    /** 1 for PCM. */
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    /** Size of the "data" chunk body, the PCM byte count. */
    public int DataHdrLeth;

    /** The header bytes, in file order. */
    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        writeTag(out, "RIFF");
        writeInt(out, fileLength);
        writeTag(out, "WAVE");
        writeTag(out, "fmt ");
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        writeTag(out, "data");
        writeInt(out, DataHdrLeth);
        out.flush();
        return out.toByteArray();
    }

    private static void writeTag(ByteArrayOutputStream out, String tag) throws IOException {
        out.write(tag.getBytes("US-ASCII"));
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }
}

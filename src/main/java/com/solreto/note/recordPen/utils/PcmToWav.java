/*
 * Wraps raw 16-bit PCM audio in a WAV container by filling a WaveHeader, checking that its
 * serialized header is exactly 44 bytes, writing it to a fresh output file and then streaming the
 * PCM bytes after it in 4096-byte chunks. The single-file path declares mono 16 kHz and can delete
 * its source afterwards. The merge path concatenates several PCM files in list order under one
 * stereo 8 kHz header and always deletes its inputs once the write succeeds. Each method returns
 * false on any failure and true only after the output has been fully written and closed.
 */
package com.solreto.note.recordPen.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * PCM文件转WAV文件
 */
public class PcmToWav {


    /**
     * Deletes each listed path that exists, ignoring whether the deletion succeeded; used only
     * after a merge has completed without error.
     */
    private static void clearFiles(List<String> list){
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            if (file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Swallows close failures so the finally blocks can release streams without hiding the result
     * already decided in the try block.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
    /**
     *
     * @param inFilename 源文件路径
     * @param outFilename 目标文件路径
     * @param delete 转换成功后是否删除源文件
     */
    public static boolean makePCMFileToWAVFile(String inFilename, String outFilename,boolean delete) {

        // Streams are declared outside the try so the finally block can reach whichever of them
        // was opened before a failure.
        InputStream in = null;
        OutputStream out = null;
        long totalAudioLen;
        long longSampleRate = 16000;

        int bufferSize =  4096;

        byte[] data = new byte[bufferSize];
        File in_file = new File(inFilename);
        // A missing source fails fast, before any output file is touched.
        if(!in_file.exists()){
            return false;
        }

        // The header sizes come from the source file's length before it is copied, so the file
        // must not grow between this read and the copy.
        totalAudioLen = (int) in_file.length();//获得音频数据大小


        //获取Wav文件头,得到44长度的字节数组
        byte[] h = null;
        WaveHeader waveHeader = new WaveHeader();
        // The RIFF size excludes the 8-byte RIFF prefix: the 36 remaining header bytes plus the
        // data, e.g. 32000 PCM bytes give 32036.
        waveHeader.fileLength = (int) (totalAudioLen + 36);
        waveHeader.FmtHdrLeth = 16;
        waveHeader.BitsPerSample = 16;
        waveHeader.Channels = 1;
        waveHeader.SamplesPerSec = (int) longSampleRate;
        waveHeader.FormatTag = 0x0001;
        // Mono 16-bit: BlockAlign = 1 * 16 / 8 = 2 bytes per frame, so AvgBytesPerSec = 2 * 16000
        // = 32000.
        waveHeader.BlockAlign = (short) (waveHeader.Channels * waveHeader.BitsPerSample / 8);
        waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;
        waveHeader.DataHdrLeth = (int) totalAudioLen;//音频数据大小

        try {
            h = waveHeader.getHeader();
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
        if (h.length != 44)
            return false; //WAV标准,头部应该是44字节

        //生成wav格式的文件
        File out_file = new File(outFilename);
        if (out_file.exists()) {
            out_file.delete();
        }

        try {
            //先将44字节的头部添加完,再讲pcm数据添加进去
            out = new BufferedOutputStream(new FileOutputStream(outFilename));
            // Header first, then the PCM body, so the data chunk starts at byte 44.
            out.write(h, 0, h.length);

            in = new BufferedInputStream(new FileInputStream(in_file));
            int read = in.read(data);
            while (read != -1) {
                out.write(data, 0, read);
                read = in.read(data);
            }

            // Explicit closes flush the buffered output inside the try, so a flush failure is
            // reported as false; the finally block closes again, which is harmless for these
            // already closed java.io streams.
            in.close();

            out.close();
        } catch (FileNotFoundException e1) {
            e1.getMessage();
            return false;
        } catch (IOException e) {
            e.getMessage();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        // The source is removed only when the caller asked for it and the copy reached this point
        // without an exception.
        if(new File(inFilename).exists() &&delete){
            new File(inFilename).delete();
        }

        new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date());

        return true;
    }

    /**
     *
     * @param inFilenames 源PCM文件路径列表
     * @param outFilename 目标文件路径
     */
    public static boolean mergePCMFilesToWAVFile(List<String> inFilenames, String outFilename) {

        // Input lengths are summed before anything is written because the header must carry the
        // total data size up front; a missing file contributes length 0 and then fails when it is
        // opened below.
        File[] files = new File[inFilenames.size()];

        int totalAudioLen = 0;
        for (int i = 0, inFilenamesSize = inFilenames.size(); i < inFilenamesSize; i++) {
            files[i] = new File(inFilenames.get(i));
            totalAudioLen += files[i].length();
        }

        byte[] data = new byte[4096];


        //获取Wav文件头,得到44长度的字节数组
        byte[] h = null;
        WaveHeader waveHeader = new WaveHeader();
        waveHeader.fileLength = totalAudioLen + 36;
        waveHeader.FmtHdrLeth = 16;
        waveHeader.BitsPerSample = 16;
        waveHeader.Channels = 2;
        waveHeader.FormatTag = 0x0001;
        waveHeader.SamplesPerSec = 8000;
        // Stereo 16-bit: BlockAlign = 2 * 16 / 8 = 4, AvgBytesPerSec = 4 * 8000 = 32000.
        waveHeader.BlockAlign = (short) (waveHeader.Channels * waveHeader.BitsPerSample / 8);
        waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;
        waveHeader.DataHdrLeth = totalAudioLen;


        try {
            h = waveHeader.getHeader();
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
        if (h.length != 44)
            return false;//WAV标准,头部应该是44字节

        //创建一个WAV格式的文件
        File out_file = new File(outFilename);

        if (out_file.exists()) {
            out_file.delete();
        }

        OutputStream out = null;
        InputStream in = null;
        try {
            //先将44字节的头部添加完,再讲pcm数据添加进去
            out = new BufferedOutputStream(new FileOutputStream(outFilename));
            out.write(h, 0, h.length);

            //写入pcm的数据
            for (int i = 0; i < files.length; i++) {//录音片段
                in = new BufferedInputStream(new FileInputStream(files[i]));

                int read = in.read(data);
                while (read != -1) {
                    out.write(data, 0, read);
                    read = in.read(data);
                }
                in.close();
            }

            out.close();
        } catch (FileNotFoundException e1) {
            e1.getMessage();
            return false;
        } catch (IOException e) {
            e.getMessage();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        //文件输出成功,可以删除pcm文件了  如果需要保留pcm文件请注释下面一行代码
        clearFiles(inFilenames);

        new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date());


        return true;
    }

}

/*
 * Formats timestamps, 14-digit record IDs in yyyyMMddHHmmss form, and audio durations as text.
 * Duration methods turn a byte count into whole seconds using fixed byte-per-second rates,
 * truncating any fraction, and pass the result to longToString for HH:MM:SS output. Record-ID
 * methods parse the same 14-digit pattern that longToFileName produces, and each handles parse
 * failure differently: an empty string, the input unchanged, or the current time.
 */
package com.solreto.note.recordPen.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import config.AppConstants;

/**
 * 时间日期处理
 */

public class TimeUtil {
    /**
     * Produces the 14-digit yyyyMMddHHmmss string that the parsing methods below accept as a
     * record ID.
     */
    public static String longToFileName(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * Splits seconds into hours, minutes and seconds; exactly 60 falls to the last branch, which
     * also gives 00:01:00, and 3725 becomes 01:02:05.
     */
    public static String longToString(long second) {
        if (second < 60) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, 0, second);
        } else if (second > 60 && second < 3600) {
            int minutes = (int) (second / 60);
            int seconds = (int) (second % 60);
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, minutes, seconds);
        } else {
            int seconds = (int) (second % 60);
            int totalMinutes = (int) (second / 60);
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }


    public static String pcmDuration(Long pcmSize, int mode) {
        if (pcmSize == null || pcmSize <= 0) {
            return "";
        }
        // Mode 3 uses 8/32000 seconds per byte, i.e. 4000 bytes per second: 64000 bytes give 16 s.
        if (mode == 3) return longToString((long) (pcmSize * 8.0 / 32000.000));

        // Other modes use the same rate, or 7.8/32000 when AppConstants.useAdjustedRate is set;
        // BigDecimal(7.8) is built from the double, slightly below 7.8, so 32000 bytes give 8 s
        // normally and 7 s adjusted after truncation.
        BigDecimal dcAudioLen = new BigDecimal(pcmSize);
        return longToString(
                AppConstants.useAdjustedRate ? dcAudioLen.multiply(new BigDecimal(7.8))
                        .divide(new BigDecimal(32000))
                        .longValue() : dcAudioLen.multiply(new BigDecimal(8))
                        .divide(new BigDecimal(32000))
                        .longValue()
        );

    }

    public static String format(Long pcmSize, int mode) {
        if (pcmSize == null || pcmSize <= 0) {
            return "";
        }
        // Mode 1 divides the raw size by 32768; other modes multiply by 8 first, so 32768 bytes
        // are 1 s in mode 1 and 8 s otherwise.
        if (mode != 1) {
            pcmSize = pcmSize * 8;
        }
        BigDecimal dcAudioLen = new BigDecimal(pcmSize);
        return longToString(
                dcAudioLen.divide(new BigDecimal(32768))
                        .longValue()
        );
    }

    public static String stampToDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date);
    }


    public static String conversionToYearMonthDay(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getMp3Duration(Long mp3Size) {
        if (mp3Size == null || mp3Size <= 0) {
            return "";
        }
        // Equivalent to size / 8192 seconds: 81920 bytes give 10 s.
        BigDecimal dcAudioLen = new BigDecimal(mp3Size * 4);
        return longToString(
                dcAudioLen.divide(new BigDecimal(32768))
                        .longValue()
        );
    }

    /**
     * @param time 客户端录音ID 格式为yyyyMMddHHmmss
     * @return 返回一个yyyy-MM-dd HH:mm:ss格式的时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getRecordCreateTime(String time) {
        // A null or malformed ID throws inside the try and yields an empty string.
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sf.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike getRecordCreateTime, an unparseable value is returned as given, so callers always get
     * something displayable.
     */
    public static String getDateString(String time) {
        if (TextUtils.isEmpty(time)) return "";
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(sf.parse(time));
        } catch (Exception e) {
        }
        return time;
    }

    public static String getUpdateDate(String time) {
        if (TextUtils.isEmpty(time)) return "";
        try {
            // The number is treated as milliseconds since the epoch, because Date(long) takes
            // milliseconds; non-numeric text yields an empty string.
            Long timeSecond = Long.valueOf(time);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeSecond));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pads single digits only, so 7 becomes "07" while 12 stays "12".
     */
    private static String addZero(int v) {
        String result = String.valueOf(v);
        if (v < 10) {
            result = "0" + result;
        }
        return result;
    }

    public static String getRecordCreateTimeByClientId(String ClientId){

        // If parsing fails, the current time stands in, so the result then shows now rather than
        // an error.
        Date date = new Date();
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            date = sf.parse(ClientId);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int nowYear,recordYear,month,day, hour, minute;
        Calendar calendar = Calendar.getInstance();
        nowYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        recordYear = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The year is appended only when the record is from an earlier year than the current one,
        // giving MM-dd-yyyy HH:mm; otherwise the form is MM-dd HH:mm.
        if (nowYear>recordYear){
            return addZero(month) + "-" + addZero(day) + "-" + recordYear + " " + addZero(hour) + ":" + addZero(minute);
        }else {
            return addZero(month) + "-" + addZero(day) + " " + addZero(hour) + ":" + addZero(minute);
        }
    }

    /**
     * 格式化时长
     *
     * @param second 秒数
     * @return HH:mm:ss格式的时长
     */
    public static String getStringTime(int second) {
        // Locale.CHINESE fixes the digit style regardless of the device locale; 3725 seconds
        // format as 01:02:05.
        return String.format(Locale.CHINESE, "%02d:%02d:%02d", second / 3600, (second % 3600) / 60, second % 60);
    }

}

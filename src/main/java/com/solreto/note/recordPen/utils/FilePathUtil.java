/*
 * Builds the app's storage paths as strings. Internal-storage paths are rooted at PATH and cover
 * debug recordings, offline resources and their downloads. App-specific external paths are rooted
 * at TTS_PATH and cover OTA files, share output and generated speech audio. Some getters create
 * the directory with mkdirs before returning; others only build the string, so callers of those
 * must create the directory themselves. Directory getters end with a separator so a file name can
 * be appended directly, and a recursive delete and a free-space query sit alongside them.
 */
package com.solreto.note.recordPen.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.solreto.note.AskApplication;

import java.io.File;

public class FilePathUtil {

    /**
     * Comes from the first entry of the app-specific external files dirs. Both constants are
     * computed when the class loads, so AskApplication must already hold a context by then.
     */
    public static final String TTS_PATH =
            ContextCompat.getExternalFilesDirs(AskApplication.getContext(), null)[0].getAbsolutePath();
    public static final String PATH = AskApplication.getContext().getFilesDir().getAbsolutePath();

    /**
     * 递归删除文件夹下所有文件
     *
     * @param dir
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Works depth-first, removing children before the directory itself, because File.delete
        // fails on a non-empty directory. Delete results are not checked, so a file that can't be
        // removed also leaves its parent directories behind.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * 判断可用内存大小
     */
    public static long getAvailableInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes equal available blocks times block size, both as long; for example, 250000
        // blocks of 4096 bytes give 1,024,000,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * 获取debug录音文件的存储地址
     */
    public static String getDebugRecordPath() {
        // Returns PATH/debug/ without creating the directory.
        String recordPath = PATH + File.separator + "debug" + File.separator;

        return recordPath;
    }

    /**
     * 获取离线的文件的存储地址
     */
    public static String getIflytekOfflineTts() {
        // getOfflineWorkDir already ends with a separator, so this gives PATH/offline/tts/.
        String offlinePath = getOfflineWorkDir() + "tts" + File.separator;
        return offlinePath;
    }

    /**
     * 获取离线的文件的存储地址
     */
    public static String getIflytekOfflineAsrPath() {
        // Uses the same PATH/offline/ prefix as getOfflineWorkDir, written out inline, and gives
        // PATH/offline/asr/.
        String offlinePath = PATH + File.separator + "offline" + File.separator + "asr" + File.separator;
        return offlinePath;
    }

    /**
     * 获取离线文件的存储地址
     */
    public static String getIflytekOfflineMtPath() {
        // Has no trailing separator, unlike the other directory paths: PATH/offline/mt/resource.
        String offlinePath = getOfflineWorkDir() + "mt" + File.separator + "resource";
        return offlinePath;
    }
    /**
     * 获取离线资源下载后存储的文件地址
     */
    public static String getOfflineResourceDownloadSavePath() {
        // Creates PATH/download/offline/ if it is absent; the result of mkdirs is not checked.
        String savePath = PATH + File.separator + "download" + File.separator + "offline" + File.separator;
        File saveFile = new File(savePath);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        return savePath;
    }

    /**
     * 获取离线资源文件存储的工作目录，
     */
    public static String getOfflineWorkDir() {
        String workPath = PATH + File.separator + "offline" + File.separator;
        return workPath;
    }

    /**
     * 获取下载的离线资源压缩文件
     */
    public static String getOfflineZipResourceDownloadFile(String langCode) {
        // For langCode "en" this yields PATH/download/offline/en.zip. Only the parent directory is
        // created, never the file itself.
        String savePath = PATH + File.separator + "download" + File.separator + "offline" + File.separator + langCode +
                ".zip";
        File saveFile = new File(savePath);
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }
        return savePath;
    }

    /**
     * OTA 升级文件路径
     */
    public static String getOtaPath() {
        // Lives under external app storage and is created on demand, like the share and tts
        // directories below.
        String otaPath = TTS_PATH + File.separator + "ota" + File.separator;
        File file = new File(otaPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return otaPath;
    }

    /**
     * 分享生成记录文件路径
     */
    public static String getSharePath() {
        String sharePath = TTS_PATH + File.separator + "share" + File.separator;
        File file = new File(sharePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sharePath;
    }


    /**
     * tts生成文件存放的路径
     */
    public static String getTtsPath() {
        //将生成的audio数据写入的文件
        String ttsPath = TTS_PATH + File.separator + "tts" + File.separator;
        File file = new File(ttsPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return ttsPath;
    }
}

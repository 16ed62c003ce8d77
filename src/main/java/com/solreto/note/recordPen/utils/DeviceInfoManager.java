/*
 * Keeps one shared record of C06 device info in preferences and passes updates to registered
 * DeviceInfoListener objects. Saving info stores the string, then calls onDeviceInfoUpdated on
 * every listener, which can read it back through getC06DeviceInfo. A status string is only handed
 * to onStatusReceived and is never stored.
 */
package com.solreto.note.recordPen.utils;

import listener.DeviceInfoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import app.util.PrefsHelper;

public class DeviceInfoManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DeviceInfoManager manager = new DeviceInfoManager();

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return manager;
    }

    /**
     * Static, so registrations last as long as the class; a listener stays until removeListener is
     * called with it.
     */
    private static List<DeviceInfoListener> mListeners = new ArrayList<DeviceInfoListener>();


    public void addListener(DeviceInfoListener l) {
        // contains uses equals, so the same listener added twice is kept once.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(DeviceInfoListener l) {
        mListeners.remove(l);
    }

    /**
     * 获得C06DeviceInfo信息
     */
    public String getC06DeviceInfo() {
        return PrefsHelper.getString("askSpName", "sp_local_c06_device_info");

    }

    /**
     * 保存C06DeviceInfo并通知更新
     */
    public void updateC06DeviceInfo(String c06SystemInfo) {
        PrefsHelper.putString("askSpName", "sp_local_c06_device_info", c06SystemInfo);
        notifyUpdateInfo();
    }

    /**
     * Status goes straight to the listeners with no saved copy, unlike device info.
     */
    public void updateC06DeviceStatus(String status) {
        notifyUpdateStatus(status);
    }

    public void notifyUpdateInfo() {
        // The loop runs over a copy of the list, and an exception from one listener is caught
        // so the listeners after it still get this update.
        ListIterator<DeviceInfoListener> iterator = new ArrayList<DeviceInfoListener>(mListeners).listIterator();
        while (iterator.hasNext()) {
            DeviceInfoListener listener = iterator.next();
            try {
                listener.onDeviceInfoUpdated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyUpdateStatus(String status) {
        ListIterator<DeviceInfoListener> iterator = new ArrayList<DeviceInfoListener>(mListeners).listIterator();
        while (iterator.hasNext()) {
            DeviceInfoListener listener = iterator.next();
            try {
                listener.onStatusReceived(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

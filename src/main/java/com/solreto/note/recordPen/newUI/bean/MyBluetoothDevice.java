package com.solreto.note.recordPen.newUI.bean;

import java.io.Serializable;

/**
 * The pen this phone is bound to, saved with PrefsHelper.putObject under
 * "SP_LOCAL_CONNECT_DEVICE_INFO" once the server accepted it.
 */
public class MyBluetoothDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    private String imei;
    private boolean c06;

    public MyBluetoothDevice() {
    }

    public MyBluetoothDevice(String name, String address, String imei, boolean c06) {
        this.name = name;
        this.address = address;
        this.imei = imei;
        this.c06 = c06;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The Bluetooth MAC address. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The pen's serial number. */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isC06() {
        return c06;
    }

    public void setC06(boolean c06) {
        this.c06 = c06;
    }
}

package permission;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;

/**
 * The app's Bluetooth LE client: a thin layer over RxAndroidBle's RxBleClient, under the names
 * the app calls.
 */
public class BleClient {
    private final RxBleClient client;

    private BleClient(RxBleClient client) {
        this.client = client;
    }

    public static BleClient create(Context context) {
        return new BleClient(RxBleClient.create(context));
    }

    /**
     * RxAndroidBle's log level (2 = verbose).
     */
    @SuppressWarnings("deprecation")
    public static void setLogLevel(int logLevel) {
        RxBleClient.setLogLevel(logLevel);
    }

    /**
     * The runtime permissions a scan needs on this Android version.
     */
    public String[] getPermissions() {
        return client.getRecommendedScanRuntimePermissions();
    }

    public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        return client.scanBleDevices(settings, filters);
    }

    public RxBleDevice getBleDevice(String macAddress) {
        return client.getBleDevice(macAddress);
    }
}

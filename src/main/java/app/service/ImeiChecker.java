/*
 * Checks a record pen's serial number against the server and reports the outcome to the app
 * through package-local broadcasts; it also caches global settings. Login data, language and the
 * last connected device are read from the askSpName preferences through PrefsHelper. verifyDevice
 * posts the request, then broadcasts success, a problem carrying the returned data, or failure. A
 * failure is suppressed when the serial matches the IMEI of the locally saved device.
 */
package app.service;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solreto.note.AskApplication;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.model.GlobalSettingsBean;
import com.solreto.note.recordPen.model.MacAddressMode;
import com.solreto.note.recordPen.newUI.bean.MyBluetoothDevice;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.util.PrefsHelper;

import api.ApiConfig;
import net.ApiRequest;

public class ImeiChecker {

    private RequestQueue requestQueue;

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static ImeiChecker INSTANCE = new ImeiChecker();

    private ImeiChecker() {
    }

    public static ImeiChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the IMEI of the device saved at the last connection, or an empty string when none is
     * stored.
     */
    public String getLocalImei() {
        MyBluetoothDevice device = (MyBluetoothDevice) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO");
        if (device != null) {
            return device.getImei();
        }
        return "";
    }


    public void fetchGlobalSettings() {
        LoginModel model = getLoginModel();
        int uid = 0;
        String token = "";
        if (model != null) {
            uid = model.getUid();
            token = model.getToken();
        }
        String askLanguage = PrefsHelper.getString("askSpName", "defaultLanguage");
        Map<String, Object> params = new HashMap<>();


        // The request carries an empty parameter map. On success the settings payload is saved; a
        // failure leaves the earlier cached value untouched.
        ApiRequest.request(ApiConfig.GLOBAL_SETTINGS_URL, params, null, GlobalSettingsBean.class, new ApiRequest.Callback<GlobalSettingsBean>() {

            @Override
            public void onSuccess(GlobalSettingsBean mode) {
                handleResponse(mode);
            }

            @Override
            public void onFailure(Exception error) {
                error.getMessage();
            }

            private void handleResponse(GlobalSettingsBean response) {

                if (response == null || response.getData() == null) {
                    return;
                }
                GlobalSettingsBean.GlobalSettings data = response.getData();
                PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_global_setting", data);

            }

        });
    }


    public LoginModel getLoginModel() {
        LoginModel model = (LoginModel) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "askLoginModel");
        return model;
    }


    /**
     * Creates the Volley queue once; later calls keep the existing queue.
     */
    public void initRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AskApplication.getContext());
        }
    }


    public void verifyDevice(final String serialNum, String bluetoothAddress, boolean needJumpToFlashPage) {
        LoginModel model = getLoginModel();
        int uid = 0;
        String token = "";
        // Without a stored login, the request goes out with uid 0 and an empty token.
        if (model != null) {
            uid = model.getUid();
            token = model.getToken();
        }
        String askLanguage = PrefsHelper.getString("askSpName", "defaultLanguage");
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("lang", askLanguage);
        params.put("serialNum", serialNum);
        params.put("bluetoothAddress", bluetoothAddress);
        ApiRequest.request(ApiConfig.MAC_ADDRESS_URL, params, null, MacAddressMode.class, new ApiRequest.Callback<MacAddressMode>() {

            @Override
            public void onSuccess(MacAddressMode mode) {
                handleResponse(mode);
            }

            private void handleResponse(MacAddressMode response) {
                if (response == null || response.getData() == null) {
                    // An empty answer counts as failure unless the serial equals the locally saved
                    // IMEI; in that case no broadcast is sent at all.
                    if (!matchesLocalImei(serialNum)) {
                        broadcastAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
                    }
                } else {
                    MacAddressMode.DataBean data = response.getData();
                    // The server key is stored before the status check, so it is kept even when
                    // the status is not 1.
                    PrefsHelper.putString("askSpName", "sp_encry_serial_number", data.getKey());
                    if (data.getStatus() == 1) {
                        broadcastAction("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
                        return;
                    } else {
                        // Any status other than 1 sends the whole data object as a Serializable
                        // extra named data.
                        broadcastWithExtra("action_record_pen_imei_check_problem", "data", data);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Network errors follow the same rule as an empty answer.
                if (!matchesLocalImei(serialNum)) {
                    broadcastAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
                }
                error.getMessage();
            }
        });
    }

    private boolean matchesLocalImei(String serialNum) {
        String imei = getLocalImei();
        // An empty stored IMEI never matches, so with no saved device every failed check
        // broadcasts FAIL.
        return !TextUtils.isEmpty(imei) && TextUtils.equals(serialNum, imei);
    }

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        // Restricting the intent to the app's own package keeps the broadcast from reaching other
        // apps.
        intent.setPackage(AskApplication.getContext().getPackageName());
        AskApplication.getContext().sendBroadcast(intent);
    }

    private void broadcastWithExtra(String action, String key, Serializable data) {
        Intent intent = new Intent(action);
        intent.setPackage(AskApplication.getContext().getPackageName());
        intent.putExtra(key, data);
        AskApplication.getContext().sendBroadcast(intent);
    }

}

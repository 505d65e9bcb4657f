/*
 * Builds the form fields for one analytics event and sends them through EventLogService. Device
 * brand and model, the Android id, the user fields from NetHeaders and a timestamp in seconds are
 * merged into one map. The call and callback go to the inherited submitRequest, and its int result
 * is returned unchanged.
 */
package app.analytics2;

import android.content.Context;
import android.text.TextUtils;

import app.file.AppInfoUtil;
import app.net.NetHeaders;
import app.net.ResultCallback;
import app.network.RetrofitClient;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import app.user.UuidUtils;

public class EventLogUploader extends NetHeaders {


    public static int uploadEvent(String event, String version, Context context, final ResultCallback<BaseEntity<Object>> callback) {

        String brand = AppInfoUtil.getBrand();
        String model = AppInfoUtil.getModel();
        if (TextUtils.isEmpty(brand)) {
            brand = "Unknow";
        }
        if (TextUtils.isEmpty(model)) {
            model = "Unknow";
        }
        // Example: brand "Google" and model "Pixel 7" give "Google_Pixel-7"; the preset
        // "Unknow_Unknow" is kept only if the replacement throws.
        String deviceName = brand + "_" + model;
        String device = "Unknow_Unknow";
        try {
            device = deviceName.replaceAll(" ", "-");
        }catch (Exception e){
        }
        String android_id = AppInfoUtil.getAndroidId(context);
        if (TextUtils.isEmpty(android_id)) {
            android_id = UuidUtils.generateUuid();
        }
        Map<String, String> params = new HashMap<>();
        NetHeaders.putUserHeaders(params);
        // Any "uuid" entry that putUserHeaders added is dropped before the event fields are set.
        params.remove("uuid");
        params.put("version", version);
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        params.put("time", "" + System.currentTimeMillis() / 1000);
        params.put("event", event);
        params.put("device", device);
        params.put("device_id", android_id);
        params.put("app_name", "scanner");
        if (!params.containsKey("usercode")) {
            params.put("usercode", "none");
        }
        EventLogService api = RetrofitClient.getDefaultService(EventLogService.class);
        return submitRequest(api.uploadEventLog(params), callback);
    }
}

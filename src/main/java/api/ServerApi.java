/*
 * Static entry points to the app's server. Each method builds a form map, or multipart parts for
 * uploads, and fills in the common user fields through putUserHeaders or putUserParts before
 * adding its own fields. It then picks a Retrofit service, with or without the token, and passes
 * the Call and callback to NetHeaders.submitRequest, returning the int that call gives back. The
 * scan-login calls also sign the id, usercode, token, timestamp and salt with buildSign.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.OpenAdResult;
import com.ellevik.scannerhd.core.request.entity.ServerTimeResult;
import com.ellevik.scannerhd.core.request.entity.UpdateInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;

import app.channel.ChannelUtils;
import app.cloud.base.CommonParams;
import app.file.AppInfoUtil;
import org.apache.commons.codec.digest.DigestUtils;
import app.net.NetHeaders;
import app.net.ResultCallback;
import app.network.RetrofitClient;

import user.UserManager;
import app.user.UuidUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 服务器接口
 */
public class ServerApi extends CommonParams {

    /**
     * id is put after putUserHeaders, so it replaces any id that the common fields added.
     */
    public static int cancelScanLogin(String id, ResultCallback<BaseEntity<Object>> resultCallback) {
        ServerApiService service = createWithoutToken(ServerApiService.class);
        Map<String, String> formMap = new HashMap<>();
        putUserHeaders(formMap);
        formMap.put("id", id);
        return NetHeaders.submitRequest(service.cancelScanLogin(formMap), resultCallback);
    }

    /**
     * The version code is read from BaseApplication, but the channel comes from the passed
     * context.
     */
    public static int checkAppUpdate(Context context, ResultCallback<BaseEntity<UpdateInfo>> resultCallback) {
        ServerApiService service = createService(ServerApiService.class, true);
        Map<String, String> formMap = new HashMap<>();
        formMap.put("inner_version", AppInfoUtil.getVersionCode(BaseApplication.getInstance()) + "");
        String channel = ChannelUtils.getChannel(context);
        formMap.put("channel", channel);
        putUserHeaders(formMap);
        return NetHeaders.submitRequest(service.checkUpdateInfo(formMap), resultCallback);
    }

    /**
     * Brand and model fall back to "Unknow" when they are empty and spaces become dashes. For
     * example, brand "Big Co" with model "X 2" gives "Big-Co_X-2".
     */
    public static int reportEvent(String event, String tag, Context context, ResultCallback<BaseEntity<Object>> resultCallback) {
        String brand = AppInfoUtil.getBrand();
        String model = AppInfoUtil.getModel();

        String brandTmp = TextUtils.isEmpty(brand) ? "Unknow" : brand;
        String modelTmp = TextUtils.isEmpty(model) ? "Unknow" : model;
        String deviceTmp = brandTmp + "_" + modelTmp;
        String deviceStr = "Unknow_Unknow";
        // If replaceAll throws, deviceStr keeps "Unknow_Unknow".
        try {
            deviceStr = deviceTmp.replaceAll(" ", "-");
        } catch (Exception e) {
        }

        // TextUtils.isEmpty covers both null and "", so either one falls back to a generated UUID.
        String deviceDUIDOrDUUID = AppInfoUtil.getAndroidId(context);

        if (TextUtils.isEmpty(deviceDUIDOrDUUID)) {
            deviceDUIDOrDUUID = UuidUtils.getUuid();
        }

        Map<String, String> formMap = new HashMap<>();
        putUserHeaders(formMap);

        formMap.remove("uuid"); // 不需要此key
        formMap.put("version", tag);
        // Seconds, not milliseconds. For example, 1500000000123 ms becomes "1500000000".
        formMap.put("time", (System.currentTimeMillis() / 1000) + "");
        formMap.put("event", event);
        formMap.put("device", deviceStr); // 设备信息
        formMap.put("device_id", deviceDUIDOrDUUID); // 设备DUID和DUUID
        formMap.put("app_name", "scanner"); // 应用对应的标识
        if (!formMap.containsKey("usercode")) {
            formMap.put("usercode", "none"); // 如果没有usercode 就设置为 "none"
        }
        // Unlike the other calls, this one goes through RetrofitClient's default service instead
        // of createService or createWithoutToken.
        ServerApiService service = RetrofitClient.getDefaultService(ServerApiService.class);
        return NetHeaders.submitRequest(service.uploadEventLog(formMap), resultCallback);
    }


    /**
     * Field order and names are part of the signed text, so the server must build the same string.
     * With id "7", usercode "u", token "t", timestamp "99" and salt "s" it signs
     * "id=7&usercode=u&token=t&timestamp=99&salt=s".
     */
    private static String buildSign(String id, String usercode, String token, String timestamp, String salt) {
        // md5Hex hashes the UTF-8 bytes of the text and returns 32 lowercase hex characters.
        String signature = "id=" + id + "&usercode=" + usercode + "&token=" + token + "&timestamp=" + timestamp + "&salt=" + salt;
        return DigestUtils.md5Hex(signature);
    }


    /**
     * 获取启动广告信息
     */
    public static int fetchStartupAd(Map<String, String> paramMap, ResultCallback<BaseEntity<OpenAdResult>> resultCallback) {
        // paramMap is the caller's own map, so whatever putUserHeaders adds is also visible to the
        // caller after this returns.
        ServerApiService service = createService(ServerApiService.class, true);
        CommonParams.putUserHeaders(paramMap);
        return NetHeaders.submitRequest(service.fetchStartupAd(paramMap), resultCallback);
    }

    /**
     * 获取服务器时间
     */
    public static int fetchServerTime(ResultCallback<BaseEntity<ServerTimeResult>> resultCallback) {
        ServerApiService service = createWithoutToken(ServerApiService.class);
        HashMap<String, String> formMap = new HashMap<>();
        CommonParams.putUserHeaders(formMap);
        return NetHeaders.submitRequest(service.fetchServerTime(formMap), resultCallback);
    }

    /**
     * usercode and token stay "" when there is no personal info or user info, and a sign is still
     * built from them. For example, id "7" and timestamp 99 with no user signs
     * "id=7&usercode=&token=&timestamp=99&salt=" followed by the salt. generate_timestamp is sent
     * but not signed.
     */
    public static int scanLogin(String id, String generate_timestamp, long timestamp, ResultCallback<BaseEntity<Object>> resultCallback) {
        ServerApiService service = createWithoutToken(ServerApiService.class);
        Map<String, String> formMap = new HashMap<>();
        putUserHeaders(formMap);
        PersonalInfo personalInfo = UserManager.getInstance().getPersonalInfo();
        String token = "";
        String usercode = "";
        if (personalInfo != null) {
            CloudBaseUserInfo user_info = personalInfo.getUser_info();
            if (user_info != null) {
                usercode = user_info.getUsercode();
                token = user_info.getToken();
            }
        }
        String salt = "YOUR_SIGN_SALT";
        String sign = buildSign(id, usercode, token, timestamp + "", salt);
        formMap.put("id", id);
        // The same decimal string of timestamp is used for the sign and for this field, so the
        // server can rebuild the signed text from the form.
        formMap.put("timestamp", timestamp + "");
        formMap.put("generate_timestamp", generate_timestamp);
        formMap.put("sign", sign);
        return NetHeaders.submitRequest(service.scanCode(formMap), resultCallback);
    }

    /**
     * Builds exactly the same fields and sign as scanLogin and differs only in posting to
     * uploadAesData.
     */
    public static int uploadEncryptedData(String id, String generate_timestamp, long timestamp, ResultCallback<BaseEntity<Object>> resultCallback) {
        ServerApiService service = createWithoutToken(ServerApiService.class);
        Map<String, String> formMap = new HashMap<>();
        putUserHeaders(formMap);
        PersonalInfo personalInfo = UserManager.getInstance().getPersonalInfo();
        String token = "";
        String usercode = "";
        if (personalInfo != null) {
            CloudBaseUserInfo user_info = personalInfo.getUser_info();
            if (user_info != null) {
                usercode = user_info.getUsercode();
                token = user_info.getToken();
            }
        }
        String salt = "YOUR_SIGN_SALT";
        String sign = buildSign(id, usercode, token, timestamp + "", salt);
        formMap.put("id", id);
        formMap.put("timestamp", timestamp + "");
        formMap.put("generate_timestamp", generate_timestamp);
        formMap.put("sign", sign);
        return NetHeaders.submitRequest(service.uploadAesData(formMap), resultCallback);
    }


    /**
     * 同步用户
     */
    public static int syncUser(Map<String, String> paramMap, ResultCallback<BaseEntity<Object>> resultCallback) {
        // As with fetchStartupAd, the common fields are written into the caller's map.
        ServerApiService service = createService(ServerApiService.class, true);
        CommonParams.putUserHeaders(paramMap);
        return NetHeaders.submitRequest(service.syncUser(paramMap), resultCallback);
    }

    /**
     * 上传文件
     *
     * @param file           文件
     * @param resultCallback 结果回调
     */
    public static int uploadFile(File file, ResultCallback<BaseEntity<UploadFileBackEntity>> resultCallback) {

        Map<String, RequestBody> params = new HashMap<>();
        CommonParams.putUserParts(params);

        // Every part is a RequestBody, so even the plain value "user" is sent as a body with its
        // own media type.
        params.put("action", RequestBody.create(NetHeaders.MARKDOWN_TYPE, "user"));
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, file);
        // Retrofit puts a PartMap key into Content-Disposition as name="<key>". Because the key
        // closes the quote itself, file "a.jpg" produces name="file"; filename="a.jpg".
        params.put("file\"; filename=\"" + file.getName(), imageBody);

        // This call uses the token-bearing service, unlike cancelScanLogin, fetchServerTime and
        // the scan-login calls.
        ServerApiService service = createServiceWithToken(ServerApiService.class);
        return NetHeaders.submitRequest(service.uploadFileMultipart(params), resultCallback);
    }

}

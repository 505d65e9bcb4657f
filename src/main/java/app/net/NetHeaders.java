/*
 * Builds the identifying fields sent with requests, and wraps a few Retrofit and CallManager
 * calls. The same fields come in two forms. putCommonParts and putUserParts fill a map of
 * RequestBody values, while putCommonHeaders and putUserHeaders fill a map of plain strings. In
 * each pair the user variant first adds the common fields, then the device uuid, then usercode and
 * token from the current user when they are present. submitRequest and cancelRequestsByIds pass
 * calls to CallManager and cancel them by int id, and the two createService methods get Retrofit
 * services from RetrofitClient.
 */
package app.net;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import retrofit2.Call;
import app.file.AppInfoUtil;
import app.file.CollectionUtils;
import app.file.LocaleInfo;
import app.network.CallManager;
import app.network.RetrofitClient;
import user.UserManager;
import app.user.UuidUtils;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetHeaders {

    /**
     * Media types for request builders. Inside this class only MARKDOWN_TYPE is used.
     */
    public static final MediaType OCTET_STREAM_TYPE = MediaType.get("application/octet-stream");
    public static final MediaType MARKDOWN_TYPE = MediaType.get("text/x-markdown; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.get("application/x-www-form-urlencoded");
    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    public static void putCommonParts(Map<String, RequestBody> headers) {
        // Every value is wrapped as a text/x-markdown body, matching the user fields added in
        // putUserParts.
        RequestBody rbUserAgent = RequestBody.create(MARKDOWN_TYPE, getUserAgent());
        RequestBody rbLanguage = RequestBody.create(MARKDOWN_TYPE, LocaleInfo.getPhoneLanguage(BaseApplication.getInstance()));

        RequestBody rbOsVersion = RequestBody.create(MARKDOWN_TYPE, getOsVersion());
        RequestBody rbAppName = RequestBody.create(MARKDOWN_TYPE, "scanner");

        // These four keys match the ones putCommonHeaders writes, so the multipart form and the
        // header form carry the same names.
        headers.put("os", rbOsVersion);

        headers.put("user_agent", rbUserAgent);
        headers.put("language", rbLanguage);
        headers.put("appname", rbAppName);
    }

    public static void putUserParts(Map<String, RequestBody> headers) {
        putCommonParts(headers);

        // The uuid is added whether or not a user is logged in.
        RequestBody rbUuid = RequestBody.create(MARKDOWN_TYPE, UuidUtils.getUuid());
        headers.put("uuid", rbUuid);

        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
        // usercode and token are each added only when the personal info, its user_info and that
        // value are all present and non-empty. A request with no logged-in user therefore carries
        // neither key.
        if (info != null) {
            CloudBaseUserInfo cloudBaseUserInfo = info.getUser_info();
            if (cloudBaseUserInfo != null) {
                String userCode = cloudBaseUserInfo.getUsercode();
                if (!TextUtils.isEmpty(userCode)) {
                    RequestBody rbUserCode = RequestBody.create(MARKDOWN_TYPE, userCode);
                    headers.put("usercode", rbUserCode);
                }

                String token = cloudBaseUserInfo.getToken();
                if (!TextUtils.isEmpty(token)) {
                    RequestBody rbToken = RequestBody.create(MARKDOWN_TYPE, token);
                    headers.put("token", rbToken);
                }
            }
        }
    }

    public static void putCommonHeaders(Map<String, String> parts) {
        parts.put("os", getOsVersion());
        parts.put("user_agent", getUserAgent());
        parts.put("language", LocaleInfo.getPhoneLanguage(BaseApplication.getInstance()));
        parts.put("appname", "scanner");
    }

    public static void putUserHeaders(Map<String, String> parts) {
        putCommonHeaders(parts);

        String uuid = UuidUtils.getUuid();
        parts.put("uuid", uuid);

        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
        if (info != null) {
            CloudBaseUserInfo cloudBaseUserInfo = info.getUser_info();
            // Same rule as putUserParts: a missing or empty usercode or token leaves its key out.
            if (cloudBaseUserInfo != null) {
                String userCode = cloudBaseUserInfo.getUsercode();
                String token = cloudBaseUserInfo.getToken();
                if (!TextUtils.isEmpty(userCode)) {
                    parts.put("usercode", userCode);
                }
                if (!TextUtils.isEmpty(token)) {
                    parts.put("token", token);
                }
            }
        }
    }


    protected static void cancelRequestsByIds(List<Integer> requestIds) {
        // A null or empty list cancels nothing. Otherwise each id goes to CallManager.cancelCall
        // in list order.
        if (CollectionUtils.isNotEmpty(requestIds)) {
            for (int i = 0; i < requestIds.size(); i++) {
                CallManager.getInstance().cancelCall(requestIds.get(i));
            }
        }
    }

    public static <T> int submitRequest(Call<T> call, ResultCallback<T> callback) {
        // Returns the int that CallManager gives when the call is added, the kind of id
        // cancelRequestsByIds takes.
        return CallManager.getInstance().addCall(call, callback);
    }


    // 返回不带扩展名的文件名
    static public String getFileNameWithoutExtension(String filePath) {
        // "a/b.txt" gives "b". "a.d/b" gives "b", because the dot sits before the slash. With no
        // slash the whole input is the file name, and with no dot nothing is cut, so "b.txt" gives
        // "b" and "a/b" gives "b". A null path throws.
        int separatorPos = filePath.lastIndexOf("/");
        int extensionPos = filePath.lastIndexOf(".");
        if (extensionPos == -1) {
            extensionPos = filePath.length();
        }

        // 点号在目录名中时，文件名没有扩展名
        if (extensionPos <= separatorPos) {
            extensionPos = filePath.length();
        }

        return filePath.substring(separatorPos + 1, extensionPos);
    }


    public static <T> T createService(Class<T> serviceClass, boolean bToken) {
    // bToken is forwarded as given, and the third argument is left as an empty string.
    return RetrofitClient.getService(serviceClass, bToken, "");
    }

    public static <T> T createServiceWithToken(Class<T> serviceClass) {
        // Unlike createService, this passes the current user's session address as the base url.
        return RetrofitClient.getService(serviceClass, true, UserManager.getInstance().getSessionId());
    }

    public static String getOsVersion() {
        // Joins the device model and OS version with an underscore, so model M with version 13
        // gives "M_13".
        return AppInfoUtil.getModel() + '_' + AppInfoUtil.getOsVersion();
    }

    public static String getUserAgent() {
        // For a version name 1.2.0 this yields "android/1.2.0".
        return "android" + '/' + AppInfoUtil.getVersionName(BaseApplication.getInstance());
    }
}

/*
 * Sends a profile change to the server. buildProfileJson turns the nickname and avatar into a
 * small JSON string, and updateProfile wraps it, the value from UuidUtils.getUuid() and the user's
 * token as multipart parts, adds the inherited user parts, and submits the call through
 * NetHeaders.
 */
package cloud.pelrivio;

import android.text.TextUtils;

import app.cloud.base.CommonParams;
import app.net.NetHeaders;
import app.net.ResultCallback;
import user.UserManager;
import app.user.UuidUtils;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class ProfileUpdater extends CommonParams {

    /**
     * Empty or null arguments are left out, so both empty gives {} and only a nickname gives an
     * object with just that key; on JSONException the fields already put are still returned.
     */
    private static String buildProfileJson(String nickname, String avatar) {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(nickname)) {
                object.put("nickname", nickname);
            }
            if (!TextUtils.isEmpty(avatar)) {
                object.put("avatar", avatar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static int updateProfile(String nickname, String avatar,
                                    ResultCallback<BaseEntity<CloudUserInfo>> callback) {
        Map<String, RequestBody> params = new HashMap<>();
        RequestBody uuid = RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.getUuid());
        RequestBody profileJson = RequestBody.create(NetHeaders.MARKDOWN_TYPE, buildProfileJson(nickname, avatar));
        RequestBody token = RequestBody.create(NetHeaders.MARKDOWN_TYPE, UserManager.getInstance().getToken());
        params.put("uuid", uuid);
        params.put("content", profileJson);
        params.put("token", token);
        // Runs after the three named parts, so if it puts one of the same keys it replaces that
        // part.
        putUserParts(params);
        // createWithoutToken comes from CommonParams; the token travels here as a form part
        // instead.
        Call<BaseEntity<CloudUserInfo>> call = createWithoutToken(ProfileApi.class)
                .updateUser(params);
        // The int result is passed back unchanged from NetHeaders.submitRequest.
        return NetHeaders.submitRequest(call, callback);
    }
}

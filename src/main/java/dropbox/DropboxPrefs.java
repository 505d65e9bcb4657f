package dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;

/**
 * All values live in the private prefs file "dropbox-auth-scanhd".
 */
public class DropboxPrefs {

    /**
     * Writes only when Auth.getUid() is non-empty and differs from the stored value.
     */
    public static void syncUserId(SharedPreferences prefs) {
        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        if (!TextUtils.isEmpty(uid) && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    /**
     * Clearing stores an empty string, so loadAccount then returns "" rather than null.
     */
    public static void clearAccount(Context ctx) {
        ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE).edit()
                .putString("account", "").apply();
    }

    public static void clearAccessToken(Context ctx) {
        ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE).edit()
                .putString("access-token", "").apply();
    }

    public static void clearUserId(Context ctx) {
        ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE).edit()
                .putString("user-id", "").apply();
    }

    /**
     * An empty or missing stored token falls back to Auth.getOAuth2Token(), which is saved only when non-null.
     * The user-id sync runs on every call.
     */
    public static String loadAccessToken(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
            }
        }
        syncUserId(prefs);
        return accessToken;
    }

    public static String loadAccount(Context ctx) {
        return ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE).getString("account", null);
    }

    public static void saveAccount(Context ctx, String account) {
        ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE)
                .edit()
                .putString("account", account).apply();
    }

    /**
     * Clears the token first and also nulls AuthActivity.result, then clears the account and the
     * user-id.
     */
    public static void logout(Context ctx){
        clearAccessToken(ctx);
        AuthActivity.result = null;
        clearAccount(ctx);
        clearUserId(ctx);
    }

}

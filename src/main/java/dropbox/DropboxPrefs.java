package dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.android.a_2;

/**
 * All values live in the private prefs file "dropbox-auth-scanhd".
 */
public class DropboxPrefs {

    /**
     * Writes only when a_2.b() is non-empty and differs from the stored value.
     */
    public static void syncUserId(SharedPreferences prefs) {
        String uid = a_2.b();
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
     * An empty or missing stored token falls back to a_2.a(), which is saved only when non-null.
     * The user-id sync runs on every call.
     */
    public static String loadAccessToken(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("dropbox-auth-scanhd", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = a_2.a();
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
     * Clears the token first and also nulls AuthActivity.l, then clears the account and the
     * user-id.
     */
    public static void logout(Context ctx){
        clearAccessToken(ctx);
        AuthActivity.l = null;
        clearAccount(ctx);
        clearUserId(ctx);
    }

}

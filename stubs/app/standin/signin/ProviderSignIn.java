/*
 * Stand-in for the sign-in SDKs of WeChat, Google and Facebook together with the provider's app and
 * account server behind them, which can't be had here. A sign-in answers as the provider does once the
 * user agrees: the device's account on that provider (its open id, made once per provider and kept in
 * this app's preferences, as a provider keeps it for the device's account) and a new access token for it.
 */
package standin.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class ProviderSignIn {

    public interface Listener {
        void onSignedIn(String openId, String accessToken);

        void onFailed(Exception e);
    }

    private ProviderSignIn() {
    }

    /**
     * Signs the device's account of the provider ("wechat", "google", "facebook") in; the answer comes
     * later on the main thread, as the provider's app hands it back.
     */
    public static void signIn(Context context, String provider, Listener listener) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("provider_sign_in", Context.MODE_PRIVATE);
        String openId = prefs.getString(provider, null);
        if (openId == null) {
            openId = provider + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(provider, openId).apply();
        }
        final String account = openId;
        final String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSignedIn(account, token));
    }
}

/*
 * Manages the Google sign-in client used for Drive and the signed-in account kept in
 * SharedPreferences. getSignInClient builds a client that asks for email, id, profile, tokens and
 * the drive.file scope, and parks it in cachedSignInClient. Only restoreSignInClient promotes it
 * to signInClient, after which that instance is reused. signOut and revokeAccess drop both
 * references.
 */
package drive;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public class GoogleAuthManager {
    private static GoogleSignInClient signInClient;
    private static GoogleSignInClient cachedSignInClient;
    public static void signOut(Context context) {
        getSignInClient(context).signOut();

        // An empty string, not null, is saved, so getSavedAccount returns "" after sign-out and
        // returns null only if nothing was ever saved.
        saveAccount(context, "");

        signInClient = null;
        cachedSignInClient = null;
    }

    public static String getSavedAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("googledrive-auth-scanhd", Context.MODE_PRIVATE);
        return sp.getString("account", null);
    }

    public static GoogleSignInClient getSignInClient(Context context) {
        if (signInClient == null) {
            // Until restoreSignInClient runs, each call builds and caches a fresh client.
            cachedSignInClient = GoogleSignIn.getClient(context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestId()
                            .requestProfile()
                            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                            .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                            .build());
            return cachedSignInClient;
        }
        return signInClient;
    }

    public static void revokeAccess(Context context) {
        // Revoking needs a promoted client; without one, only the sign-out runs.
        if (signInClient!= null) {
            signInClient.revokeAccess();
        }
        signOut(context);
    }

    public static void saveAccount(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences("googledrive-auth-scanhd", Context.MODE_PRIVATE);
        sp.edit().putString("account", account).apply();
    }

    public static void restoreSignInClient(){
        // An already promoted client is kept, and a null cached client leaves it null.
        if (signInClient == null) {
            signInClient = cachedSignInClient;
        }
    }
}

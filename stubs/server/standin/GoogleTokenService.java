/*
 * Stand-in for Google's token service, which Play services answers on a phone and this host lacks:
 * GoogleAuthUtil.getToken, which the Drive client's credential (GoogleAccountCredential) calls for the account
 * picked on Google's sign-in page. Named in robolectric.properties (with com.google.android.gms.auth among the
 * instrumented packages). Each call hands out a new token for the account and scope, which the Drive stand-in
 * (CloudDriveEndpoints) then accepts.
 */
package standin;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class GoogleTokenService {

    @Implementation
    public static String getToken(Context context, String accountName, String scope) {
        return CloudDriveEndpoints.issueToken("drive", accountName);
    }
}

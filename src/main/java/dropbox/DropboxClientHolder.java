/*
 * Process-wide holder for one Dropbox DbxClientV2. init builds the client once from an access
 * token. getClient returns it, or throws IllegalStateException if init has not run. Later init
 * calls, even with another token, keep the first client.
 */
package dropbox;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import debug.DebugConfigStore;
import okhttp3.OkHttpClient;

public class DropboxClientHolder {

    /**
     * Null until init runs; static, so every caller shares the same client.
     */
    private static DbxClientV2 client;

    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void init(String accessToken) {
        if (client == null) {
            // The debug server switch's test server stands in for Dropbox; the library's own client
            // trusts Dropbox's certificates only.
            boolean testServer = DebugConfigStore.getServerType(0) == 1;
            // With the test server on, the requestor gets a plain new OkHttpClient; otherwise it
            // uses the library's default client.
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .withHttpRequestor(new OkHttp3Requestor(testServer ? new OkHttpClient() : OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            String testHost = "test.docs-app.example";
            // With the switch on, all four host roles point at the same test host; otherwise
            // DbxHost.DEFAULT is used.
            client = new DbxClientV2(requestConfig, accessToken,
                    testServer ? new DbxHost(testHost, testHost, testHost, testHost) : DbxHost.DEFAULT);
        }
    }
}

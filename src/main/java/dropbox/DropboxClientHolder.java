package dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds one process-wide client.
 */
public class DropboxClientHolder {

    private static DbxClientV2 client;

    /**
     * Throws until init has run.
     */
    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * Only the first call builds the client. Later tokens are ignored for the life of the process.
     */
    public static void init(String accessToken) {
        if (client == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            client = new DbxClientV2(requestConfig, accessToken);
        }
    }
}

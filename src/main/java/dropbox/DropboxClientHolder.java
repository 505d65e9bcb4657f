package dropbox;

import com.dropbox.core.e_2;

/**
 * Holds one process-wide client.
 */
public class DropboxClientHolder {

    private static d2.a_2 client;

    /**
     * Throws until init has run.
     */
    public static d2.a_2 getClient() {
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
            e_2 requestConfig = e_2.e("examples-v2-demo")
                    .b(new y1.b_2(y1.b_2.f()))
                    .a();
            client = new d2.a_2(requestConfig, accessToken);
        }
    }
}

/*
 * Caches the server type from the debug store and picks one of three strings by it.
 */
package debug;

import app.network.RetrofitClient;

public class ServerTypeHolder {
    public static volatile int serverType = -1;

    public static int getServerType() {
        if (serverType < 0) {
            serverType = DebugConfigStore.getServerType(0);
        }
        return serverType;
    }

    /**
     * Type 1 picks type1Value, type 2 picks type2Value, and anything else, including the unset
     * default 0, picks defaultValue.
     */
    public static String pickByServerType(String defaultValue, String type1Value, String type2Value) {
        ServerTypeHolder.getServerType();
        int type = serverType;
        if (type != 1) {
            if (type != 2) {
                return defaultValue;
            }
            return type2Value;
        }
        return type1Value;
    }

    public static void setServerType(int type) {
        // The cache is updated before the Retrofit instances are reset and the value is persisted.
        serverType = type;
        RetrofitClient.resetRetrofits();
        DebugConfigStore.setServerType(type);
    }
}

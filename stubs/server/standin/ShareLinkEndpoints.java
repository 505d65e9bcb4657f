/*
 * Stand-in server, share link area: a link to a document on the account's cloud disk (CloudEndpoints).
 * share/generate answers status 2 while the document is not on the disk yet, which the app takes as "upload
 * it, then ask again" (see StandInServer).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareLinkEndpoints {

    /** How long a link stays valid, in days: the app shows the number as it comes ("valid for 7 days"). */
    static final int EXPIRE_DAYS = 7;

    /** The links handed out, by package id. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        server.on("cloud_disk/share/generate", request -> {
            UserEndpoints.Account account = UserEndpoints.signedIn(request);
            if (account == null) {
                return UserEndpoints.expired();
            }
            String packageId = request.value("package_id");
            if (!CloudEndpoints.packageIds(account.usercode).contains(packageId)) {
                return StandInServer.Reply.fail(2, "not uploaded");
            }
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("share_link", server.url("share/" + packageId));
            issued.put(packageId, server.url("share/" + packageId));
            link.put("share_expire_in", EXPIRE_DAYS);
            return StandInServer.Reply.ok(link);
        });
    }

    /** The link handed out for the package, or null. */
    public static String issued(String packageId) {
        return issued.get(packageId);
    }
}

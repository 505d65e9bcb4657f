/*
 * Stand-in server, share link area: a link to a document on the account's cloud disk (CloudEndpoints).
 * share/generate answers status 2 while the document is not on the disk yet, which the app takes as "upload
 * it, then ask again" (see StandInServer). The link opens a page with the document's name and its pages as
 * the disk holds them (share/<id>/<n>.jpg), while the link is valid and the document is on the disk.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareLinkEndpoints {

    /** How long a link stays valid, in days: the app shows the number as it comes ("valid for 7 days"). */
    static final int EXPIRE_DAYS = 7;

    /** The links handed out, by package id. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Whose disk each linked package is on, and until when (in milliseconds) its link is valid. */
    private static final Map<String, String> owners = new ConcurrentHashMap<>();
    private static final Map<String, Long> expiries = new ConcurrentHashMap<>();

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
            owners.put(packageId, account.usercode);
            expiries.put(packageId, System.currentTimeMillis() + EXPIRE_DAYS * 24 * 3600 * 1000L);
            link.put("share_expire_in", EXPIRE_DAYS);
            return StandInServer.Reply.ok(link);
        });
        server.on("share/", ShareLinkEndpoints::sharedPage);
    }

    /** The page of a link (share/<id>) or one of its page images (share/<id>/<n>.jpg, from 1). */
    private static StandInServer.Reply sharedPage(StandInServer.Request request) {
        String[] parts = request.path.split("/");
        String packageId = parts.length > 1 ? parts[1] : "";
        String usercode = owners.get(packageId);
        if (usercode == null || expiries.get(packageId) < System.currentTimeMillis()) {
            return StandInServer.Reply.notFound();
        }
        List<byte[]> pages = CloudEndpoints.pages(usercode, packageId);
        if (pages.isEmpty()) {
            return StandInServer.Reply.notFound();
        }
        if (parts.length > 2) {
            int page = parts[2].matches("[0-9]+\\.jpg") ? Integer.parseInt(parts[2].replace(".jpg", "")) : 0;
            return page < 1 || page > pages.size() ? StandInServer.Reply.notFound()
                    : new StandInServer.Reply(200, "image/jpeg", pages.get(page - 1));
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(CloudEndpoints.packageName(usercode, packageId))).append("</title></head><body><h1>")
                .append(escape(CloudEndpoints.packageName(usercode, packageId))).append("</h1>");
        for (int i = 1; i <= pages.size(); i++) {
            html.append("<img src=\"").append(packageId).append('/').append(i).append(".jpg\" alt=\"Page ").append(i).append("\">");
        }
        html.append("</body></html>");
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The link handed out for the package, or null. */
    public static String issued(String packageId) {
        return issued.get(packageId);
    }
}

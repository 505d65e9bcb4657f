/*
 * Stand-in server, cloud disk area: each account's disk (its space, what its packages use, the sync
 * switch), its packages (a document uploaded as a zip of its page images with a config listing them, in
 * order), their download, rename and deletion, and the backups the app uploads while pages are edited,
 * which the server can restore as packages. The app reaches the disk under cloud_disk/ (ApiUrls) and the
 * backup upload under scanner_api/ (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class CloudEndpoints {

    /** The space of an account's disk unless an operator gives it another (setDiskSpace). */
    private static final long DEFAULT_DISK_SPACE = 200L * 1024 * 1024;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneOffset.UTC);

    private static final Map<String, Disk> disks = new ConcurrentHashMap<>();

    /** One account's disk, known by its usercode. */
    static final class Disk {
        volatile long space = DEFAULT_DISK_SPACE;
        volatile int diskSwitch = 1;
        final Map<String, Package> packages = new LinkedHashMap<>();
        final Map<String, Package> backups = new LinkedHashMap<>();

        synchronized long used() {
            long used = 0;
            for (Package p : packages.values()) {
                used += p.zip.length;
            }
            return used;
        }
    }

    /** A document on the disk: its zip and the page images it holds, in page order. */
    static final class Package {
        String id;
        String name;
        int version;
        long createdAt;
        long updatedAt;
        byte[] zip;
        List<String> files = new ArrayList<>();
    }

    static void register(StandInServer server) {
        server.on("cloud_disk/user/getDiskInfo", request -> withDisk(request, (usercode, disk) -> StandInServer.Reply.ok(diskInfo(usercode, disk))));
        server.on("cloud_disk/user/diskSetting", request -> withDisk(request, (usercode, disk) -> {
            disk.diskSwitch = "1".equals(request.value("disk_switch")) ? 1 : 0;
            return StandInServer.Reply.ok(diskInfo(usercode, disk));
        }));
        server.on("cloud_disk/userPackage/list", request -> withDisk(request, (usercode, disk) -> packageList(server, disk)));
        server.on("cloud_disk/userPackage/rename", request -> withDisk(request, (usercode, disk) -> {
            synchronized (disk) {
                Package p = disk.packages.get(request.value("package_id"));
                if (p == null) {
                    return StandInServer.Reply.fail(1, "No such document");
                }
                p.name = String.valueOf(request.value("package_name"));
                p.updatedAt = parseLong(request.value("updated_at"), p.updatedAt);
                return StandInServer.Reply.ok(null);
            }
        }));
        server.on("cloud_disk/file/upload", request -> withDisk(request, (usercode, disk) -> upload(disk, request)));
        server.on("cloud_disk/file/download", request -> withDisk(request, (usercode, disk) -> {
            synchronized (disk) {
                Package p = disk.packages.get(request.value("id"));
                return p == null ? StandInServer.Reply.fail(1, "No such document") : new StandInServer.Reply(200, "application/zip", p.zip);
            }
        }));
        server.on("cloud_disk/file/delete", request -> withDisk(request, (usercode, disk) -> delete(disk, request.value("package_id"))));
        server.on("cloud_disk/file/batchDelete", request -> withDisk(request, (usercode, disk) -> delete(disk, request.value("package_id_list"))));
        server.on("scanner_api/system/getUploadBackupFlag", request -> StandInServer.Reply.ok(UserEndpoints.signedIn(request) != null));
        server.on("scanner_api/system/getuploadcroppedimageflag", request -> StandInServer.Reply.ok(false));
        server.on("scanner_api/file/uploadBackup", request -> withDisk(request, (usercode, disk) -> backup(disk, request)));
        server.on("cloud_disk/userpackage/backuplist", request -> withDisk(request, (usercode, disk) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (disk) {
                for (Package b : disk.backups.values()) {
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("package_id", b.id);
                    bean.put("file_num", b.files.size());
                    list.add(bean);
                }
            }
            return StandInServer.Reply.ok(list);
        }));
        server.on("cloud_disk/userpackage/backup", request -> withDisk(request, (usercode, disk) -> restore(disk, request.value("package_id"))));
        server.on("cloud_disk/userpackage/deletebackup", request -> withDisk(request, (usercode, disk) -> {
            synchronized (disk) {
                return disk.backups.remove(request.value("package_id")) == null
                        ? StandInServer.Reply.fail(1, "No such backup") : StandInServer.Reply.ok(new LinkedHashMap<>());
            }
        }));
    }

    interface DiskAction {
        StandInServer.Reply run(String usercode, Disk disk) throws Exception;
    }

    private static StandInServer.Reply withDisk(StandInServer.Request request, DiskAction action) throws Exception {
        UserEndpoints.Account account = UserEndpoints.signedIn(request);
        if (account == null) {
            return UserEndpoints.expired();
        }
        return action.run(account.usercode, disk(account.usercode));
    }

    static Disk disk(String usercode) {
        return disks.computeIfAbsent(usercode, key -> new Disk());
    }

    private static Map<String, Object> diskInfo(String usercode, Disk disk) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("usercode", usercode);
        info.put("disk_space", String.valueOf(disk.space));
        info.put("disk_used", String.valueOf(disk.used()));
        info.put("disk_switch", disk.diskSwitch);
        return info;
    }

    private static StandInServer.Reply packageList(StandInServer server, Disk disk) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (disk) {
            for (Package p : disk.packages.values()) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("package_id", p.id);
                bean.put("package_name", p.name);
                bean.put("package_file_num", p.files.size());
                bean.put("file_order", p.files);
                bean.put("package_size", String.valueOf(p.zip.length));
                bean.put("version", String.valueOf(p.version));
                bean.put("created_at", TIME.format(Instant.ofEpochSecond(p.createdAt)));
                bean.put("updated_at", TIME.format(Instant.ofEpochSecond(p.updatedAt)));
                byte[] first = p.files.isEmpty() ? null : entry(p.zip, p.files.get(0));
                if (first != null) {
                    String name = "cloud/" + p.id + "-" + p.version + ".jpg";
                    Files.write(server.file(name).toPath(), first);
                    bean.put("first_img_url", server.url("files/" + name));
                }
                list.add(bean);
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("list", list);
        info.put("total", list.size());
        return StandInServer.Reply.ok(info);
    }

    /** The config's package (id, name, its images in page order) with the zip that holds them. */
    private static Package readUpload(StandInServer.Request request) {
        byte[] zip = request.files.get("file");
        if (zip == null || zip.length == 0) {
            return null;
        }
        JsonObject config;
        try {
            config = JsonParser.parseString(String.valueOf(request.value("config"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        Package p = new Package();
        p.id = config.has("package_id") ? config.get("package_id").getAsString() : null;
        p.name = config.has("package_name") ? config.get("package_name").getAsString() : request.value("folder_name");
        JsonArray images = config.has("images") ? config.getAsJsonArray("images") : new JsonArray();
        for (JsonElement image : images) {
            if (!image.isJsonNull() && entry(zip, image.getAsString()) != null) {
                p.files.add(image.getAsString());
            }
        }
        p.zip = zip;
        return p.files.isEmpty() ? null : p;
    }

    private static StandInServer.Reply upload(Disk disk, StandInServer.Request request) {
        Package p = readUpload(request);
        if (p == null || p.id == null) {
            return StandInServer.Reply.fail(1, "Invalid upload");
        }
        synchronized (disk) {
            Package old = disk.packages.get(p.id);
            if (disk.used() - (old == null ? 0 : old.zip.length) + p.zip.length > disk.space) {
                return StandInServer.Reply.fail(1, "The cloud space is full");
            }
            long now = System.currentTimeMillis() / 1000;
            p.version = old == null ? 1 : old.version + 1;
            p.createdAt = parseLong(request.value("created_at"), old == null ? now : old.createdAt);
            p.updatedAt = parseLong(request.value("updated_at"), now);
            disk.packages.put(p.id, p);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("disk_space", disk.space);
            result.put("disk_used", disk.used());
            result.put("version", String.valueOf(p.version));
            return StandInServer.Reply.ok(result);
        }
    }

    private static StandInServer.Reply delete(Disk disk, String ids) {
        if (ids == null || ids.isEmpty()) {
            return StandInServer.Reply.fail(1, "No document given");
        }
        synchronized (disk) {
            for (String id : ids.split(",")) {
                disk.packages.remove(id.trim());
            }
        }
        return StandInServer.Reply.ok(null);
    }

    /** A backup of edited pages: each page as its processed and its original image, processed first. */
    private static StandInServer.Reply backup(Disk disk, StandInServer.Request request) {
        Package p = readUpload(request);
        if (p == null) {
            return StandInServer.Reply.fail(1, "Invalid upload");
        }
        p.id = UUID.randomUUID().toString().replace("-", "");
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < p.files.size(); i += 2) {
            pages.add(p.files.get(i));
        }
        p.files = pages;
        synchronized (disk) {
            disk.backups.put(p.id, p);
        }
        return StandInServer.Reply.ok(true);
    }

    /** Restores a backup as a package of the same id, its pages named 1.jpg, 2.jpg... in order. */
    private static StandInServer.Reply restore(Disk disk, String id) throws Exception {
        synchronized (disk) {
            Package b = disk.backups.get(id);
            if (b == null) {
                return StandInServer.Reply.fail(1, "No such backup");
            }
            Package p = new Package();
            p.id = b.id;
            p.name = b.name == null || b.name.isEmpty() ? "Recovered document" : b.name;
            Map<String, byte[]> pages = new LinkedHashMap<>();
            for (int i = 0; i < b.files.size(); i++) {
                pages.put((i + 1) + ".jpg", entry(b.zip, b.files.get(i)));
                p.files.add((i + 1) + ".jpg");
            }
            p.zip = zip(pages);
            p.version = 1;
            p.createdAt = System.currentTimeMillis() / 1000;
            p.updatedAt = p.createdAt;
            disk.packages.put(p.id, p);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("disk_space", disk.space);
            result.put("disk_used", disk.used());
            result.put("version", String.valueOf(p.version));
            return StandInServer.Reply.ok(result);
        }
    }

    /** The bytes of the zip's entry of that name, the last path part compared; null if there is none. */
    static byte[] entry(byte[] zip, String name) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                String entryName = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (!e.isDirectory() && entryName.equals(name)) {
                    return in.readAllBytes();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    static byte[] zip(Map<String, byte[]> files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---- what an operator or another device changes, by a test's own call

    /** Gives the account's disk another space in bytes. */
    public static void setDiskSpace(String usercode, long bytes) {
        disk(usercode).space = bytes;
    }

    /** The ids of the account's packages, in upload order. */
    public static List<String> packageIds(String usercode) {
        Disk disk = disk(usercode);
        synchronized (disk) {
            return new ArrayList<>(disk.packages.keySet());
        }
    }

    /** The page images of a package, in page order, as the server holds them. */
    public static List<byte[]> pages(String usercode, String packageId) {
        Disk disk = disk(usercode);
        synchronized (disk) {
            Package p = disk.packages.get(packageId);
            List<byte[]> pages = new ArrayList<>();
            if (p != null) {
                for (String file : p.files) {
                    pages.add(entry(p.zip, file));
                }
            }
            return pages;
        }
    }

    /** A deleted account's disk goes with it. */
    static void removeDisk(String usercode) {
        disks.remove(usercode);
    }

    /** The name of a package on the account's disk, "" if it is not there. */
    static String packageName(String usercode, String packageId) {
        Disk disk = disk(usercode);
        synchronized (disk) {
            Package p = disk.packages.get(packageId);
            return p == null || p.name == null ? "" : p.name;
        }
    }

    /** A document uploaded from another device of the account: the given page images, in order. */
    public static String putPackage(String usercode, String name, List<byte[]> pageImages) throws Exception {
        Package p = new Package();
        p.id = UUID.randomUUID().toString().replace("-", "");
        p.name = name;
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < pageImages.size(); i++) {
            files.put((i + 1) + ".jpg", pageImages.get(i));
            p.files.add((i + 1) + ".jpg");
        }
        p.zip = zip(files);
        p.version = 1;
        p.createdAt = System.currentTimeMillis() / 1000;
        p.updatedAt = p.createdAt;
        Disk disk = disk(usercode);
        synchronized (disk) {
            disk.packages.put(p.id, p);
        }
        return p.id;
    }
}

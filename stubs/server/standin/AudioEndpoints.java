/*
 * Stand-in server, audio area: the transcription tasks of each signed-in account (scanner_api/audio/task/add,
 * start, list, detail, edit, delete, word) and its transcription time (userproduct/list, and the remaining
 * durations in the account's user_info). Every account gets a free allowance when first seen; more time only comes
 * from a test's own call (grantMinutes), standing for a purchase. A started task runs 1 (added) -> 2 (transcribing)
 * -> 3 (done) or 4 (failed). English audio (the app's mode 2102) is transcribed by Debian's pocketsphinx with its
 * US-English model, after sox has converted the uploaded file to 16 kHz mono; other languages get a plain stand-in
 * answer that names the language and the length of the audio. task/word builds the transcript's .docx with
 * Apache POI. Durations are in milliseconds, a product's expiry in epoch seconds, begin times in seconds.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every account's transcription time and every task in static concurrent maps, keyed by
 * usercode and by task id, so all requests share them until the JVM exits. A task must be added
 * before it is started, and it must be done before task/word will build its file. task/add
 * measures the uploaded file with soxi and falls back to the client's duration when that fails.
 * task/start checks the owner, the status and the language, then, under the class lock, charges
 * the free time first and then the bought time that expires soonest. It then queues the work on
 * one daemon thread, which stores the result and sets status 3, or 4 when sox or pocketsphinx
 * fails; list and detail read those fields as they stand.
 */
public final class AudioEndpoints {

    /** The free minutes of a new account (the app's login gift, "200"). */
    static final long FREE_MINUTES = 200;
    static final String TRIAL = "audio_trial";
    private static final long MINUTE_MILLIS = 60_000L;
    private static final long DAY_SECONDS = 24L * 3600;
    private static final String ENGLISH = "2102";
    private static final Map<String, String> LANGUAGES = Map.of("2101", "Chinese", "2102", "English", "5104", "German",
            "5105", "French", "5102", "Spanish", "5106", "Vietnamese", "5108", "Japanese", "5110", "Korean", "5107", "Arabic");
    /** A word line of pocketsphinx's -time output: word, start, end, confidence. */
    private static final Pattern WORD_TIME = Pattern.compile("^(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) (\\d+\\.\\d+)$");

    private static final Map<String, List<Product>> products = new ConcurrentHashMap<>();
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final ExecutorService transcriber = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "standin-transcriber");
        thread.setDaemon(true);
        return thread;
    });

    /** Transcription time an account holds: its length and what is used of it, until it expires. */
    private static final class Product {
        final String id;
        final long duration;
        final long expiresAt;
        final String createdAt = now();
        volatile long used;

        Product(String id, long duration, long expiresAt) {
            this.id = id;
            this.duration = duration;
            this.expiresAt = expiresAt;
        }

        long left() {
            return expiresAt * 1000 > System.currentTimeMillis() ? duration - used : 0;
        }
    }

    private static final class Task {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String owner;
        final String audioId;
        final String createdAt;
        final File file;
        final long duration;
        volatile String name;
        volatile int status = 1;
        volatile List<Map<String, Object>> result;

        Task(String owner, String audioId, String name, String createdAt, File file, long duration) {
            this.owner = owner;
            this.audioId = audioId;
            this.name = name;
            this.createdAt = createdAt;
            this.file = file;
            this.duration = duration;
        }
    }

    private AudioEndpoints() {
    }

    static void register(StandInServer server) {
        server.on("scanner_api/audio/userproduct/list", request -> {
            UserEndpoints.Account account = UserEndpoints.signedIn(request);
            return account == null ? UserEndpoints.expired() : StandInServer.Reply.ok(productList(account.usercode));
        });
        server.on("scanner_api/audio/task/add", request -> add(server, request));
        server.on("scanner_api/audio/task/start", AudioEndpoints::start);
        server.on("scanner_api/audio/task/list", request -> {
            UserEndpoints.Account account = UserEndpoints.signedIn(request);
            if (account == null) {
                return UserEndpoints.expired();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Task task : tasks.values()) {
                if (task.owner.equals(account.usercode)) {
                    list.add(detail(server, task));
                }
            }
            return StandInServer.Reply.ok(list);
        });
        server.on("scanner_api/audio/task/detail", request -> {
            Task task = ownTask(request);
            return task == null ? StandInServer.Reply.fail(1, "No such task") : StandInServer.Reply.ok(detail(server, task));
        });
        server.on("scanner_api/audio/task/delete", request -> {
            Task task = ownTask(request);
            if (task == null) {
                return StandInServer.Reply.fail(1, "No such task");
            }
            tasks.remove(task.id);
            return StandInServer.Reply.ok(null);
        });
        server.on("scanner_api/audio/task/edit", request -> {
            Task task = ownTask(request);
            String name = text(json(request), "taskName");
            if (task == null || name.isEmpty()) {
                return StandInServer.Reply.fail(1, task == null ? "No such task" : "The name is empty");
            }
            task.name = name;
            return StandInServer.Reply.ok(Map.of("taskId", task.id));
        });
        server.on("scanner_api/audio/task/word", request -> word(server, request));
    }

    /**
     * Stands for a purchase of transcription time: the account gets the minutes, valid for the days given.
     */
    public static void grantMinutes(String usercode, long minutes, int days) {
        productsOf(usercode).add(new Product("audio_" + minutes + "min", minutes * MINUTE_MILLIS,
                System.currentTimeMillis() / 1000 + days * DAY_SECONDS));
    }

    /** The user_info fields of the account's transcription time: in all, bought, and free. */
    public static Map<String, Object> remaining(String usercode) {
        long free = 0;
        long bought = 0;
        for (Product product : productsOf(usercode)) {
            if (TRIAL.equals(product.id)) {
                free += product.left();
            } else {
                bought += product.left();
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("total_remain_duration", free + bought);
        info.put("remain_duration", bought);
        info.put("trail_remain_duration", free);
        return info;
    }

    private static List<Product> productsOf(String usercode) {
        return products.computeIfAbsent(usercode, key -> {
            List<Product> list = new ArrayList<>();
            list.add(new Product(TRIAL, FREE_MINUTES * MINUTE_MILLIS, System.currentTimeMillis() / 1000 + 365 * DAY_SECONDS));
            return java.util.Collections.synchronizedList(list);
        });
    }

    private static List<Map<String, Object>> productList(String usercode) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product product : productsOf(usercode)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productId", product.id);
            item.put("createdAt", product.createdAt);
            item.put("duration", product.duration);
            item.put("usedDuration", product.used);
            item.put("expiredIn", product.expiresAt);
            list.add(item);
        }
        return list;
    }

    private static StandInServer.Reply add(StandInServer server, StandInServer.Request request) throws IOException {
        UserEndpoints.Account account = UserEndpoints.signedIn(request);
        if (account == null) {
            return UserEndpoints.expired();
        }
        JsonObject body = json(request);
        String url = text(body, "file");
        String name = url.contains("files/") ? url.substring(url.lastIndexOf("files/") + "files/".length()) : url;
        File file = server.file(name);
        if (name.isEmpty() || !file.isFile()) {
            return StandInServer.Reply.fail(1, "The audio file was not uploaded");
        }
        long duration = measure(file);
        if (duration < 0) {
            duration = body.has("duration") ? body.get("duration").getAsLong() : 0;
        }
        Task task = new Task(account.usercode, text(body, "audioId"), text(body, "taskName"),
                text(body, "createdAt").isEmpty() ? now() : text(body, "createdAt"), file, duration);
        tasks.put(task.id, task);
        Map<String, Object> added = new LinkedHashMap<>();
        added.put("createdAt", task.createdAt);
        added.put("taskId", task.id);
        added.put("taskName", task.name);
        added.put("taskStatus", task.status);
        return StandInServer.Reply.ok(added);
    }

    /** Starts a task in the language asked, when the account has the time for it, which is then used up. */
    private static StandInServer.Reply start(StandInServer.Request request) {
        Task task = ownTask(request);
        if (task == null) {
            return StandInServer.Reply.fail(1, "No such task");
        }
        if (task.status == 2) {
            return StandInServer.Reply.fail(1, "The task is already being transcribed");
        }
        String mode = text(json(request), "modeCode");
        if (!LANGUAGES.containsKey(mode)) {
            return StandInServer.Reply.fail(1, "Unknown language");
        }
        synchronized (AudioEndpoints.class) {
            long need = task.duration;
            if ((Long) remaining(task.owner).get("total_remain_duration") < need) {
                return StandInServer.Reply.fail(1, "Not enough transcription time");
            }
            List<Product> owned = new ArrayList<>(productsOf(task.owner));
            // the free time is used first, then the bought time that expires soonest
            owned.sort((a, b) -> TRIAL.equals(a.id) ? -1 : TRIAL.equals(b.id) ? 1 : Long.compare(a.expiresAt, b.expiresAt));
            for (Product product : owned) {
                long take = Math.min(need, Math.max(0, product.left()));
                product.used += take;
                need -= take;
            }
            task.status = 2;
        }
        transcriber.execute(() -> {
            try {
                task.result = ENGLISH.equals(mode) ? recognize(task.file) : List.of(segment(0,
                        "[" + LANGUAGES.get(mode) + " speech, " + Math.round(task.duration / 1000.0) + " s]"));
                task.status = 3;
            } catch (IOException e) {
                e.printStackTrace();
                task.status = 4;
            }
        });
        return StandInServer.Reply.ok(Map.of("taskId", task.id, "taskStatus", task.status));
    }

    /** The transcript as a Word file, with each part's speaker and begin time when asked. */
    private static StandInServer.Reply word(StandInServer server, StandInServer.Request request) throws IOException {
        Task task = ownTask(request);
        if (task == null || task.status != 3) {
            return StandInServer.Reply.fail(1, task == null ? "No such task" : "The task has no transcript yet");
        }
        JsonObject body = json(request);
        boolean speaker = body.has("showSpeaker") && body.get("showSpeaker").getAsInt() == 1;
        boolean time = body.has("showTimestamp") && body.get("showTimestamp").getAsInt() == 1;
        String name = "word/" + task.id + "-" + UUID.randomUUID() + ".docx";
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(server.file(name).toPath())) {
            document.createParagraph().createRun().setText(task.name);
            for (Map<String, Object> part : task.result) {
                if (speaker || time) {
                    String head = (speaker ? "Speaker " + part.get("speaker") : "") + (speaker && time ? "  " : "")
                            + (time ? clock((Integer) part.get("begin")) : "");
                    XWPFParagraph paragraph = document.createParagraph();
                    paragraph.createRun().setText(head);
                }
                document.createParagraph().createRun().setText(String.valueOf(part.get("text")));
            }
            document.write(out);
        }
        return StandInServer.Reply.ok(Map.of("taskId", task.id, "result", server.url("files/" + name)));
    }

    private static Map<String, Object> detail(StandInServer server, Task task) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("audioId", task.audioId);
        detail.put("createdAt", task.createdAt);
        detail.put("duration", task.duration);
        detail.put("taskId", task.id);
        detail.put("taskName", task.name);
        detail.put("taskResult", task.result);
        detail.put("taskStatus", task.status);
        detail.put("fileUrl", server.url("files/" + task.file.getName()));
        return detail;
    }

    /** English speech as text: one part a pocketsphinx utterance, with its begin time. */
    static List<Map<String, Object>> recognize(File audio) throws IOException {
        File wav = File.createTempFile("standin-audio", ".wav");
        try {
            run("sox", audio.getAbsolutePath(), "-r", "16000", "-c", "1", "-b", "16", wav.getAbsolutePath());
            String output = run("pocketsphinx_continuous", "-infile", wav.getAbsolutePath(), "-time", "yes", "-logfn", "/dev/null");
            List<Map<String, Object>> parts = new ArrayList<>();
            String text = null;
            for (String line : output.split("\n")) {
                Matcher word = WORD_TIME.matcher(line.trim());
                if (!word.matches()) {
                    text = line.trim();
                } else if ("<s>".equals(word.group(1)) && text != null && !text.isEmpty()) {
                    parts.add(segment((int) Double.parseDouble(word.group(2)), text));
                    text = null;
                }
            }
            return parts;
        } finally {
            wav.delete();
        }
    }

    /** The length of the audio in milliseconds as sox reads it, -1 when it can't. */
    private static long measure(File audio) {
        try {
            return Math.round(Double.parseDouble(run("soxi", "-D", audio.getAbsolutePath()).trim()) * 1000);
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> segment(int begin, String text) {
        Map<String, Object> part = new LinkedHashMap<>();
        part.put("begin", begin);
        part.put("speaker", 1);
        part.put("text", text);
        return part;
    }

    private static Task ownTask(StandInServer.Request request) {
        UserEndpoints.Account account = UserEndpoints.signedIn(request);
        Task task = tasks.get(text(json(request), "taskId"));
        return account == null || task == null || !task.owner.equals(account.usercode) ? null : task;
    }

    private static JsonObject json(StandInServer.Request request) {
        try {
            return JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String clock(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().close();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException(String.join(" ", command) + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return new String(output, StandardCharsets.UTF_8);
    }
}

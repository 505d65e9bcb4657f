/*
 * Stand-in server, OCR area: text recognition of page images (Debian's tesseract-ocr), their conversion to Word
 * (.docx) and Excel (.xlsx) files built with Apache POI, and the translation of a page (its text recognized, then
 * translated by Debian's apertium where it has the language pair, else answered unchanged). Files the app uploads
 * or downloads live in the server's files dir, served under files/ and scanner_file/. Word and Excel are VIP: a
 * device whose user is not VIP gets status 2000101, which the app answers with its purchase page.
 */
package standin;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OcrEndpoints {

    /** The status the app reads as "VIP needed" (OcrFormModel.CODE_MAX_TIMES, the batch tasks' common error). */
    static final int NOT_VIP = 2000101;

    /** The app's OCR language codes (OcrLanguageHelper.toOcrLanguageCode) as tesseract's. */
    private static final Map<String, String> OCR_LANGUAGES = Map.of("ENG", "eng", "CHN_ENG", "chi_sim+eng",
            "GER", "deu", "FRE", "fra", "SPA", "spa", "ITA", "ita", "POR", "por", "KOR", "kor", "JAP", "jpn", "RUS", "rus");
    /** The translation codes (LangSelectorTab) as tesseract's and apertium's languages, with their names. */
    private static final String[][] TRANSLATION_LANGUAGES = {
            {"en", "eng", "English"}, {"zh-CN", "chi_sim", "Chinese (Simplified)"}, {"es", "spa", "Spanish"},
            {"fr", "fra", "French"}, {"de", "deu", "German"}, {"it", "ita", "Italian"}, {"pt", "por", "Portuguese"},
            {"ca", "cat", "Catalan"}, {"ja", "jpn", "Japanese"}, {"ko", "kor", "Korean"}, {"ru", "rus", "Russian"}};

    private OcrEndpoints() {
    }

    static void register(StandInServer server) {
        // POI logs through log4j's API; its simple logger spares the warning that no log4j core is there
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        server.on("batchocr/upload", request -> {
            byte[] image = request.files.get("data");
            return image == null ? StandInServer.Reply.fail(1, "no image") : StandInServer.Reply.ok(Map.of("file_name", store(server, image, ".jpg")));
        });
        server.on("batchocr/analyse", request -> {
            File image = server.file(String.valueOf(request.value("file_name")));
            if (!image.isFile()) {
                return StandInServer.Reply.fail(1, "no image named " + request.value("file_name"));
            }
            return StandInServer.Reply.ok(Map.of("ocrResultList", lines(recognize(image, ocrLanguage(request.value("spec_lang"))))));
        });
        server.on("scanner_api/file/upload", request -> {
            byte[] data = request.files.get("file");
            if (data == null) {
                return StandInServer.Reply.fail(1, "no file");
            }
            String name = request.fileNames.get("file");
            return StandInServer.Reply.ok(Map.of("file_url", store(server, data, name.contains(".") ? name.substring(name.lastIndexOf('.')) : "")));
        });
        server.on("scanner_file/", request -> StandInServer.Reply.file(server.file(request.path.substring("scanner_file/".length())),
                "application/octet-stream"));
        server.on("scanner_api/image/toword", request -> {
            if (!isVip(request)) {
                return StandInServer.Reply.fail(NOT_VIP, "Word needs VIP");
            }
            List<String> pages = new ArrayList<>();
            for (String name : String.valueOf(request.value("file")).split(",")) {
                File image = server.file(name.trim());
                if (!image.isFile()) {
                    return StandInServer.Reply.fail(1, "no image named " + name);
                }
                pages.add(recognize(image, ocrLanguage(request.value("spec_lang"))).trim());
            }
            String docx = store(server, word(pages), ".docx");
            return StandInServer.Reply.ok(Map.of("url", server.url("files/" + docx), "text", String.join("\n\n", pages)));
        });
        server.on("ocr/multichanformanalyse", request -> {
            if (!isVip(request)) {
                return StandInServer.Reply.fail(NOT_VIP, "Excel needs VIP");
            }
            byte[] image = request.files.get("data");
            if (image == null) {
                return StandInServer.Reply.fail(1, "no image");
            }
            File file = server.file(store(server, image, ".jpg"));
            List<List<List<String>>> sheets = List.of(table(file, ocrLanguage(request.value("spec_lang"))));
            return StandInServer.Reply.ok(Map.of("url", server.url("files/" + store(server, excel(sheets), ".xlsx"))));
        });
        server.on("ocr/excel/merge", request -> {
            if (!isVip(request)) {
                return StandInServer.Reply.fail(NOT_VIP, "Excel needs VIP");
            }
            List<List<List<String>>> sheets = new ArrayList<>();
            for (String url : String.valueOf(request.value("files")).split(",")) {
                File file = server.file(url.substring(url.lastIndexOf('/') + 1));
                if (!file.isFile()) {
                    return StandInServer.Reply.fail(1, "no sheet at " + url);
                }
                sheets.add(readFirstSheet(file));
            }
            return StandInServer.Reply.ok(Map.of("url", server.url("files/" + store(server, excel(sheets), ".xlsx"))));
        });
        server.on("scanner_api/translation/picture", request -> {
            byte[] image = request.files.get("file");
            if (image == null) {
                return StandInServer.Reply.fail(1, "no image");
            }
            String from = String.valueOf(request.value("from"));
            String to = String.valueOf(request.value("to"));
            File file = server.file(store(server, image, ".jpg"));
            String text = recognize(file, "auto".equals(from) ? installed("eng+chi_sim") : installed(tesseractOf(from))).trim();
            if ("auto".equals(from)) {
                from = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh-CN" : "en";
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("file", Base64.getEncoder().encodeToString(image));
            result.put("fromText", text);
            result.put("toText", translate(text, from, to));
            return StandInServer.Reply.ok(result);
        });
        server.on("scanner_api/translation/languagelist", request -> StandInServer.Reply.ok(languageList()));
    }

    private static boolean isVip(StandInServer.Request request) {
        UserEndpoints.User user = UserEndpoints.user(request);
        return user != null && user.isVip();
    }

    /** Keeps the bytes in the files dir under a new name, which it returns. */
    private static String store(StandInServer server, byte[] data, String extension) throws IOException {
        String name = UUID.randomUUID() + extension;
        Files.write(server.file(name).toPath(), data);
        return name;
    }

    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** The app's OCR code as tesseract's languages; Auto (or an unknown code) is every installed one. */
    static String ocrLanguage(String code) throws IOException {
        return installed(code == null ? null : OCR_LANGUAGES.get(code));
    }

    private static String tesseractOf(String translationCode) {
        for (String[] language : TRANSLATION_LANGUAGES) {
            if (language[0].equals(translationCode)) {
                return language[1];
            }
        }
        return null;
    }

    /** The languages asked for that tesseract has here, else all it has (English and Chinese first). */
    static String installed(String wanted) throws IOException {
        List<String> have = lines(run(null, "tesseract", "--list-langs"));
        have.remove(0);
        have.remove("osd");
        List<String> use = new ArrayList<>();
        for (String language : (wanted == null ? "" : wanted).split("\\+")) {
            if (have.contains(language)) {
                use.add(language);
            }
        }
        if (use.isEmpty()) {
            for (String language : new String[]{"eng", "chi_sim"}) {
                if (have.remove(language)) {
                    use.add(language);
                }
            }
            use.addAll(have);
        }
        return String.join("+", use);
    }

    static String recognize(File image, String languages) throws IOException {
        return run(null, "tesseract", image.getAbsolutePath(), "stdout", "-l", languages);
    }

    /**
     * The image's text as a table: a row for each line that tesseract finds, top to bottom, its words split
     * into cells where the gap between two words is wider than twice the line's height.
     */
    static List<List<String>> table(File image, String languages) throws IOException {
        Map<String, List<String[]>> lines = new LinkedHashMap<>();
        TreeMap<Integer, String> tops = new TreeMap<>();
        for (String row : run(null, "tesseract", image.getAbsolutePath(), "stdout", "-l", languages, "tsv").split("\n")) {
            String[] column = row.split("\t");
            if (column.length < 12 || !"5".equals(column[0]) || column[11].trim().isEmpty()) {
                continue;
            }
            String line = column[2] + "." + column[3] + "." + column[4];
            if (!lines.containsKey(line)) {
                tops.put(Integer.parseInt(column[7]) * 10000 + tops.size(), line);
            }
            lines.computeIfAbsent(line, key -> new ArrayList<>()).add(column);
        }
        List<List<String>> rows = new ArrayList<>();
        for (String line : tops.values()) {
            List<String> cells = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            int lastRight = -1;
            for (String[] word : lines.get(line)) {
                int left = Integer.parseInt(word[6]);
                if (lastRight >= 0 && left - lastRight > 2 * Integer.parseInt(word[9])) {
                    cells.add(cell.toString());
                    cell.setLength(0);
                }
                cell.append(cell.length() == 0 ? "" : " ").append(word[11].trim());
                lastRight = left + Integer.parseInt(word[8]);
            }
            cells.add(cell.toString());
            rows.add(cells);
        }
        return rows;
    }

    private static byte[] word(List<String> pages) throws IOException {
        try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int page = 0; page < pages.size(); page++) {
                List<String> lines = lines(pages.get(page));
                for (int i = 0; i < lines.size(); i++) {
                    XWPFRun run = document.createParagraph().createRun();
                    run.setText(lines.get(i));
                    if (i == lines.size() - 1 && page < pages.size() - 1) {
                        run.addBreak(BreakType.PAGE);
                    }
                }
            }
            document.write(out);
            return out.toByteArray();
        }
    }

    /** A workbook with a sheet for each table given, "Page 1", "Page 2"... */
    private static byte[] excel(List<List<List<String>>> sheets) throws IOException {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int s = 0; s < sheets.size(); s++) {
                Sheet sheet = workbook.createSheet("Page " + (s + 1));
                List<List<String>> rows = sheets.get(s);
                for (int r = 0; r < rows.size(); r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows.get(r).size(); c++) {
                        row.createCell(c).setCellValue(rows.get(r).get(c));
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private static List<List<String>> readFirstSheet(File file) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = Files.newInputStream(file.toPath()); Workbook workbook = WorkbookFactory.create(in)) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    cells.add(cell == null ? "" : formatter.formatCellValue(cell));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** The text through apertium when it has the pair (e.g. en to es), else unchanged. */
    static String translate(String text, String from, String to) throws IOException {
        String pair = tesseractOf(from) + "-" + tesseractOf(to);
        if (text.isEmpty() || !new File("/usr/share/apertium/modes/" + pair + ".mode").isFile()) {
            return text;
        }
        return run(text, "apertium", "-u", pair).trim();
    }

    /** The translation languages, as the app's language picker lists them: automatic detection, then the rest. */
    private static List<Map<String, Object>> languageList() {
        List<Map<String, Object>> languages = new ArrayList<>();
        for (String[] language : TRANSLATION_LANGUAGES) {
            languages.add(Map.of("type", 0, "language", language[2], "code", language[0]));
        }
        return List.of(Map.of("category", "-", "list", List.of(Map.of("type", 0, "language", "Detect language", "code", "auto"))),
                Map.of("category", "Languages", "list", languages));
    }

    private static String run(String input, String... command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
        // one thread: tesseract's OpenMP threads crawl when the machine's cores are busy with the build
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        Process process = builder.start();
        try (OutputStream stdin = process.getOutputStream()) {
            if (input != null) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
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

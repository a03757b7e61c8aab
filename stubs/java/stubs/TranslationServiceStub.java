/*
 * Requests pass through handle, where a path set by override is answered first, then routed by
 * method and path; uploads are kept in the shared tasks map, each status poll adds 50 to a
 * processing task's progress so it completes on the second poll, and translated previews and
 * downloads answer 409 until then.
 */
package stubs;

// Stands in for the translation service the app calls through ApiClient/ApiService (which can't be
// had here): a small HTTP server on 127.0.0.1 serving every ApiService endpoint plus the static
// privacy/terms pages. Answers are worked from the request; the "translation" is a plain marking
// of the input with the target language. Run alone: java -cp <classes>:<gson.jar> stubs.TranslationServiceStub [port]

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TranslationServiceStub {
    private static final Gson GSON = new Gson();
    private static final String[][] TEXT_LANGS = {
        {"auto", "自动检测", "Auto"}, {"zh", "中文", "Chinese"}, {"en", "英文", "English"},
        {"th", "泰文", "Thai"}, {"vi", "越南文", "Vietnamese"}, {"id", "印尼文", "Indonesian"},
        {"ms", "马来文", "Malay"}};
    private static final String[][] IMAGE_LANGS = {
        {"auto", "自动检测", "Auto"}, {"zh", "中文", "Chinese"}, {"en", "英语", "English"},
        {"ja", "日语", "Japanese"}, {"fr", "法语", "French"}, {"ru", "俄语", "Russian"},
        {"ko", "韩语", "Korean"}, {"pt", "葡萄牙语", "Portuguese"}, {"th", "泰语", "Thai"},
        {"es", "西班牙语", "Spanish"}, {"it", "意大利语", "Italian"}, {"hi", "印地语", "Hindi"},
        {"pl", "波兰语", "Polish"}, {"vi", "越南语", "Vietnamese"}, {"id", "印尼语", "Indonesian"}};
    /** Test control: path -> {status, body}; answers that path in place of the computed answer. */
    private static final Map<String, Object[]> OVERRIDES = new ConcurrentHashMap<>();
    private static TranslationServiceStub app;

    private final HttpServer server;
    private final Map<String, String[]> users = new ConcurrentHashMap<>(); // name -> {password, id}
    private final Map<String, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicInteger ids = new AtomicInteger();

    private static final class Task {
        String id, filename, status = "processing", targetLang, uploadTime, resultPath, error, userId;
        int progress;
        byte[] data;
    }

    private TranslationServiceStub(HttpServer server) { this.server = server; }

    public static TranslationServiceStub start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            TranslationServiceStub stub = new TranslationServiceStub(s);
            s.createContext("/", stub::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "translation-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub could not bind port " + port, e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    public static synchronized String installForApp() {
        if (app == null) app = start(0);
        System.setProperty("taldezo.api.baseUrl", app.baseUrl());
        return app.baseUrl();
    }

    /** Makes every running stub answer {@code path} (e.g. "/api/languages") with this status and JSON body. */
    public static void override(String path, int status, String json) { OVERRIDES.put(path, new Object[]{status, json}); }

    public static void clearOverrides() { OVERRIDES.clear(); }

    public static void main(String[] args) throws Exception {
        TranslationServiceStub stub;
        if (args.length > 0) stub = start(Integer.parseInt(args[0]));
        else {
            try { stub = start(8000); } catch (IllegalStateException e) { stub = start(0); }
        }
        System.out.println("Translation service stand-in at " + stub.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Object[] o = OVERRIDES.get(path);
            if (o != null) { send(ex, (Integer) o[0], "application/json; charset=utf-8", ((String) o[1]).getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/api/languages")) json(ex, 200, languages(TEXT_LANGS));
            else if (method.equals("GET") && path.equals("/api/languages/image")) json(ex, 200, languages(IMAGE_LANGS));
            else if (method.equals("POST") && path.equals("/api/auth/register")) register(ex, multipart(ex));
            else if (method.equals("POST") && path.equals("/api/auth/login")) login(ex, multipart(ex));
            else if (method.equals("POST") && path.equals("/api/text/translate")) translateText(ex, multipart(ex));
            else if (method.equals("POST") && path.equals("/api/image/translate")) translateImage(ex, multipart(ex));
            else if (method.equals("POST") && path.equals("/api/docs/upload")) upload(ex, multipart(ex));
            else if (method.equals("GET") && path.equals("/api/docs/list")) list(ex, query.get("user_id"));
            else if (method.equals("GET") && path.startsWith("/api/docs/status/")) status(ex, task(path));
            else if (method.equals("GET") && path.startsWith("/api/docs/preview/")) preview(ex, task(path), query.getOrDefault("type", "translated"));
            else if (method.equals("GET") && path.startsWith("/api/docs/download/")) download(ex, task(path));
            else if (method.equals("DELETE") && path.startsWith("/api/docs/")) delete(ex, path.substring("/api/docs/".length()));
            else if (method.equals("GET") && path.equals("/static/privacy.html")) page(ex, "隐私政策", "我们仅为完成翻译而处理您提交的文本、图片和文档，不会出售或向第三方披露您的个人信息。");
            else if (method.equals("GET") && path.equals("/static/terms.html")) page(ex, "用户协议", "使用本翻译服务即表示您同意遵守本协议，并对所提交内容的合法性负责。");
            else json(ex, 404, msg(false, "未找到"));
        } catch (Exception e) {
            json(ex, 500, msg(false, "服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void register(HttpExchange ex, Map<String, Part> p) throws IOException {
        String name = text(p, "username").trim(), pw = text(p, "password");
        if (name.isEmpty() || pw.isEmpty()) { json(ex, 200, msg(false, "用户名和密码不能为空")); return; }
        String id = "u" + ids.incrementAndGet();
        if (users.putIfAbsent(name, new String[]{pw, id}) != null) { json(ex, 200, msg(false, "用户名已存在")); return; }
        JsonObject o = msg(true, "注册成功");
        o.addProperty("user_id", id);
        json(ex, 200, o);
    }

    private void login(HttpExchange ex, Map<String, Part> p) throws IOException {
        String[] user = users.get(text(p, "username").trim());
        if (user == null) { json(ex, 404, msg(false, "用户名不存在")); return; }
        if (!user[0].equals(text(p, "password"))) { json(ex, 401, msg(false, "密码错误")); return; }
        JsonObject o = msg(true, "登录成功");
        o.addProperty("token", "tok-" + user[1] + "-" + UUID.randomUUID());
        o.addProperty("user_id", user[1]);
        json(ex, 200, o);
    }

    private void translateText(HttpExchange ex, Map<String, Part> p) throws IOException {
        String target = text(p, "target_lang"), input = text(p, "text");
        if (!supports(TEXT_LANGS, target) || target.equals("auto")) { json(ex, 200, msg(false, "不支持的目标语言: " + target)); return; }
        if (input.trim().isEmpty()) { json(ex, 200, msg(false, "文本为空")); return; }
        List<String> out = new ArrayList<>();
        String[] pieces = "true".equals(text(p, "split_enable")) ? input.split("(?<=[。！？.!?])\\s*") : new String[]{input};
        for (String s : pieces) out.add("[" + target + "] " + s);
        JsonObject o = msg(true, null), result = new JsonObject();
        result.add("output", GSON.toJsonTree(out));
        o.add("result", result);
        json(ex, 200, o);
    }

    private void translateImage(HttpExchange ex, Map<String, Part> p) throws IOException {
        String target = text(p, "target_lang");
        if (target.equals("auto") || !(supports(IMAGE_LANGS, target) || supports(TEXT_LANGS, target))) { json(ex, 400, msg(false, "不支持的目标语言")); return; }
        Part img = p.get("image");
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage src = img == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(img.data));
        if (src == null) { json(ex, 400, msg(false, "无法识别的图片")); return; }
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, null);
        int band = Math.max(12, h / 6);
        g.setColor(new Color(0x8A, 0x63, 0xFF, 200));
        g.fillRect(0, h - band, w, band);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, band * 2 / 3)));
        g.drawString(text(p, "source_lang") + " -> " + target, 4, h - band / 4);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        send(ex, 200, "image/jpeg", bytes.toByteArray());
    }

    private void upload(HttpExchange ex, Map<String, Part> p) throws IOException {
        Part file = null;
        for (Part part : p.values()) if (part.filename != null) file = part;
        String target = text(p, "target_lang");
        if (file == null) { json(ex, 400, msg(false, "缺少文件")); return; }
        if (target.equals("auto") || !(supports(TEXT_LANGS, target) || supports(IMAGE_LANGS, target))) { json(ex, 400, msg(false, "不支持的目标语言")); return; }
        Task t = new Task();
        t.id = "t" + ids.incrementAndGet();
        t.filename = file.filename;
        t.targetLang = target;
        t.data = file.data;
        t.userId = p.containsKey("user_id") ? text(p, "user_id") : null;
        t.uploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        tasks.put(t.id, t);
        JsonObject o = msg(true, null);
        o.addProperty("task_id", t.id);
        json(ex, 200, o);
    }

    private void list(HttpExchange ex, String userId) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (tasks) { for (Task t : tasks.values()) if (Objects.equals(t.userId, userId)) out.add(0, taskJson(t)); }
        JsonObject o = msg(true, null);
        o.add("list", GSON.toJsonTree(out));
        json(ex, 200, o);
    }

    private void status(HttpExchange ex, Task t) throws IOException {
        if (t == null) { json(ex, 404, msg(false, "任务不存在")); return; }
        synchronized (t) { // each status call moves the task on by half
            if (t.status.equals("processing") && (t.progress += 50) >= 100) {
                t.progress = 100;
                t.status = "completed";
                t.resultPath = "results/" + t.id + ".pdf";
            }
        }
        JsonObject o = msg(true, null);
        o.add("task", GSON.toJsonTree(taskJson(t)));
        json(ex, 200, o);
    }

    private void preview(HttpExchange ex, Task t, String type) throws IOException {
        if (t == null) { json(ex, 404, msg(false, "任务不存在")); return; }
        if (type.equals("original")) send(ex, 200, "application/pdf", isPdf(t.data) ? t.data : pdf(documentPages(t, null)));
        else if (!t.status.equals("completed")) json(ex, 409, msg(false, "任务未完成"));
        else send(ex, 200, "application/pdf", pdf(documentPages(t, t.targetLang)));
    }

    private void download(HttpExchange ex, Task t) throws IOException {
        if (t == null) { json(ex, 404, msg(false, "任务不存在")); return; }
        if (!t.status.equals("completed")) { json(ex, 409, msg(false, "任务未完成")); return; }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"translated_" + t.id + ".pdf\"");
        send(ex, 200, "application/pdf", pdf(documentPages(t, t.targetLang)));
    }

    private void delete(HttpExchange ex, String id) throws IOException {
        boolean removed = tasks.remove(id) != null;
        json(ex, removed ? 200 : 404, msg(removed, removed ? null : "任务不存在"));
    }

    private void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- documents and PDF

    private Task task(String path) { return tasks.get(path.substring(path.lastIndexOf('/') + 1)); }

    private static Map<String, Object> taskJson(Task t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id); m.put("filename", t.filename); m.put("status", t.status); m.put("target_lang", t.targetLang);
        m.put("progress", t.progress); m.put("upload_time", t.uploadTime); m.put("result_path", t.resultPath); m.put("error", t.error);
        return m;
    }

    private static boolean isPdf(byte[] d) { return d.length > 4 && new String(d, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"); }

    /** The document's text in pages: a PDF keeps its page count and its (...) Tj strings, other files give their text lines. */
    private static List<List<String>> documentPages(Task t, String target) {
        List<String> lines = new ArrayList<>();
        int pageCount;
        if (isPdf(t.data)) {
            String raw = new String(t.data, StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(raw);
            pageCount = 0;
            while (m.find()) pageCount++;
            Matcher s = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj").matcher(raw);
            while (s.find()) lines.add(s.group(1).replaceAll("\\\\(.)", "$1"));
        } else {
            for (String l : new String(t.data, StandardCharsets.UTF_8).split("\\r?\\n")) if (!l.trim().isEmpty()) lines.add(l.trim());
            pageCount = (lines.size() + 39) / 40;
        }
        pageCount = Math.max(1, pageCount);
        List<List<String>> pages = new ArrayList<>();
        int per = Math.max(1, (lines.size() + pageCount - 1) / pageCount);
        for (int i = 0; i < pageCount; i++) {
            List<String> page = new ArrayList<>();
            page.add((target == null ? "Original: " : "Translated to " + target + ": ") + t.filename + " (" + (i + 1) + "/" + pageCount + ")");
            for (String l : lines.subList(Math.min(lines.size(), i * per), Math.min(lines.size(), (i + 1) * per)))
                page.add(target == null ? l : "[" + target + "] " + l);
            pages.add(page);
        }
        return pages;
    }

    /** A plain uncompressed PDF, one object per page, so page objects can be counted in the bytes. */
    static byte[] pdf(List<List<String>> pages) {
        int n = pages.size();
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            StringBuilder c = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
            for (String l : pages.get(i)) c.append('(').append(pdfText(l)).append(") Tj T*\n");
            c.append("ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\').append(ch);
            else b.append(ch >= 32 && ch < 127 ? ch : '?');
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static final class Part { String filename; byte[] data; }

    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part p = new Part();
                p.filename = file.find() ? file.group(1) : null;
                p.data = Arrays.copyOfRange(body, headerEnd + 4, next);
                parts.put(name.group(1), p);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, Part> p, String name) {
        Part part = p.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static boolean supports(String[][] langs, String code) {
        for (String[] l : langs) if (l[0].equals(code)) return true;
        return false;
    }

    private static JsonObject languages(String[][] langs) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] l : langs) list.add(Map.of("code", l[0], "name", l[1], "name_en", l[2]));
        JsonObject o = msg(true, null), data = new JsonObject();
        data.add("list", GSON.toJsonTree(list));
        o.add("data", data);
        return o;
    }

    private static JsonObject msg(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", ok);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}

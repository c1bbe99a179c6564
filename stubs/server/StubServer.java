// Stand-in for the app's backend server: a JDK HttpServer on 127.0.0.1 at the port of the app's url resource, answering /meav/ from state seeded by stubs/server/seed.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.Data.Template;
import server.Data.User;
import server.Data.Work;

/**
 * Tests call {@code StubServer.start()} once and {@code StubServer.get().reset()} before each test; {@code main} starts it
 * and blocks. Payments stay unpaid and users stay non-VIP unless a test calls {@link #setPaid} or {@link #setVip}.
 */
public class StubServer {
    /** The port of the app's `url` string resource, where the app looks for its server. */
    static final int PORT = urlPort();
    private static final String STOP_KEY = "server.StubServer.stop";
    private static StubServer instance;
    private final HttpServer http;
    private final Api api = new Api(Data.load());

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once per JVM (a copy that another class loader started is stopped first) and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            Object other = System.getProperties().get(STOP_KEY);
            if (other instanceof Runnable) ((Runnable) other).run();
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server cannot bind 127.0.0.1:" + PORT, e);
            }
            final HttpServer started = instance.http;
            System.getProperties().put(STOP_KEY, (Runnable) () -> started.stop(0));
        }
        return instance;
    }

    private static int urlPort() {
        try {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"url\">\\s*http://127\\.0\\.0\\.1:(\\d+)/").matcher(strings);
            if (m.find()) return Integer.parseInt(m.group(1));
        } catch (IOException e) {
            // no resources beside: the default port
        }
        return 18080;
    }

    public static StubServer get() {
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on " + Api.BASE);
        Thread.currentThread().join();
    }

    /** Reloads the whole state from the seed file. */
    public synchronized void reset() {
        api.d = Data.load();
    }

    // ---- test-only calls

    /** Makes the user a VIP for a year from now (vipId/vipType of the first non-bill-point package), or not a VIP. */
    public synchronized void setVip(String userId, boolean vip) {
        User u = api.d.user(userId);
        long now = System.currentTimeMillis();
        u.vipId = vip ? api.d.s.vips.get(0).id : null;
        u.vipType = vip ? "1" : null;
        u.vipStartTime = vip ? now - 60000 : 0;
        u.vipEndTime = vip ? now + 365 * 86400000L : 0;
    }

    /** Gives the user a phone-bill package at this discount (per mille; 0 free), running from a minute ago for a year. */
    public synchronized void setPackage(String userId, int discount) {
        User u = api.d.user(userId);
        u.discount = discount;
        u.packageStartTime = System.currentTimeMillis() - 60000;
        u.packageEndTime = u.packageStartTime + 365 * 86400000L;
    }

    /** Marks a payment (render, recharge item, VIP or bill point order) paid and gives what it bought; false if unknown or paid. */
    public synchronized boolean setPaid(String paymentId) {
        return api.pay(api.d.payment(paymentId));
    }

    /** The id of the last payment or bill point order the server created, or null. */
    public synchronized String lastPaymentId() {
        List<Data.Payment> all = api.d.payments;
        return all.isEmpty() ? null : all.get(all.size() - 1).id;
    }

    /** common/config's update flag: "0" none, "1" optional, "2" forced. */
    public synchronized void setUpdate(String update) {
        api.d.update = update;
    }

    /** Sets the user's balance, in fen. */
    public synchronized void setBalance(String userId, long fen) {
        api.d.user(userId).balance = fen;
    }

    public synchronized long balance(String userId) {
        return api.d.user(userId).balance;
    }

    public synchronized boolean isVip(String userId) {
        return api.d.user(userId).isVip(System.currentTimeMillis());
    }

    /** The last code "sent by SMS" to the phone (login or bill point order), or null. */
    public synchronized String lastValidateCode(String phone) {
        return api.d.codes.get(phone);
    }

    /** Stored feedback entries: userId, contact, msg. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(api.d.feedbacks);
    }

    public synchronized List<String> favorites(String userId) {
        return new ArrayList<>(api.d.user(userId).favorites);
    }

    /** The work as the app reads it (id, name, render_status, read_status ...), or null when gone. */
    public synchronized Map<String, Object> work(String userId, String orderId) {
        Work w = api.d.work(userId, orderId);
        return w == null ? null : api.work(w, true);
    }

    /** Gives the user this many copies (new ids) of each of their works and messages, for paging. */
    public synchronized void copyWorksAndMessages(String userId, int copies) {
        List<Work> works = new ArrayList<>(api.d.s.works);
        List<Data.Msg> messages = new ArrayList<>(api.d.s.messages);
        for (int i = 0; i < copies; i++) {
            for (Work w : works) {
                if (!w.user_id.equals(userId)) continue;
                Work copy = Data.GSON.fromJson(Data.GSON.toJson(w), Work.class);
                copy.id = api.d.nextId();
                api.d.s.works.add(copy);
            }
            for (Data.Msg m : messages) {
                if (!m.user_id.equals(userId)) continue;
                Data.Msg copy = Data.GSON.fromJson(Data.GSON.toJson(m), Data.Msg.class);
                copy.id = api.d.nextId();
                api.d.s.messages.add(copy);
            }
        }
    }

    /** Sets how many free redos the work has left. */
    public synchronized void setRetryTimeLeft(String userId, String orderId, int n) {
        api.d.work(userId, orderId).retryTimeLeft = n;
    }

    /** The message's read_status ("0" unread, "1" read), or null when there is none. */
    public synchronized String messageReadStatus(String msgId) {
        for (Data.Msg m : api.d.s.messages) if (m.id.equals(msgId)) return m.read_status;
        return null;
    }

    /** The entries of the zip the app uploaded last (submit or redo), as text by name; empty if none. */
    public synchronized Map<String, String> lastUpload() {
        String last = null;
        for (String name : api.d.uploads.keySet()) {
            if (last == null || Long.parseLong(name.replaceAll(".*_", "")) > Long.parseLong(last.replaceAll(".*_", ""))) last = name;
        }
        Map<String, String> entries = new LinkedHashMap<>();
        if (last == null) return entries;
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(api.d.uploads.get(last)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return entries;
    }

    /** Adds count copies of the template to the category (titles get " 1", " 2" ...), e.g. to give a list a next page. */
    public synchronized void copyTemplate(String templateId, int categoryId, int count) {
        for (int i = 1; i <= count; i++) {
            Template t = Data.GSON.fromJson(Data.GSON.toJson(api.d.template(templateId)), Template.class);
            t.id = templateId + "0" + i;
            t.title += " " + i;
            t.categories = new ArrayList<>(Arrays.asList(categoryId));
            api.d.s.templates.add(t);
        }
    }

    /** Takes every template out of the category, leaving its list empty. */
    public synchronized void emptyCategory(int categoryId) {
        for (Template t : api.d.s.templates) t.categories.remove(Integer.valueOf(categoryId));
    }

    /** Drops the last entry of a banner list (e.g. "banner_personal"). */
    public synchronized void dropBanner(String category) {
        List<Map<String, String>> list = api.d.s.banners.get(category);
        list.remove(list.size() - 1);
    }

    // ---- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/meav/") ? path.substring(6) : "";
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            query(ex.getRequestURI().getRawQuery(), p);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/")) {
                multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
            } else if (contentType.contains("urlencoded")) {
                query(new String(body, StandardCharsets.UTF_8), p);
            } else if (contentType.contains("json") && body.length > 0) {
                Map<?, ?> json = Data.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                for (Map.Entry<?, ?> e : json.entrySet()) p.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            Object answer;
            synchronized (this) {
                answer = path.equals("tts") ? tts(body, ex.getRequestHeaders().getFirst("Synth-Encoding"))
                        : path.startsWith("files/") ? file(path.substring(6))
                        : path.startsWith("page/") ? page(path.substring(5))
                        : api.handle(path, p, files);
            }
            if (answer instanceof Object[]) {
                type = (String) ((Object[]) answer)[0];
                out = (byte[]) ((Object[]) answer)[1];
            } else if (answer != null) {
                out = Data.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = Data.GSON.toJson(Api.res("404", "not found", null)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = Data.GSON.toJson(Api.res("999999", String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void query(String q, Map<String, String> p) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
    }

    /** okhttp sends a space as %20 and a plus as %2B, so a raw + is kept as it is. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0 && at + sep.length + 2 <= body.length && body[at + sep.length] != '-') {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) files.put(m.group(1), data);
                else p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files: placeholders made in code

    private Object[] file(String path) {
        String[] parts = path.split("/");
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            boolean square = path.startsWith("anchor/");
            boolean wide = path.startsWith("banner/");
            return new Object[]{"image/png", png(square ? 64 : wide ? 160 : 90, square ? 64 : wide ? 75 : 160, path.hashCode())};
        }
        if (path.endsWith(".mp4")) {
            // An ISO media file type box only: a placeholder the stand-in player keeps the address of.
            byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            Work w = null;
            for (Work x : api.d.s.works) if (path.equals("video/" + x.id + ".mp4")) w = x;
            if (w == null) return new Object[]{"video/mp4", ftyp};
            // A work's video: as large as a real one of its length (80 kB a second), padded by a free box.
            byte[] video = Arrays.copyOf(ftyp, api.d.template(w.template_id).duration * 80000);
            java.nio.ByteBuffer.wrap(video, 24, 8).putInt(video.length - 24).put("free".getBytes(StandardCharsets.US_ASCII));
            return new Object[]{"video/mp4", video};
        }
        if (path.endsWith(".mp3")) return new Object[]{"audio/wav", wav(2000)};
        if (path.endsWith(".apk")) return new Object[]{"application/vnd.android.package-archive", zip(Api.map("README.txt", "update placeholder"))};
        if (path.startsWith("tpl/") && path.endsWith("/meta.txt")) {
            Template t = api.d.template(parts[1]);
            return t == null ? null : new Object[]{"text/plain;charset=utf-8", api.metadata(t).getBytes(StandardCharsets.UTF_8)};
        }
        if (path.startsWith("res/") && path.endsWith(".zip")) {
            String name = parts[1].substring(0, parts[1].length() - 4);
            if (api.d.uploads.containsKey(name)) return new Object[]{"application/zip", api.d.uploads.get(name)};
            for (Work w : api.d.s.works) if (w.id.equals(name)) return new Object[]{"application/zip", resourceZip(w)};
        }
        return null;
    }

    /** A seeded work's upload as the app makes one: upload.txt (items), an image per image slot, dubbing.txt. */
    private byte[] resourceZip(Work w) {
        Template t = api.d.template(w.template_id);
        Map<String, Object> entries = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        for (Map<String, String> m : t.materials) {
            String source = m.get("source");
            boolean text = "text".equals(m.get("type"));
            items.add(Api.map("source", source, "type", m.get("type"), "resource", text ? w.texts.getOrDefault(source, "") : source + ".jpg"));
            if (!text) entries.put(source + ".jpg", png(90, 160, source.hashCode()));
        }
        entries.put("upload.txt", Data.GSON.toJson(Api.map("items", items)));
        if (api.dubbing(t) != null) entries.put("dubbing.txt", api.dubbing(t));
        return zip(entries);
    }

    private Object[] page(String name) {
        String key = name.replace(".html", "");
        String title = api.d.s.pages.get(key);
        if (title == null) return null;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body style=\"background:#fff3e6;color:#333\"><h1>" + title + "</h1><p>" + key + "</p></body></html>";
        return new Object[]{"text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
    }

    /** The TTS stand-in: a tone whose length follows the text (0.2 s a character, at least 0.5 s). */
    private Object[] tts(byte[] body, String encoding) {
        Charset cs = encoding != null && Charset.isSupported(encoding) ? Charset.forName(encoding) : StandardCharsets.UTF_8;
        String text = new String(body, cs).trim();
        if (text.isEmpty()) return new Object[]{"application/json;charset=utf-8",
                Data.GSON.toJson(Api.res("000001", "参错校验失败", null)).getBytes(StandardCharsets.UTF_8)};
        return new Object[]{"audio/wav", wav(Math.max(500, text.codePointCount(0, text.length()) * 200))};
    }

    private static byte[] wav(int millis) {
        int rate = 16000, samples = rate * millis / 1000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    /** A solid-colour PNG; the colour follows the seed so that different files look different. */
    private static byte[] png(int w, int h, int seed) {
        byte[] raw = new byte[h * (1 + w * 3)];
        byte r = (byte) (80 + (seed & 0x7f)), g = (byte) (80 + ((seed >> 8) & 0x7f)), bl = (byte) (80 + ((seed >> 16) & 0x7f));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = r;
                raw[i + 1] = g;
                raw[i + 2] = bl;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] head = java.nio.ByteBuffer.allocate(8).putInt(data.length).put(t).array();
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static byte[] zip(Map<String, ?> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, ?> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                Object v = e.getValue();
                zip.write(v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}

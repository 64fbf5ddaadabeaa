/*
 * Stand-in for the broadcast server behind ApiConfig.dataUrl and each channel's scheduleUrlJson
 * (the real one can't be had). It listens on 127.0.0.1 only and answers:
 *   GET /xml/data.xml             the bundled src/main/assets/data.xml, its http://127.0.0.1:8080
 *                                 origin replaced by this server's own
 *   GET /schedule/<n>/yyyy-MM-dd  that day's programmes of channel n as the JSON array the app
 *                                 reads, computed from the daily grid in stubs/broadcast/grid.txt
 *   GET /img/...png, /ad/...png   a placeholder PNG of one solid colour
 *   anything else                 404
 * Every day has the grid's programmes, except days before firstDay (setFirstDay, 2000-01-01
 * unless set), which give []. setAnswer(path, status, body) fixes the answer for one path until
 * clearAnswers(). Files are read relative to the working directory (the project base under
 * Maven), or from the system properties broadcast.data and broadcast.grid.
 */
package broadcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BroadcastServer {

    /** The origin that the bundled data.xml names for this server. */
    private static final String BUNDLED_ORIGIN = "http://127.0.0.1:8080";
    private static final Pattern SCHEDULE = Pattern.compile("/schedule/(\\d+)/(\\d{4}-\\d{2}-\\d{2})");

    private final int port;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private volatile LocalDate firstDay = LocalDate.of(2000, 1, 1);
    private HttpServer server;

    /** The port from the system property broadcast.port; 0 (the default) takes a free port. */
    public BroadcastServer() {
        this(Integer.getInteger("broadcast.port", 0));
    }

    public BroadcastServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Base URL, e.g. http://127.0.0.1:41234; data.xml is at url() + "/xml/data.xml". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Days before this one have no programmes. */
    public void setFirstDay(LocalDate day) {
        firstDay = day;
    }

    /** Every later request for path gets this status and body ("" = no body). */
    public void setAnswer(String path, int status, String body) {
        answers.put(path, new Object[] { status, body });
    }

    public void clearAnswers() {
        answers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object[] answer = answers.get(path);
        Matcher schedule = SCHEDULE.matcher(path);
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        try {
            if (answer != null) {
                status = (Integer) answer[0];
                body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/xml/data.xml")) {
                type = "text/xml; charset=utf-8";
                String xml = read(System.getProperty("broadcast.data", "src/main/assets/data.xml"));
                body = xml.replace(BUNDLED_ORIGIN, url()).getBytes(StandardCharsets.UTF_8);
            } else if (schedule.matches()) {
                type = "application/json; charset=utf-8";
                body = schedule(Integer.parseInt(schedule.group(1)), LocalDate.parse(schedule.group(2)));
            } else if ((path.startsWith("/img/") || path.startsWith("/ad/")) && path.endsWith(".png")) {
                type = "image/png";
                body = png(320, 480, 0x3366aa);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            // An unreadable file or an impossible date such as 2026-02-30.
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The grid rows of channel for that day; the key is unique per programme, channel and day. */
    private byte[] schedule(int channel, LocalDate day) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        if (day.isBefore(firstDay)) return array.toString().getBytes(StandardCharsets.UTF_8);
        int row = 0;
        for (String line : read(System.getProperty("broadcast.grid", "stubs/broadcast/grid.txt")).split("\n")) {
            String[] cols = line.trim().split("\\s+", 5);
            if (line.startsWith("#") || cols.length < 5 || Integer.parseInt(cols[0]) != channel) continue;
            JSONObject item = new JSONObject();
            item.put("key", (int) day.toEpochDay() * 1000 + channel * 100 + row);
            item.put("broadcastDate", day + " " + cols[1] + ":00.0");
            item.put("rt", cols[2]);
            item.put("title", cols[4]);
            item.put("url", cols[3].equals("replay") ? url() + "/replay/" + channel + "/" + day + "/" + row : "");
            array.put(item);
            row++;
        }
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** A width x height PNG of one RGB colour. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] line = new byte[1 + width * 3];    // filter byte 0, then the pixels
        for (int x = 0; x < width; x++) {
            line[1 + x * 3] = (byte) (rgb >> 16);
            line[2 + x * 3] = (byte) (rgb >> 8);
            line[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) deflate.write(line);
        }
        // 8-bit RGB, no interlace
        byte[] header = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

/*
 * A stand-in for the map tile servers (Google, Microsoft virtualearth, Yahoo, Ask and the
 * elevation server at 203.0.113.6). For runs and by-hand checks only; not part of the app jar.
 *
 * It reads the tile type, zoom and x/y from each tile URL, the way the app's tile classes build
 * them, and answers with a freshly drawn 256x256 PNG that shows the type code, z, x and y inside
 * a grid border. Overlay types (Google hybrid GHMT, Yahoo hybrid YHMT, Ask /mapt/ AHMT) get a
 * transparent background and their label at the bottom, so the base tile's label at the top stays
 * readable. Anything that is not a tile URL gets 404. One line per request goes to stdout.
 *
 * Start:  java -cp <stubs classes> stubs.TileServer [port]      (default port 8089, 127.0.0.1)
 * and run the emulator JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; requests then
 * arrive in absolute form (GET http://mt0.google.com/mt?...). Origin-form requests (a plain path,
 * e.g. with the hosts mapped to 127.0.0.1) work too, since the route is chosen by the path.
 *
 * -Dtiles.ghmt=V1,V2  the Google v= values that mean the hybrid overlay (GHMT). Without it, a v=
 *                     starting with "w2t" counts as hybrid; any other v= is Google road (GRMT).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class TileServer {

    /** One decoded tile request. */
    static final class Tile {
        final String type;     // cache prefix of the app's tile class, e.g. GRMT
        final int z, x, y;
        final boolean overlay;
        final String note;     // extra line drawn on the tile (e.g. Google's v=), may be null

        Tile(String type, int z, int x, int y, boolean overlay, String note) {
            this.type = type;
            this.z = z;
            this.x = x;
            this.y = y;
            this.overlay = overlay;
            this.note = note;
        }

        public String toString() {
            return type + " z=" + z + " x=" + x + " y=" + y;
        }
    }

    private static final Pattern VE = Pattern.compile("/tiles/([rah])([0-3]*)\\.(png|jpeg)");
    private static final Pattern ASK = Pattern.compile("/(map|sat|mapt|phy)/(-?\\d+)/(-?\\d+)/(-?\\d+)");
    private static final Pattern ELEV = Pattern.compile("/mapmate/maps/elevation/z(\\d+)/y(\\d+)/(.*)");
    private static final Pattern NEMT = Pattern.compile("NEMT_Z(\\d+)_X(\\d+)_Y(\\d+)\\.png");

    private TileServer() {
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 50);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("TileServer listening on 127.0.0.1:" + port);
    }

    static void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
        }
        String shown = ex.getRequestMethod() + " " + (uri.getHost() == null && host != null
                ? "http://" + host + uri.toString() : uri.toString());
        int status;
        byte[] body;
        String kind;
        String what;
        try {
            Tile t = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())
                    ? parse(uri.getRawPath(), query(uri.getRawQuery())) : null;
            if (t == null) {
                status = 404;
                body = "not a tile URL\n".getBytes(StandardCharsets.US_ASCII);
                kind = "text/plain";
                what = "not a tile";
            } else {
                status = 200;
                body = render(t);
                kind = "image/png";
                what = t.toString();
            }
        } catch (RuntimeException e) {
            status = 404;
            body = ("bad tile URL: " + e + "\n").getBytes(StandardCharsets.US_ASCII);
            kind = "text/plain";
            what = "bad tile URL (" + e + ")";
        }
        ex.getResponseHeaders().set("Content-Type", kind);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);         // headers only
            ex.close();
        } else {
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        System.out.println(shown + " -> " + status + " " + what + " (" + body.length + " bytes)");
    }

    /** Decodes a tile path and query; null when the path is no tile URL of a known provider. */
    static Tile parse(String path, Map<String, String> q) {
        if (path == null) {
            return null;
        }
        Matcher m;
        if (path.equals("/mt")) {                                   // Google road / hybrid
            String v = q.get("v");
            int z = 17 - num(q, "zoom");
            boolean hybrid = isHybridV(v);
            return checked(new Tile(hybrid ? "GHMT" : "GRMT", z, num(q, "x"), num(q, "y"), hybrid, "v=" + v));
        }
        if (path.equals("/kh")) {                                   // Google aerial, t=t{qrts...}
            String t = q.get("t");
            if (t == null || !t.startsWith("t")) {
                return null;
            }
            int x = 0;
            int y = 0;
            for (int i = 1; i < t.length(); i++) {
                int k = "qrts".indexOf(t.charAt(i));
                if (k < 0) {
                    return null;
                }
                x = x * 2 + (k & 1);
                y = y * 2 + (k >> 1);
            }
            return checked(new Tile("GAMT", t.length() - 1, x, y, false, "v=" + q.get("v")));
        }
        if ((m = VE.matcher(path)).matches()) {                      // virtualearth quadkey
            String key = m.group(2);
            int x = 0;
            int y = 0;
            for (int i = 0; i < key.length(); i++) {
                int d = key.charAt(i) - '0';
                x = x * 2 + (d & 1);
                y = y * 2 + (d >> 1);
            }
            String type = m.group(1).equals("r") ? "MRMT" : m.group(1).equals("a") ? "MAMT" : "MHMT";
            return checked(new Tile(type, key.length(), x, y, false, null));
        }
        if (path.equals("/png.maps.yimg.com/png")) {
            return yahoo("YRMT", q, false);
        }
        if (path.equals("/aerial.maps.yimg.com/tile") && "a".equals(q.get("t"))) {
            return yahoo("YAMT", q, false);
        }
        if (path.equals("/aerial.maps.yimg.com/png") && "h".equals(q.get("t"))) {
            return yahoo("YHMT", q, true);
        }
        if ((m = ASK.matcher(path)).matches()) {                     // Ask {19-z}/{x-2^z/2}/{y-2^z/2}
            int z = 19 - Integer.parseInt(m.group(2));
            if (z < 0 || z > 30) {
                return null;
            }
            int half = (1 << z) / 2;
            String kind = m.group(1);
            String type = kind.equals("map") ? "ARMT" : kind.equals("sat") ? "AAMT"
                    : kind.equals("mapt") ? "AHMT" : "AEMT";
            return checked(new Tile(type, z, Integer.parseInt(m.group(3)) + half,
                    Integer.parseInt(m.group(4)) + half, kind.equals("mapt"), null));
        }
        if ((m = ELEV.matcher(path)).matches()) {                    // elevation z{zz}/y{Y}/NEMT_...
            Matcher f = NEMT.matcher(m.group(3));
            if (!f.matches()) {
                return null;                                         // e.g. the file name "null"
            }
            int z = Integer.parseInt(f.group(1));
            int y = Integer.parseInt(f.group(3));
            if (z != Integer.parseInt(m.group(1)) || y != Integer.parseInt(m.group(2))) {
                return null;                                         // directories disagree with the name
            }
            return checked(new Tile("NEMT", z, Integer.parseInt(f.group(2)), y, false, null));
        }
        return null;
    }

    /** Yahoo: x, y' = 2^z/2 - y - 1, z' = 18 - z (integer division, as the app does). */
    private static Tile yahoo(String type, Map<String, String> q, boolean overlay) {
        int z = 18 - num(q, "z");
        if (z < 0 || z > 30) {
            return null;
        }
        int y = (1 << z) / 2 - num(q, "y") - 1;
        return checked(new Tile(type, z, num(q, "x"), y, overlay, null));
    }

    /** Null unless z is 0..30 and x, y lie inside the 2^z x 2^z tile grid. */
    private static Tile checked(Tile t) {
        if (t.z < 0 || t.z > 30) {
            return null;
        }
        long n = 1L << t.z;
        return t.x >= 0 && t.x < n && t.y >= 0 && t.y < n ? t : null;
    }

    private static boolean isHybridV(String v) {
        String list = System.getProperty("tiles.ghmt");
        if (list == null) {
            return v != null && v.startsWith("w2t");
        }
        List<String> values = Arrays.asList(list.split(","));
        return values.contains(v);
    }

    private static int num(Map<String, String> q, String name) {
        String s = q.get(name);
        if (s == null) {
            throw new IllegalArgumentException("no " + name + "=");
        }
        return Integer.parseInt(s.trim());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return q;
    }

    /** Draws the tile: background per type (none for overlays), grid border, and the labels. */
    static byte[] render(Tile t) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (!t.overlay) {
            g.setColor(background(t.type));
            g.fillRect(0, 0, 256, 256);
        }
        Color ink = t.overlay ? new Color(200, 0, 0) : new Color(40, 40, 40);
        g.setColor(ink);
        g.setStroke(new BasicStroke(t.overlay ? 1f : 2f));
        g.drawRect(t.overlay ? 3 : 1, t.overlay ? 3 : 1, t.overlay ? 249 : 253, t.overlay ? 249 : 253);
        String[] lines = t.note == null
                ? new String[] {t.type, "z=" + t.z, "x=" + t.x + " y=" + t.y}
                : new String[] {t.type, "z=" + t.z, "x=" + t.x + " y=" + t.y, t.note};
        int top = t.overlay ? 150 : 40;
        if (t.overlay) {                       // a light box so the overlay text reads on any base
            g.setColor(new Color(255, 255, 255, 170));
            g.fillRect(20, top - 26, 216, lines.length * 24 + 12);
        }
        g.setColor(ink);
        for (int i = 0; i < lines.length; i++) {
            g.setFont(new Font(Font.SANS_SERIF, i == 0 ? Font.BOLD : Font.PLAIN, i == 0 ? 24 : 18));
            g.drawString(lines[i], 28, top + i * 24);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Color background(String type) {
        char c = type.charAt(1);               // R road, A aerial, H hybrid, E elevation
        if (c == 'A') {
            return new Color(150, 185, 140);
        }
        if (c == 'H') {
            return new Color(170, 175, 200);
        }
        if (c == 'E') {
            return new Color(215, 190, 150);
        }
        return new Color(242, 239, 233);
    }
}

// Stand-in for the camera relay server and the cameras behind it, for trying and testing the app:
// not the real service. Run: java stubs/CameraServer.java PORT (listens on 127.0.0.1 only).
package stubs;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Serves HTTP requests under /mobile on a cached thread pool and picks the behaviour from the
 * "act" query parameter. answer() handles account and camera requests against the in-memory users
 * map and replies with plain text: either "ok" or the model list. A Failure is sent as its message
 * with an X-albeRia-Status: error header, still with status 200. ViewCamera and ViewWebCam instead
 * stream JPEG frames from draw() as multipart/x-mixed-replace parts until a write fails; if the
 * user or camera is unknown, they send one text part and the closing boundary. Edits lock the
 * user's camera map, and pan, tilt and zoom changes and frame reads lock the camera. Under the
 * demo user "all", find() creates any camera that is asked for.
 */
public class CameraServer {

    static final String MODELS = "Generic MJPEG~Generic JPEG~PTZ Dome~Fixed Bullet";
    static final String DEMO_USER = "all";

    public static class Camera {
        public final boolean webcam;
        public Map<String, String> fields;
        public int pan, tilt, zoom = 1;

        Camera(boolean webcam, Map<String, String> fields) {
            this.webcam = webcam;
            this.fields = fields;
        }
    }

    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** user id to that user's cameras by name; demo cameras live under "all" */
    public final Map<String, Map<String, Camera>> users = new ConcurrentHashMap<>();
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    final int frameDelayMs;

    public CameraServer(int frameDelayMs) {
        this.frameDelayMs = frameDelayMs;
        users.put(DEMO_USER, new ConcurrentHashMap<>());
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new CameraServer(300).start(port);
        System.out.println("CameraServer listening on 127.0.0.1:" + port);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String act = q.getOrDefault("act", "");
        try {
            if (act.equals("ViewCamera") || act.equals("ViewWebCam")) {
                view(ex, q, act.equals("ViewWebCam"));
                return;
            }
            reply(ex, answer(act, q), false);
        } catch (Failure f) {
            reply(ex, f.getMessage(), true);
        } finally {
            ex.close();
        }
    }

    String answer(String act, Map<String, String> q) throws Failure {
        String id = q.getOrDefault("id", "");
        if (act.equals("AddUser")) {
            if (id.isEmpty() || users.containsKey(id)) {
                throw new Failure("User id is taken");
            }
            passwords.put(id, q.getOrDefault("password", ""));
            users.put(id, new ConcurrentHashMap<>());
            return "ok";
        }
        Map<String, Camera> cameras = users.get(id);
        if (cameras == null) {
            throw new Failure("Unknown user, please register again");
        }
        switch (act) {
            case "CameraModelList":
                return MODELS;
            case "AddCamera":
            case "AddWebCam":
                synchronized (cameras) {
                    String name = q.getOrDefault("camname", "");
                    if (name.isEmpty() || cameras.containsKey(name)) {
                        throw new Failure("Camera " + name + " already exists");
                    }
                    cameras.put(name, new Camera(act.equals("AddWebCam"), q));
                }
                return "ok";
            case "ModifyCamera":
            case "ModifyWebCam":
                synchronized (cameras) {
                    Camera camera = find(cameras, q.getOrDefault("oldcamname", ""), act.equals("ModifyWebCam"));
                    String name = q.getOrDefault("newcamname", "");
                    if (name.isEmpty() || (cameras.containsKey(name) && cameras.get(name) != camera)) {
                        throw new Failure("Camera " + name + " already exists");
                    }
                    cameras.remove(q.get("oldcamname"));
                    camera.fields = q;
                    cameras.put(name, camera);
                }
                return "ok";
            case "DeleteCamera":
            case "DeleteWebCam":
                synchronized (cameras) {
                    String name = q.getOrDefault("camname", "");
                    find(cameras, name, act.equals("DeleteWebCam"));
                    cameras.remove(name);
                }
                return "ok";
            case "modifyPTZ":
                Camera camera = find(cameras, q.getOrDefault("camname", ""), null);
                synchronized (camera) {
                    move(camera, q.getOrDefault("pan_tilt", q.getOrDefault("zoom", "")));
                }
                return "ok";
            default:
                throw new Failure("Unknown request " + act);
        }
    }

    /** Finds a camera of that kind (either when webcam is null); demo cameras appear when asked. */
    Camera find(Map<String, Camera> cameras, String name, Boolean webcam) throws Failure {
        Camera camera = cameras == users.get(DEMO_USER)
                ? cameras.computeIfAbsent(name, n -> new Camera(Boolean.TRUE.equals(webcam), new HashMap<>()))
                : cameras.get(name);
        if (camera == null || (webcam != null && camera.webcam != webcam)) {
            throw new Failure("Camera " + name + " is not known");
        }
        return camera;
    }

    static void move(Camera camera, String command) throws Failure {
        switch (command) {
            case "up": camera.tilt += 10; break;
            case "down": camera.tilt -= 10; break;
            case "left": camera.pan -= 10; break;
            case "right": camera.pan += 10; break;
            case "up_left": camera.tilt += 10; camera.pan -= 10; break;
            case "up_right": camera.tilt += 10; camera.pan += 10; break;
            case "down_left": camera.tilt -= 10; camera.pan -= 10; break;
            case "down_right": camera.tilt -= 10; camera.pan += 10; break;
            case "tele": camera.zoom++; break;
            case "wide": camera.zoom = Math.max(1, camera.zoom - 1); break;
            default: throw new Failure("Unknown camera command " + command);
        }
    }

    static void reply(HttpExchange ex, String body, boolean error) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (error) {
            ex.getResponseHeaders().set("X-albeRia-Status", "error");
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    void view(HttpExchange ex, Map<String, String> q, boolean webcam) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=myboundary");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        String name = q.getOrDefault("camname", "");
        Camera camera;
        try {
            Map<String, Camera> cameras = users.get(q.getOrDefault("id", ""));
            if (cameras == null) {
                throw new Failure("Unknown user, please register again");
            }
            camera = find(cameras, name, webcam);
        } catch (Failure f) {
            part(out, "text/ascii", f.getMessage().getBytes(StandardCharsets.UTF_8));
            out.write("--myboundary--\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        int width = Math.max(16, Integer.parseInt(q.getOrDefault("scrW", "176")));
        int height = Math.max(16, Integer.parseInt(q.getOrDefault("scrH", "132")));
        try {
            for (int frame = 1; ; frame++) {
                part(out, "image/jpeg", draw(camera, name, frame, width, height));
                Thread.sleep(frameDelayMs);
            }
        } catch (IOException | InterruptedException gone) {
            // the client went away
        }
    }

    static void part(OutputStream out, String type, byte[] body) throws IOException {
        String head = "--myboundary\r\nContent-type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    static byte[] draw(Camera camera, String name, int frame, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int pan, tilt, zoom;
        synchronized (camera) {
            pan = camera.pan;
            tilt = camera.tilt;
            zoom = camera.zoom;
        }
        g.setColor(new Color(40, 80, 140));
        g.fillRect(0, 0, width, height);
        // a target that moves against pan and tilt and grows with zoom
        int size = 10 * zoom;
        g.setColor(Color.ORANGE);
        g.fillOval(width / 2 - pan - size / 2, height / 2 + tilt - size / 2, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
        g.drawString(name, 4, 14);
        g.drawString("frame " + frame, 4, 28);
        g.drawString("pan " + pan + " tilt " + tilt + " zoom " + zoom, 4, height - 6);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", bytes);
        return bytes.toByteArray();
    }
}

/*
 * Starts one WebCamViewer MIDlet in MicroEmulator's headless mode against a CameraServer whose
 * port is written into a temporary copy of the JAD, and then lets tests drive it. keys and type
 * post key events to the GameEngine, tap posts pointer events, and waitFor polls until the app has
 * caught up. get, set and top reach private state by reflection. server and port stay set after
 * boot, so tests read them to see what the app sent.
 */
package app;

import static org.junit.Assert.fail;

import app.engine.EventHandler;
import app.engine.GameEngine;
import com.alberia.webcamviewer.WebCamViewer;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import org.microemu.app.Headless;
import stubs.CameraServer;

/**
 * Boots WebCamViewer in MicroEmulator's headless device against the stand-in server, and drives
 * it with the key and pointer events EventCanvas posts. One boot per test JVM.
 */
public class Harness {
    public static CameraServer server;
    public static int port;

    /** Starts the stand-in and the MIDlet; extra lines are added to the test JAD. */
    public static WebCamViewer boot(String... extraJadLines) throws Exception {
        server = new CameraServer(30);
        // Port 0 lets the system pick a free port, which then replaces the default port line of
        // the JAD so the MIDlet connects to this server.
        port = server.start(0).getAddress().getPort();
        String jad = new String(Files.readAllBytes(Paths.get("WebCamViewer.jad")), "UTF-8")
                .replace("X-AlbeRia-Port: 8765", "X-AlbeRia-Port: " + port);
        File file = File.createTempFile("test", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(jad);
            for (String line : extraJadLines) {
                out.write(line + "\n");
            }
        }
        // Records are kept in memory, so each boot starts with an empty record store.
        Headless.main(new String[] {"--rms", "memory", "--propertiesjad", file.getPath(),
                "--appclassloader", "system", WebCamViewer.class.getName()});
        // The instance is polled for rather than assumed to exist when main returns.
        waitFor("the MIDlet", () -> WebCamViewer.getInstance() != null);
        return WebCamViewer.getInstance();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // A null answer counts as false; an exception from the condition ends the wait at once
            // and reaches the test.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // After 15 seconds fail throws an AssertionError naming what was awaited.
        fail("timed out waiting for " + what);
    }

    /** The modal handler on top of the engine's stack, or null. */
    public static EventHandler top() throws Exception {
        GameEngine engine = GameEngine.getInstance();
        int depth = engine.getStackDepth();
        // The top is read at depth minus one, so slots of the array past the depth are ignored.
        return depth == 0 ? null : ((EventHandler[]) get(engine, GameEngine.class, "handlerStack"))[depth - 1];
    }

    public static void waitForTop(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top()));
    }

    /** Presses keys as EventCanvas posts them, one at a time. */
    public static void keys(int... codes) throws Exception {
        for (int code : codes) {
            GameEngine.getInstance().postEvent(8, code, code, null, 8);
            // Each key gets 40 ms before the next, so the engine receives the events one at a
            // time.
            Thread.sleep(40);
        }
    }

    /** Types text with the keypad, pausing between letters of the same key. */
    public static void type(String text) throws Exception {
        // Same letter table as TextField: a letter's index is how many extra presses of its key it
        // needs. So 'n' in mno6 takes two presses of 6, and the digit 6 takes four.
        String[] letters = {" 0", ".@-:/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        int last = -1;
        for (char c : text.toCharArray()) {
            for (int key = 0; key < 10; key++) {
                // Characters found on no key are skipped; upper case is looked up as lower case.
                int at = letters[key].indexOf(Character.toLowerCase(c));
                if (at >= 0) {
                    if (key == last) {
                        // Waiting past TextField's 1000 ms commit delay makes a repeated key start
                        // a new letter, as for the second n of ann, instead of cycling the last
                        // one.
                        Thread.sleep(1100);
                    }
                    for (int i = 0; i <= at; i++) {
                        keys('0' + key);
                    }
                    last = key;
                    break;
                }
            }
        }
        // The final wait commits the last pending letter.
        Thread.sleep(1100);
    }

    public static void tap(int x, int y) throws Exception {
        // Type 10 then type 11 at one point make up the tap the tests use.
        GameEngine.getInstance().postEvent(10, x, y, null, 8);
        Thread.sleep(40);
        GameEngine.getInstance().postEvent(11, x, y, null, 8);
        Thread.sleep(40);
    }

    public static Object get(Object target, String name) throws Exception {
        return get(target, target.getClass(), name);
    }

    public static Object get(Object target, Class<?> type, String name) throws Exception {
        // Walks up the superclasses, so private fields of a parent are found; the first class
        // declaring the name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        // Unlike get, only the given class is searched; a null target reaches a static field,
        // which is how the tests use it.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}

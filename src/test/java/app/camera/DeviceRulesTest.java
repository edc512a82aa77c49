/*
 * Checks, on a booted MIDlet, the behaviour the user jobs depend on: the registration form's
 * checks, saving and reloading cameras in the record store, and reading answers to the camera
 * model list. It also covers ModeTextField input modes and masking, text wrapping, menu scrolling
 * and the event queue's caps. Methods run in name order, so a_ must finish the registration form
 * before the others, which then work from the root menu or with objects built in the test.
 * JobsTest supplies the key codes, the shared viewer and the menu helpers.
 */
package app.camera;

import static app.Harness.*;
import static app.camera.JobsTest.*;
import static org.junit.Assert.*;

import app.engine.EventQueue;
import app.engine.GameEngine;
import app.menu.MenuItem;
import app.menu.MenuState;
import com.alberia.webcamviewer.ConnectionSettings;
import com.alberia.webcamviewer.MenuDialog;
import com.alberia.webcamviewer.MenuListener;
import com.alberia.webcamviewer.ModeTextField;
import com.alberia.webcamviewer.ScrollMenu;
import com.alberia.webcamviewer.ScrollMenu2;
import com.alberia.webcamviewer.Setting;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import ui.BitmapFont;
import ui.BitmapImage;
import ui.Painter;

/**
 * The rules the jobs rest on that need the device: fonts, skin images, the record store and the
 * network, in a booted MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        // Assigns JobsTest's viewer through the static import, so the helpers and the reload in b_
        // use this MIDlet.
        viewer = boot();
    }

    static void accept(String message) throws Exception {
        // Item 36 is the form's last item, where FIRE submits; each refusal shows a dialog whose
        // OK returns to the form.
        focusDown(36);
        keys(FIRE);
        waitForTop(MenuDialog.class);
        assertEquals(message, dialogText());
        keys(FIRE);
        waitForTop(ScrollMenu.class);
    }

    @Test
    public void a_registrationRefusesEachMissingField() throws Exception {
        // The name field holds the first focus. Each refusal names the first problem in the order
        // name, password, email, then a mismatch. The focus indexes used are 5 and 7 for the email
        // and its copy, 9 and 11 for the password and its copy.
        waitForTop(ScrollMenu.class);
        accept("Please enter your full name");
        type("ann");
        accept("Please enter a valid password");
        focusDown(9);
        type("pw");
        accept("Please enter a valid email");
        focusDown(5);
        type("a@b");
        focusDown(7);
        type("a@b");
        // The password copy at 11 is still empty, so the check that fails is the password match.
        accept("Passwords differ");

        // a tap on a box of a group checks it and clears the others
        ScrollMenu form = (ScrollMenu) top();
        // Item 13 is checked by FIRE first, so the tap on 14 must uncheck it.
        focusDown(13);
        keys(FIRE);
        focusDown(14);
        Object female = ((java.util.Vector<?>) get(form, "items")).get(14);
        // The item's y is measured inside the scrolled panel; adding panelY and subtracting
        // scrollY turns it into a screen y.
        tap(20, (Integer) get(form, "panelY") + 3 - (Integer) get(form, "scrollY") + (Integer) get(female, "y"));
        assertTrue(form.isCheckboxChecked(14));
        assertFalse(form.isCheckboxChecked(13));

        // leaving the form asks whether to exit; declining shows it again
        keys(CLEAR);
        // The exit question is a ScrollMenu of four items; DOWN then FIRE picks its second, which
        // brings back the form of 37 items.
        waitFor("the exit question", () -> top() instanceof ScrollMenu
                && ((java.util.Vector<?>) get(top(), "items")).size() == 4);
        keys(DOWN, FIRE);
        waitFor("the registration form", () -> top() instanceof ScrollMenu
                && ((java.util.Vector<?>) get(top(), "items")).size() == 37);
        // Entries typed before leaving are kept, so only the password copy is missing now.
        focusDown(11);
        type("pw");
        // a session stored before the registration is kept, and the form is done
        AppSettings.getInstance().setSessionToken("earlier");
        focusDown(36);
        keys(FIRE);
        waitFor("the root menu", () -> top() instanceof ScrollMenu2 && menu() != null);
        assertEquals("earlier", AppSettings.getInstance().getSessionToken());
        assertTrue(AppSettings.getInstance().getRegistration().success);
        assertEquals("ann", AppSettings.getInstance().getRegistration().fullName);
    }

    @Test
    public void b_settingsKeepCamerasButNotDemoCameras() throws Exception {
        // porch is a plain webcam saved by itself, while shed hangs off the preset yard, so
        // reloading must restore its parent's host.
        Setting web = Setting.create();
        web.title = "porch";
        web.webcam = true;
        web.username = "id9";
        web.password = "pw9";
        CameraRegistry.getInstance().addCamera(web);
        // a site's webcam is saved under its own number too
        ConnectionSettings site = ConnectionSettings.create();
        site.host = "yard";
        CameraRegistry.getInstance().putPreset("yard", site);
        Setting shed = Setting.create();
        shed.title = "shed";
        shed.webcam = true;
        shed.parent = site;
        shed.username = "id8";
        CameraRegistry.getInstance().addCamera(shed);
        // The save writes record 1 of prefs, which rms reads back; the demo cameras and their
        // Lobby tag must not be in it.
        AppSettings.getInstance().saveSettings(true);
        String saved = rms();
        assertTrue(saved.contains("porch"));
        assertFalse(saved.contains("DemoCamera"));
        assertFalse(saved.contains("Lobby"));

        set(null, AppSettings.class, "instance", null);
        set(null, CameraRegistry.class, "instance", null);
        // With both singletons cleared, init rebuilds them from the record store; the demo cameras
        // are present again although they were never saved.
        CameraRegistry.init(viewer);
        AppSettings.init(viewer);
        Setting loaded = CameraRegistry.getInstance().getCamera("porch");
        assertTrue(loaded.webcam);
        assertFalse(loaded.demo);
        assertEquals("id9", loaded.username);
        assertEquals("pw9", loaded.password);
        assertEquals("Lobby", CameraRegistry.getInstance().getCamera("DemoCamera1").tag);
        Setting shedLoaded = CameraRegistry.getInstance().getCamera("shed");
        assertEquals("yard", shedLoaded.parent.host);
        assertEquals("id8", shedLoaded.username);
    }

    /**
     * The answer the handler in c_ sends; modelList sets these before each request, and the
     * handler reads them when the request arrives.
     */
    static int status;
    static String header;
    static String body;

    static String modelList(int status, String header, String body) throws Exception {
        DeviceRulesTest.status = status;
        DeviceRulesTest.header = header;
        DeviceRulesTest.body = body;
        // run is called on the test thread, so the answer has been read by the time
        // getErrorMessage is asked; null means the list was accepted.
        CameraModelListTask task = new CameraModelListTask();
        task.run();
        return task.getErrorMessage();
    }

    @Test
    public void c_answersAreReadAsListsOrErrors() throws Exception {
        // Loopback on port 0; every request under /mobile gets the status, the optional status
        // header and the body currently held in the static fields.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/mobile", ex -> {
            if (header != null) {
                ex.getResponseHeaders().set("X-albeRia-Status", header);
            }
            byte[] b = body.getBytes();
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        AppSettings.setServerUrl("127.0.0.1");
        AppSettings.setServerPort("" + fake.getAddress().getPort());
        // The generic text the task gives for any answer it can't use as a list or a server
        // message.
        String network = "Unable to process your request, this is due to data connection between your phone and the Internet,"
                + " please make sure you are in a location where you have good network signal strength and you have the"
                + " correct data plan to access the Internet";
        try {
            // Tildes split the list and an empty piece stays as an empty model, so m1~~m3 gives
            // three models.
            assertNull(modelList(200, null, "m1~~m3"));
            assertEquals(java.util.Arrays.asList("m1", "", "m3"), Collections.list(CameraRegistry.getInstance().getCameraModels()));
            // With a status header of " Error " and a body, the body becomes the message after a
            // fixed prefix.
            assertEquals("MobileCamViewer Message:\nbad id", modelList(200, " Error ", "bad id"));
            // A refused answer leaves the earlier list of three in place.
            assertEquals(3, Collections.list(CameraRegistry.getInstance().getCameraModels()).size());
            // An error header with an empty body, a body of OK or error without the header, and a
            // status of 500 all give the generic text.
            assertEquals(network, modelList(200, "error", ""));
            assertEquals(network, modelList(200, null, "OK"));
            assertEquals(network, modelList(200, null, "error"));
            assertEquals(network, modelList(500, null, "m1"));
        } finally {
            fake.stop(0);
            // Both are reset to empty so later tests aren't pointed at the stopped server.
            AppSettings.setServerUrl("");
            AppSettings.setServerPort("");
        }
    }

    @Test
    public void d_modeTextFieldCyclesModesUnlessLocked() {
        // The hint shows the current mode, starting at abc; each SOFT_RIGHT moves on, first to 123
        // and then to ABC.
        ModeTextField name = new ModeTextField("", "Name", 0, 0, SoftKeyScreen.blackFont, 120, 10, 1);
        assertEquals("abc", name.getHintText());
        // Key times are passed in directly. '2' at 0 gives a, -7 switches to 123, '2' at 2000
        // gives the digit 2, -7 switches to ABC, and '3' at 4000 gives D, so the text is a2D.
        name.handleKey('2', 0);
        name.handleKey(-7, 100);
        assertEquals("123", name.getHintText());
        name.handleKey('2', 2000);
        name.handleKey(-7, 2100);
        assertEquals("ABC", name.getHintText());
        name.handleKey('3', 4000);
        assertEquals("a2D", name.getText());

        // With 2 as the last argument the field has no mode hint, SOFT_RIGHT changes nothing, and
        // '3' appends the digit 3 to 8.
        ModeTextField port = new ModeTextField("8", "Port", 0, 0, SoftKeyScreen.blackFont, 120, 6, 2);
        assertNull(port.getHintText());
        port.handleKey(-7, 0);
        port.handleKey('3', 100);
        assertEquals("83", port.getText());
    }

    @Test(timeout = 10000)
    public void e_wrapTextBreaksAtSpacesOrWhereTheLineIsFull() {
        int font = SoftKeyScreen.blackFont;
        int width = BitmapFont.stringWidth(font, "one two");
        // A width of exactly "one two" fits those two words, so three starts a line at index 8.
        assertArrayEquals(new int[] {0, 8}, BitmapFont.wrapText("one two three", font, width, false));
        int four = BitmapFont.charWidth(font, 'a') * 4;
        // A word wider than the line is broken every four letters; with true as the last argument
        // the same call returns a single line start.
        assertArrayEquals(new int[] {0, 4, 8}, BitmapFont.wrapText("abcdefghij", font, four, false));
        assertArrayEquals(new int[] {0}, BitmapFont.wrapText("abcdefghij", font, four, true));
        // a width under one letter still moves on, a letter a line
        assertArrayEquals(new int[] {0, 1, 2}, BitmapFont.wrapText("abc", font, 1, false));
    }

    @Test
    public void h_maskedFieldShowsTheTailMaskedAndTheLastLetterTyped() throws Exception {
        int font = SoftKeyScreen.blackFont;
        // four letters fit, so "adadadag" shows its last four
        ModeTextField password = new ModeTextField("", "Password", 0, 0, font, BitmapFont.charWidth(font, 'A') * 5, 20, 4);
        // Key times come from the real clock, so paint, which commits a pending letter once 1000
        // ms of that clock have passed, still sees g as pending.
        int now = (int) System.currentTimeMillis();
        // Alternating 2 and 3 commits each letter on the next key, giving adadada; 4 then adds g,
        // eight letters in all.
        for (char key : "2323232".toCharArray()) {
            password.handleKey(key, now);
        }
        password.handleKey('4', now);
        password.paint(new BitmapImage(176, 220).getPainter());
        // maskBuffer from index 4 holds the visible tail: three masked letters and the pending g
        // shown as typed.
        assertEquals("@@@g", new String((char[]) get(password, "maskBuffer"), 4, 4));
    }

    @Test
    public void f_scrollMenuKeepsTheSelectionVisible() {
        MenuListener quiet = new MenuListener() {
            public void paintMenuTitle(Painter p, int x, int y, int w, int h, String t, int f) {}
            public void paintMenuMsgBG(Painter p, int x, int y, int w, int h, String t, int f, int pad) {}
            public void paintMenuItem(Painter p, int x, int y, int w, int h, MenuItem i, int n, boolean s, int f) {}
            public void paintMenuArrows(Painter p, boolean up, boolean down) {}
            public void paintPost(Painter p) {}
            public void tick() {}
            public int getMenuArrowClick(int x, int y) {
                return -1;
            }
        };
        ScrollMenu2 display = new ScrollMenu2(quiet, 0x14, 100, null, -1, -1, null, 0, -1, 4, 10, SoftKeyScreen.blackFont);
        MenuState menu = new MenuState();
        for (int i = 0; i < 10; i++) {
            menu.addItem(new MenuItem("item" + i));
        }
        display.pushMenu(menu);
        Painter painter = new BitmapImage(176, 220).getPainter();
        menu.setSelectedIndex(9);
        // Selecting 9 scrolls until it is the last of four rows, leaving 6 at the top; 41 pixels
        // below itemsTop is past the last row, so no item is found there.
        display.render(painter, menu);
        assertEquals(6, display.getMenuItemAt(1, display.itemsTop + 1, menu));
        assertEquals(-1, display.getMenuItemAt(1, display.itemsTop + 41, menu));
        menu.setSelectedIndex(2);
        // Selecting 2 scrolls back up until it is the top row.
        display.render(painter, menu);
        assertEquals(2, display.getMenuItemAt(1, display.itemsTop + 1, menu));

        // an area too small for four rows shows fewer
        display.setArea(0, 0, 176, SoftKeyScreen.getBarHeight() + 25);
        display.render(painter, menu);
        assertEquals(-1, display.getMenuItemAt(1, display.itemsTop + 21, menu));
    }

    @Test
    public void g_eventsOverTheirTypesCapAreDropped() {
        GameEngine engine = GameEngine.getInstance();
        // The engine is suspended so nothing is taken off the queue while it is filled.
        engine.suspend();
        for (int i = 0; i < 12; i++) {
            // Twelve key events of type 8 leave eight queued, and two of type 10 leave one, so
            // each type has its own cap.
            engine.postEvent(8, '5', '5', null, 8);
        }
        engine.postEvent(10, 1, 1, null, 8);
        engine.postEvent(10, 2, 2, null, 8);
        assertEquals(8, EventQueue.countOfType(8));
        assertEquals(1, EventQueue.countOfType(10));
        // Clearing and resuming keeps these events from reaching later tests.
        EventQueue.clearAll();
        engine.resume();
    }
}

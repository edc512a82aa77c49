/*
 * Walks through the app as a new user would, on one booted MIDlet: registration, menu navigation,
 * adding, editing and deleting cameras, viewing and steering them, help, restart, a server change
 * and exit. Methods run in name order, and each starts from the screen and data the one before
 * left, so the camera added as MyCamera1 is renamed door and reused by later jobs. The static
 * helpers press keys until a label or focus index is reached and read menus, dialogs and the
 * record store; DeviceRulesTest uses them too. Most changes are checked on the screen, in the
 * server's users map and in the saved record.
 */
package app.camera;

import static app.Harness.*;
import static org.junit.Assert.*;

import app.context.GameContext;
import app.engine.EventHandler;
import app.engine.GameEngine;
import app.menu.MenuState;
import com.alberia.webcamviewer.MenuDialog;
import com.alberia.webcamviewer.ScrollMenu;
import com.alberia.webcamviewer.ScrollMenu2;
import com.alberia.webcamviewer.Setting;
import com.alberia.webcamviewer.WebCamViewer;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.CameraServer;
import ui.BitmapFont;

/**
 * The jobs of the app in the order a new user does them, on one MIDlet against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Key codes as the engine receives them; CLEAR is the code on which TextField deletes a
     * letter, and digits are sent as their characters.
     */
    static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 8, CLEAR = -8, SOFT_RIGHT = -7;
    /**
     * Set once in start; DeviceRulesTest assigns the same field.
     */
    static WebCamViewer viewer;

    @BeforeClass
    public static void start() throws Exception {
        viewer = boot();
    }

    static CameraMenuScreen menuScreen() {
        // Casts without checking; any other screen raises ClassCastException, which waitFor passes
        // on to the test.
        return (CameraMenuScreen) GameContext.currentContext;
    }

    static MenuState menu() {
        return menuScreen().getDisplay().currentMenu();
    }

    static String dialogText() throws Exception {
        // Dialogs keep their message in the private text field declared on ScrollMenu2, so the
        // search starts at that class.
        return (String) get(top(), ScrollMenu2.class, "text");
    }

    /** Moves the form's focus down to the item with that index. */
    static void focusDown(int index) throws Exception {
        // Presses DOWN until the focus reaches the index, at most 40 times; the assert then fails
        // if it never did.
        for (int i = 0; i < 40 && (Integer) get(top(), "focus") != index; i++) {
            keys(DOWN);
        }
        assertEquals(index, get(top(), "focus"));
    }

    /** Selects the menu item with that label by keys and activates it. */
    static void choose(String label) throws Exception {
        waitFor("a menu", () -> top() instanceof ScrollMenu2 && menu() != null);
        MenuState menu = menu();
        // With repeated labels the last one is chosen, since the loop doesn't stop at a match.
        int target = -1;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getLabel().equals(label)) {
                target = i;
            }
        }
        assertTrue(label + " is listed", target >= 0);
        // The direction is chosen again after every key from the live selection, with at most 30
        // presses.
        for (int i = 0; i < 30 && menu.getSelectedIndex() != target; i++) {
            keys(menu.getSelectedIndex() < target ? DOWN : UP);
        }
        assertEquals(target, menu.getSelectedIndex());
        keys(FIRE);
    }

    /** Fills the registration form right and accepts it. */
    static void register(String name, String email, String password) throws Exception {
        waitForTop(ScrollMenu.class);
        // Each DOWN moves to the next field: name, email, email copy, password, password copy.
        type(name);
        keys(DOWN);
        type(email);
        keys(DOWN);
        type(email);
        keys(DOWN);
        type(password);
        keys(DOWN);
        type(password);
        focusDown(36);
        keys(FIRE);
    }

    Map<String, CameraServer.Camera> serverCameras() {
        // The server keeps cameras per user, under the session token the app registered with.
        return server.users.get(AppSettings.getInstance().getSessionToken());
    }

    @Test
    public void job01StartLoadsFontsSkinAndSettings() throws Exception {
        waitForTop(ScrollMenu.class);
        assertTrue(GameContext.currentContext instanceof CameraMenuScreen);
        assertTrue(BitmapFont.fontHeight(SoftKeyScreen.blackFont) > 0);
        assertTrue(BitmapFont.fontHeight(SoftKeyScreen.whiteFont) > 0);
        assertTrue(SoftKeyScreen.getBarHeight() > 0);
        assertNotNull(AppSettings.getInstance());
    }

    @Test
    public void job02RegistrationChecksInputAndRegisters() throws Exception {
        waitForTop(ScrollMenu.class);
        type("ann");
        keys(DOWN);
        type("a@b");
        keys(DOWN);
        type("c@d");
        keys(DOWN);
        type("pw");
        keys(DOWN);
        type("pw");
        focusDown(36);
        keys(FIRE);
        waitForTop(MenuDialog.class);
        assertEquals("Email adresses differ", dialogText());
        // CLEAR dismisses the dialog.
        keys(CLEAR);

        waitForTop(ScrollMenu.class);
        focusDown(7);
        // Three deletions remove the three characters of c@d before the matching copy is typed.
        keys(CLEAR, CLEAR, CLEAR);
        type("a@b");
        focusDown(36);
        keys(FIRE);
        // The session token stops being empty once the server has answered.
        waitFor("the session", () -> !AppSettings.getInstance().getSessionToken().equals(""));
        String session = AppSettings.getInstance().getSessionToken();
        // The token ends with the email, and the server recorded the password under it.
        assertTrue(session.endsWith("a@b"));
        assertEquals("pw", server.passwords.get(session));
        assertTrue(AppSettings.getInstance().getRegistration().success);
        waitFor("the root menu", () -> top() instanceof ScrollMenu2 && menu() != null);
    }

    static String rms() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("prefs", false);
        try {
            // Record 1 of prefs holds the saved settings as UTF-8 text, so a contains check finds
            // camera names; openRecordStore with false throws if the store is missing.
            return new String(store.getRecord(1), "UTF-8");
        } finally {
            store.closeRecordStore();
        }
    }

    static java.util.List<String> labels() {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < menu().getItemCount(); i++) {
            labels.add(menu().getItem(i).getLabel());
        }
        return labels;
    }

    static void chooseStarting(String prefix) throws Exception {
        // Matches by prefix, for labels known only by their start, as with the camera model item.
        MenuState menu = menu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getLabel().startsWith(prefix)) {
                choose(menu.getItem(i).getLabel());
                return;
            }
        }
        fail(prefix + " is not listed");
    }

    static void okMessage(String expected) throws Exception {
        waitForTop(MenuDialog.class);
        assertEquals(expected, dialogText());
        keys(FIRE);
        // A MenuDialog is itself a ScrollMenu2, so the wait excludes it in order to see the menu
        // below again.
        waitFor("the menu back", () -> top() instanceof ScrollMenu2 && !(top() instanceof MenuDialog));
    }

    static void answerConfirm(boolean ok) throws Exception {
        waitForTop(MenuDialog.class);
        // Cancel is selected first, so DOWN moves to the confirming item.
        if (ok) {
            keys(DOWN);
        }
        keys(FIRE);
    }

    static void toRoot() throws Exception {
        // Up to five Backs until the Welcome title shows; the pause lets the menu change before
        // its title is read again.
        for (int i = 0; i < 5 && !"Welcome".equals(menu().getTitle()); i++) {
            choose("Back");
            Thread.sleep(100);
        }
    }

    @Test
    public void job03MenuNavigatesByKeysAndTouch() throws Exception {
        assertEquals("Welcome", menu().getTitle());
        MenuState root = menu();
        keys(DOWN);
        // The root menu starts with its first item selected.
        assertEquals(1, root.getSelectedIndex());
        keys(UP);
        assertEquals(0, root.getSelectedIndex());

        // the soft-key bar scrolls on a touch screen
        ScrollMenu2 display = menuScreen().getDisplay();
        // The tap lands at the right end of the soft-key bar, halfway up it, and moves the
        // selection down one.
        int barY = GameEngine.getInstance().getHeight() - SoftKeyScreen.getBarHeight() / 2;
        tap(GameEngine.getInstance().getWidth() - 4, barY);
        assertEquals(1, root.getSelectedIndex());

        // a tap on an item selects and opens it
        int itemHeight = (Integer) get(display, "itemHeight");
        int scrollTop = (Integer) get(display, "scrollTop");
        // Row y is itemsTop plus the row's distance from the first visible row, scrollTop, times
        // the row height, plus half a row to hit its middle; item 2 opens Setup Camera.
        tap(display.x + display.w / 2, display.itemsTop + (2 - scrollTop) * itemHeight + itemHeight / 2);
        waitFor("Setup Camera", () -> "Setup Camera".equals(menu().getTitle()));
        assertEquals("Setup Camera", menuScreen().getMenuName());

        // LEFT returns to the root menu.
        keys(LEFT);
        waitFor("the root", () -> menu() == root);
        keys(CLEAR);
        waitForTop(MenuDialog.class);
        assertEquals("Exit?", dialogText());
        // a tap on the question is no arrow and leaves Cancel selected
        ScrollMenu2 dialog = (ScrollMenu2) top();
        // Two pixels above itemsTop is on the question text, where there is no item.
        tap(dialog.x + dialog.w / 2, dialog.itemsTop - 2);
        assertEquals(0, dialog.currentMenu().getSelectedIndex());
        answerConfirm(false);
        waitFor("the root", () -> top() instanceof ScrollMenu2 && menu() == root);
    }

    @Test
    public void job04AddCamera() throws Exception {
        choose("Setup Camera");
        choose("Add Camera");
        // Add before any settings is refused with a message.
        choose("Add");
        okMessage("Please edit camera first");

        choose("Settings");
        waitForTop(ScrollMenu.class);
        // In the camera form 4 is the address, 8 the user and 10 the password; FIRE on 11 leaves
        // the form.
        focusDown(4);
        type("cam");
        focusDown(8);
        type("u");
        focusDown(10);
        type("p");
        focusDown(11);
        keys(FIRE);
        choose("Add");
        // Without a model the add is refused again.
        okMessage("Error with camera setup: please select camera model and then Add camera");

        chooseStarting("Camera Model");
        waitFor("the models", () -> "Camera Models".equals(menu().getTitle()));
        choose("PTZ Dome");
        choose("Add");
        // The new camera gets the name MyCamera1, and the server receives the typed address, the
        // default port 80, the model and the user.
        waitFor("the camera on the server", () -> serverCameras().containsKey("MyCamera1"));
        Map<String, String> fields = serverCameras().get("MyCamera1").fields;
        assertEquals("cam", fields.get("camip"));
        assertEquals("80", fields.get("camport"));
        assertEquals("PTZ Dome", fields.get("camtype"));
        assertEquals("u", fields.get("camid"));
        waitFor("the setup list", () -> "Setup Camera".equals(menu().getTitle()));
        assertTrue(labels().contains("MyCamera1"));
        assertNotNull(CameraRegistry.getInstance().getCamera("MyCamera1"));
        assertTrue(rms().contains("MyCamera1"));
    }

    @Test
    public void job05AddWebcam() throws Exception {
        // The webcam form is shorter: 4 is the id, 6 the password, and FIRE on 7 leaves it; the
        // camera is named MyCamera2.
        choose("Add Webcam");
        choose("Settings");
        waitForTop(ScrollMenu.class);
        focusDown(4);
        type("id7");
        focusDown(6);
        type("pw");
        focusDown(7);
        keys(FIRE);
        choose("Add");
        waitFor("the webcam on the server", () -> serverCameras().containsKey("MyCamera2"));
        assertTrue(serverCameras().get("MyCamera2").webcam);
        assertEquals("id7", serverCameras().get("MyCamera2").fields.get("camid"));
        assertTrue(CameraRegistry.getInstance().getCamera("MyCamera2").webcam);
        assertTrue(rms().contains("MyCamera2"));
    }

    @Test
    public void job06EditCamera() throws Exception {
        waitFor("the setup list", () -> "Setup Camera".equals(menu().getTitle()));
        choose("MyCamera1");
        choose("Settings");
        waitForTop(ScrollMenu.class);
        // Nine deletions clear the nine letters of MyCamera1 from the name field, which has the
        // first focus.
        keys(CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR);
        type("door");
        focusDown(11);
        keys(FIRE);
        choose("Apply Changes");
        // The rename removes the old name on the server, and the address is sent as newcamip.
        waitFor("the rename on the server", () -> serverCameras().containsKey("door"));
        assertFalse(serverCameras().containsKey("MyCamera1"));
        assertEquals("cam", serverCameras().get("door").fields.get("newcamip"));
        // Applying returns to the root menu, and the View Camera list then shows only the new
        // name.
        waitFor("the root", () -> "Welcome".equals(menu().getTitle()));
        assertNotNull(CameraRegistry.getInstance().getCamera("door"));
        assertNull(CameraRegistry.getInstance().getCamera("MyCamera1"));
        assertTrue(rms().contains("door"));
        choose("View Camera");
        waitFor("the camera list", () -> "View Camera".equals(menu().getTitle()));
        assertTrue(labels().contains("door"));
        assertFalse(labels().contains("MyCamera1"));
        toRoot();
    }

    @Test
    public void job07DeleteCamera() throws Exception {
        choose("Setup Camera");
        choose("MyCamera2");
        choose("Delete");
        // Once the delete is confirmed, the server, the list, the registry and the saved record
        // all lose MyCamera2.
        answerConfirm(true);
        waitFor("the delete on the server", () -> !serverCameras().containsKey("MyCamera2"));
        waitFor("the setup list", () -> "Setup Camera".equals(menu().getTitle()));
        assertFalse(labels().contains("MyCamera2"));
        assertNull(CameraRegistry.getInstance().getCamera("MyCamera2"));
        assertFalse(rms().contains("MyCamera2"));
        toRoot();
    }

    static CameraViewCanvas view(String camera) throws Exception {
        waitFor("a menu", () -> top() instanceof ScrollMenu2 && menu() != null);
        // Opens the list only when it isn't already shown, so the helper works from the root or
        // from the list.
        if (!"View Camera".equals(menu().getTitle())) {
            choose("View Camera");
        }
        choose(camera);
        // The view counts as ready only once the screen change is over.
        waitFor("the view", () -> GameContext.currentContext instanceof CameraViewCanvas && !viewer.isTransitioning());
        return (CameraViewCanvas) GameContext.currentContext;
    }

    static int[] frame(CameraViewCanvas view) throws Exception {
        // Copies every pixel of the view's back buffer image with getRGB, so two frames can be
        // compared as int arrays.
        Object image = get(get(view, "backBuffer"), "image");
        javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) image;
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    static void leaveView() throws Exception {
        // SOFT_RIGHT leaves the view for the View Camera list.
        keys(SOFT_RIGHT);
        waitFor("the camera list", () -> GameContext.currentContext instanceof CameraMenuScreen
                && top() instanceof ScrollMenu2 && menu() != null && "View Camera".equals(menu().getTitle()));
    }

    @Test
    public void job08ViewCameraShowsFramesAndMessages() throws Exception {
        CameraViewCanvas view = view("door");
        waitFor("frames", () -> (Boolean) get(view, "streaming"));
        int[] first = frame(view);
        Thread.sleep(300);
        // Frames 300 ms apart differ, which shows the picture updates.
        assertFalse(java.util.Arrays.equals(first, frame(view)));
        leaveView();

        // With door taken off the server, the view gets the server's refusal as its pending
        // message; door is put back afterwards.
        CameraServer.Camera door = serverCameras().remove("door");
        CameraViewCanvas refused = view("door");
        waitFor("the server message", () -> get(refused, "pendingMessage") != null);
        assertEquals("MobileCamViewer Message:\nCamera door is not known", get(refused, "pendingMessage"));
        serverCameras().put("door", door);
        leaveView();

        // a server that never answers ends in the time-out message
        java.net.ServerSocket silent = new java.net.ServerSocket(0);
        // The socket is bound but nothing accepts or answers on it, so requests get no reply; the
        // short camera time-out set by reflection makes the view give up quickly.
        AppSettings.setServerPort("" + silent.getLocalPort());
        set(null, AppSettings.class, "cachedCameraTimeout", 300);
        try {
            CameraViewCanvas waiting = view("door");
            waitFor("the time-out", () -> (Boolean) get(waiting, "timedOut"));
            leaveView();
        } finally {
            // Closing the socket and restoring the port and time-out keep later jobs on the normal
            // server.
            silent.close();
            AppSettings.setServerPort("");
            set(null, AppSettings.class, "cachedCameraTimeout", -1);
        }
    }

    @Test
    public void job09PanTiltZoomByKeysAndTouch() throws Exception {
        CameraServer.Camera door = serverCameras().get("door");
        CameraViewCanvas view = view("door");
        waitFor("frames", () -> (Boolean) get(view, "streaming"));
        keys(UP);
        // UP tilts the server's camera object to 10 and '2' brings its zoom to 2; the test holds
        // that object and reads it directly.
        waitFor("tilt", () -> door.tilt == 10);
        keys('2');
        waitFor("zoom", () -> door.zoom == 2);
        Object arrow = get(view, "ptzLeftArrow");
        // The arrow's coordinates are read only once the controls are shown; a tap inside the left
        // arrow pans to -10.
        waitFor("the arrows", () -> (Boolean) get(view, "controlsVisible"));
        tap((Integer) get(arrow, "x") + 2, (Integer) get(arrow, "y") + 2);
        waitFor("pan", () -> door.pan == -10);

        serverCameras().remove("door");
        // DOWN is pressed only after the last command has ended, so its refusal is what lands in
        // taskResult.
        waitFor("the command to end", () -> get(view, "activeTask") == null);
        keys(DOWN);
        waitFor("the failure", () -> get(view, "taskResult") != null);
        assertEquals("MobileCamViewer Message:\nCamera door is not known", get(view, "taskResult"));
        serverCameras().put("door", door);
        leaveView();
    }

    @Test
    public void job10DemoCameras() throws Exception {
        toRoot();
        choose("View Camera");
        // The demo cameras head the list.
        assertEquals("DemoCamera1", menu().getItem(0).getLabel());
        assertEquals("DemoCamera2", menu().getItem(1).getLabel());
        toRoot();
        CameraViewCanvas view = view("DemoCamera2");
        waitFor("frames", () -> (Boolean) get(view, "streaming"));
        // DemoCamera2 is served as the camera Parking of the user all, so its pan is checked
        // there.
        assertTrue(server.users.get("all").containsKey("Parking"));
        keys(RIGHT);
        waitFor("pan", () -> server.users.get("all").get("Parking").pan == 10);
        leaveView();
        toRoot();
    }

    @Test
    public void job11HelpScrollsAndReturns() throws Exception {
        choose("Help & About");
        waitFor("the help", () -> GameContext.currentContext instanceof InstructionsScreen
                && (Boolean) get(GameContext.currentContext, "active") && !viewer.isTransitioning());
        InstructionsScreen help = (InstructionsScreen) GameContext.currentContext;
        StringBuffer text = new StringBuffer();
        // The help text is gathered from each paragraph's private text; it includes the session
        // token as the user id.
        for (Object p : (Object[]) get(help, "paragraphs")) {
            text.append(get(p, "text")).append('\n');
        }
        assertTrue(text.indexOf("Add a camera") >= 0);
        assertTrue(text.indexOf("Build 2026-12-17\nUser id: " + AppSettings.getInstance().getSessionToken()) >= 0);
        keys(DOWN);
        // DOWN scrolls the help.
        assertTrue((Integer) get(help, "scrollOffset") > 0);
        keys(SOFT_RIGHT);
        waitFor("the menu", () -> GameContext.currentContext instanceof CameraMenuScreen
                && top() instanceof ScrollMenu2 && menu() != null);
    }

    @Test
    public void job13SettingsSurviveARestart() throws Exception {
        // Clearing both singletons and calling init again reloads them from the record store. The
        // session, the registration, door's address and model come back, MyCamera2 stays deleted
        // and the demo cameras are present again.
        String session = AppSettings.getInstance().getSessionToken();
        set(null, AppSettings.class, "instance", null);
        set(null, CameraRegistry.class, "instance", null);
        CameraRegistry.init(viewer);
        AppSettings.init(viewer);
        assertEquals(session, AppSettings.getInstance().getSessionToken());
        assertTrue(AppSettings.getInstance().getRegistration().success);
        Setting door = CameraRegistry.getInstance().getCamera("door");
        assertEquals("cam", door.url);
        assertEquals("PTZ Dome", door.model);
        assertNull(CameraRegistry.getInstance().getCamera("MyCamera2"));
        assertTrue(CameraRegistry.getInstance().getCamera("DemoCamera1").demo);
    }

    @Test
    public void job16NvrViewShowsContact() throws Exception {
        choose("View NVR/DVR");
        // The NVR item only shows a contact message.
        okMessage("Please contact sales@vendor.example or (555) 010-0100 to enable this feature");
    }

    @Test
    public void job17ServerSettingsMoveTheApp() throws Exception {
        // A second server on a free port, which the app is moved to.
        CameraServer other = new CameraServer(30);
        int otherPort = other.start(0).getAddress().getPort();
        choose("Help & About");
        waitFor("the help", () -> GameContext.currentContext instanceof InstructionsScreen
                && (Boolean) get(GameContext.currentContext, "active") && !viewer.isTransitioning());
        // This key sequence on the help screen opens the server settings form.
        keys('2', '3', '6', '4', '6');
        waitForTop(ScrollMenu.class);
        // Item 4 is the port, and five deletions clear the old port before the new digits are
        // pressed; FIRE on 5 saves.
        focusDown(4);
        keys(CLEAR, CLEAR, CLEAR, CLEAR, CLEAR);
        for (char c : ("" + otherPort).toCharArray()) {
            keys(c);
        }
        focusDown(5);
        keys(FIRE);
        waitForTop(MenuDialog.class);
        // Changing the server deletes all cameras and resets the settings.
        assertEquals("Server Settings updated, all cameras deleted", dialogText());
        assertEquals("" + otherPort, AppSettings.getServerPort());
        assertNull(CameraRegistry.getInstance().getCamera("door"));
        keys(FIRE);
        // OK closes the message and SOFT_RIGHT leaves the help, after which the app asks for
        // registration again.
        keys(SOFT_RIGHT);
        // settings were reset, so the app registers again, now with the other server
        register("bo", "b@c", "x");
        // Done once the other server's users map holds two entries.
        waitFor("the user on the other server", () -> other.users.size() == 2);
    }

    @Test
    public void job18ExitEndsTheMidlet() throws Exception {
        choose("Exit");
        answerConfirm(true);
        // running is declared on GameEngine, so it is read from the viewer through that class;
        // false means the MIDlet has stopped.
        waitFor("the end", () -> !(Boolean) get(viewer, GameEngine.class, "running"));
    }
}

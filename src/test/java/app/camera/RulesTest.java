/*
 * Checks the camera registry's validation messages, duplicate, rename and naming rules, the
 * multipart stream reader, the URL encoder and the built request URLs, with no engine running.
 * Setup installs an AppSettings singleton that has no engine and resets the registry. Both
 * registry tests then share that one instance through getInstance, so each removes every camera it
 * added, because JUnit fixes no test order and the naming test expects an empty registry.
 */
package app.camera;

import static org.junit.Assert.*;

import com.alberia.webcamviewer.Setting;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the camera jobs rest on that need no device: the registry's checks and names, the
 * stream reader, and the requests the app sends.
 */
public class RulesTest {

    @BeforeClass
    public static void settingsWithoutEngine() throws Exception {
        Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor(app.engine.GameEngine.class);
        c.setAccessible(true);
        // The (Object) cast makes newInstance receive one null argument. A bare null would be read
        // as a null argument array, meaning no arguments, and the one-parameter constructor would
        // reject the call. setAccessible lets the reflective call through whatever the
        // constructor's access is.
        app.Harness.set(null, AppSettings.class, "instance", c.newInstance((Object) null));
        CameraRegistry.reset(null);
    }

    static Setting camera(String title, String url, String port, String model) {
        Setting s = Setting.create();
        s.title = title;
        s.url = url;
        s.port = port;
        s.model = model;
        return s;
    }

    @Test
    public void registryChecksCamerasAndWebcams() {
        CameraRegistry registry = CameraRegistry.getInstance();
        // Each assertion below repairs the field the previous message named, which pins the order
        // validateCamera checks in: empty URL, then an http prefix, then empty port, then empty
        // model, and, once all of those are valid, an empty title.
        Setting s = camera("door", "", "80", "PTZ");
        s.key = "door";
        assertEquals("Invalid URL for camera", registry.validateCamera(s));
        s.url = "http://cam";
        assertEquals("Do not put http in front of camera name", registry.validateCamera(s));
        s.url = "cam";
        s.port = "";
        assertEquals("Invalid port for camera", registry.validateCamera(s));
        s.port = "80";
        s.model = "";
        assertEquals("Error with camera setup: please select camera model and then Add camera", registry.validateCamera(s));
        s.model = "PTZ";
        assertNull(registry.validateCamera(s));
        s.title = "";
        assertEquals("Camera name too short", registry.validateCamera(s));

        // a webcam needs its camera ID instead of URL, port and model
        Setting web = camera("cam", "", "", "");
        web.webcam = true;
        web.key = "cam";
        assertEquals("Invalid name for web camera", registry.validateCamera(web));
        web.username = "id7";
        assertNull(registry.validateCamera(web));

        // adding needs an edit first, and a free name
        assertEquals("Please edit camera first", registry.validateCameraEdit(web));
        // validateCameraEdit refuses an unmodified setting before it looks at names. Once the
        // webcam is added, its own title counts as a duplicate here, and addCamera reports the
        // clash by returning false.
        web.modified = true;
        assertNull(registry.validateCameraEdit(web));
        registry.addCamera(web);
        assertEquals("Duplicate camera name", registry.validateCameraEdit(web));
        assertFalse(registry.addCamera(web));

        // renaming clashes with another camera but not with itself
        Setting other = camera("yard", "c", "80", "PTZ");
        other.key = "yard";
        registry.addCamera(other);
        assertNull(registry.validateCamera(other));
        other.title = "cam";
        assertEquals("Duplicate camera name", registry.validateCamera(other));
        other.title = "gate";
        // After renameCamera the camera is found under its new title and no longer under the old
        // one, even though its key is still "yard".
        assertTrue(registry.renameCamera(other));
        assertNotNull(registry.getCamera("gate"));
        assertNull(registry.getCamera("yard"));
        registry.removeCamera(registry.getCamera("gate"));
        registry.removeCamera(web);
    }

    @Test
    public void registryNamesAndCountsCameras() {
        CameraRegistry registry = CameraRegistry.getInstance();
        // The names are not simply the lowest free number. With MyCamera1 and MyCamera3 present
        // the next is MyCamera4, yet with only MyCamera3 and a demo camera left it is MyCamera2.
        assertEquals("MyCamera1", registry.nextCameraName());
        registry.addCamera(camera("MyCamera1", "a", "80", "m"));
        registry.addCamera(camera("MyCamera3", "a", "80", "m"));
        assertEquals("MyCamera4", registry.nextCameraName());
        Setting demo = camera("DemoCamera1", "", "", "");
        demo.demo = true;
        registry.addCamera(demo);
        // Three cameras are registered but only two count, so the demo camera is left out of the
        // enabled count.
        assertEquals(2, registry.countEnabledCameras());
        registry.removeCamera(registry.getCamera("MyCamera1"));
        assertEquals("MyCamera2", registry.nextCameraName());
        registry.removeCamera(registry.getCamera("MyCamera3"));
        registry.removeCamera(demo);
    }

    static byte[] bytes(String s) {
        return s.getBytes();
    }

    @Test
    public void multipartReaderSplitsParts() throws IOException {
        // The stream starts with a preamble before the first boundary. The first body holds CRLF
        // then a dash, which looks like the start of a delimiter but is not one; its
        // Content-Length of 7 counts a, b, CR, LF, dash, c, d. The second part has no
        // Content-Length, and the closing delimiter ends with two dashes.
        String stream = "preamble\r\n--myboundary\r\nContent-type: image/jpeg\r\nContent-Length: 7\r\n\r\nab\r\n-cd\r\n"
                + "--myboundary\r\nContent-type: text/ascii\r\n\r\nno such camera\r\n--myboundary--\r\n";
        MultipartReader reader = new MultipartReader(new ByteArrayInputStream(bytes(stream)), bytes("myboundary"));
        assertTrue(reader.open());
        Hashtable headers = new Hashtable();
        ByteArrayBuffer buffer = new ByteArrayBuffer();
        // readHeaders writes into the buffer too, so the buffer is reset before readBody fills it.
        // The CRLF before the next delimiter is not part of the returned body.
        reader.readHeaders(buffer, headers);
        assertEquals("image/jpeg", headers.get("Content-type"));
        assertEquals("7", headers.get("Content-Length"));
        buffer.reset();
        reader.readBody(buffer);
        assertEquals("ab\r\n-cd", buffer.toString());
        assertTrue(reader.hasMoreParts());

        headers.clear();
        reader.readHeaders(buffer, headers);
        assertEquals("text/ascii", headers.get("Content-type"));
        buffer.reset();
        reader.readBody(buffer);
        assertEquals("no such camera", buffer.toString());
        assertFalse(reader.hasMoreParts());
    }

    @Test
    public void multipartReaderRefusesBrokenStreams() throws IOException {
        // open fails when no delimiter appears before the stream ends. A body that runs into end
        // of stream without a delimiter throws MalformedStreamException instead of returning the
        // partial data.
        assertFalse(new MultipartReader(new ByteArrayInputStream(bytes("HTTP garbage\r\n")), bytes("myboundary")).open());

        MultipartReader reader = new MultipartReader(
                new ByteArrayInputStream(bytes("--myboundary\r\n\r\nhalf a pict")), bytes("myboundary"));
        assertTrue(reader.open());
        reader.readHeaders(new ByteArrayBuffer(), new Hashtable());
        try {
            reader.readBody(new ByteArrayBuffer());
            fail("a body cut off by the end of the stream");
        } catch (MultipartReader.MalformedStreamException expected) {
        }
    }

    @Test
    public void urlEncoderKeepsOnlyUnreservedCharacters() {
        // Letters, digits, dot, dash, underscore and asterisk pass unchanged. Everything else
        // becomes lower-case percent escapes: space is %20 rather than +, tilde is escaped, and é
        // becomes its two UTF-8 bytes c3 a9.
        assertEquals("My.Cam-1_*", UrlEncoder.encode("My.Cam-1_*"));
        assertEquals("a%20b%26c%2f%7e%c3%a9", UrlEncoder.encode("a b&c/~\u00e9"));
    }

    @Test
    public void urlBuilderSendsTheQueriesTheServerReads() {
        CameraUrlBuilder b = CameraUrlBuilder.getInstance();
        // Arguments map in order to camname, camip, camport, camtype, camid, campwd and id, each
        // URL-encoded, as the space and the ampersand show.
        assertEquals("http://v3.camserver.example:80/mobile?act=AddCamera&camname=My%20Cam&camip=cam&camport=80"
                + "&camtype=PTZ&camid=u&campwd=p%26w&id=s1&newClient=true",
                b.buildAddCameraUrl("My Cam", "cam", "80", "PTZ", "u", "p&w", "s1"));
        // The direction code picks the added parameter, which comes after newClient: 4 gives
        // pan_tilt=up_left, 8 gives zoom=tele and 9 gives zoom=wide.
        assertEquals("http://v3.camserver.example:80/mobile?act=modifyPTZ&camname=door&id=s1&newClient=true&pan_tilt=up_left",
                b.buildPtzUrl("door", "s1", 4, null));
        assertTrue(b.buildPtzUrl("door", "s1", 8, null).endsWith("&zoom=tele"));
        assertTrue(b.buildPtzUrl("door", "s1", 9, null).endsWith("&zoom=wide"));
        // View URLs come back as a pair. With these arguments only the first is built and the
        // second is null.
        String[] view = b.buildViewCameraUrls("door", 0, 176, 132, "all", null);
        assertTrue(view[0].startsWith("http://v3.camserver.example:80/mobile?act=ViewCamera&camname=door&scrW=176&scrH=132&model=0&id=all"));
        assertNull(view[1]);
        assertEquals("http://v3.camserver.example:80/mobile?act=ModifyCamera&newcamname=gate&newcamip=c&newcamport=81"
                + "&newcamtype=m&newcamid=u&newcampwd=p&oldcamname=door&id=s1&newClient=true",
                b.buildModifyCameraUrl("gate", "c", "81", "m", "u", "p", "door", "s1"));
    }
}

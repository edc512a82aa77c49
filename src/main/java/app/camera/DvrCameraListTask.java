package app.camera;

import com.alberia.webcamviewer.CameraConfig;
import com.alberia.webcamviewer.Setting;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Loads the cameras of a DVR from the server.
 *
 */
class DvrCameraListTask extends HttpRequestTask {
  private String dvrName;

  DvrCameraListTask(String dvrName) {
    this.dvrName = dvrName;
  }

  /**
   * Cameras owned by a DVR with this name are removed before the fetch, so a failed or empty
   * response leaves none of them. Matching is by owner name, and new cameras get the
   * selected DVR as owner.
   */
  protected void runInternal() throws IOException {
    String token = AppSettings.getInstance().getSessionToken();
    CameraConfig dvr = CameraRegistry.getInstance().getSelectedDvr();
    String url = CameraUrlBuilder.getInstance().buildDvrCameraListUrl(token, dvrName);
    // Remove any existing cameras associated with this DVR.
    Vector toRemove = new Vector();
    Enumeration cams = CameraRegistry.getInstance().getSortedCameras();
    while (cams.hasMoreElements()) {
      Setting cam = (Setting) cams.nextElement();
      if (cam.owner != null) {
        if (cam.owner.name.compareTo(dvrName) == 0) {
          toRemove.addElement(cam);
        }
      }
    }
    Enumeration re = toRemove.elements();
    while (re.hasMoreElements()) {
      Setting cam = (Setting) re.nextElement();
      CameraRegistry.getInstance().removeCamera(cam);
    }
    String got = fetchUrl(url);
    TextLayout.log("Got: " + got);
    if (got == null) {
      reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } else if (got.compareTo("") == 0) {
      reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } else {
      String terminator = "|||";
      String separator = "|:|";
      // Records end with "|||". The tag comes before the first "|:|" and the suffix follows it.
      // The appended terminator makes the last record parse, so "a|:|b|||c|:|d" gives tag a with
      // suffix b and tag c with suffix d.
      String response = got + terminator;
      int off = 0;
      int p = 0;
      Vector toAdd = new Vector();
      while ((p = response.indexOf(terminator, off)) != -1) {
        String current = response.substring(off, p);
        off = p + terminator.length();
        p = current.indexOf(separator);
        if (p != -1) {
          String tag = current.substring(0, p);
          // Records without a separator or with an empty suffix are skipped.
          if ((p + separator.length()) < current.length()) {
            String suffix = current.substring(p + separator.length());
            // Create the new camera setting.
            Setting newCamera = Setting.create();
            newCamera.owner = dvr;
            newCamera.webcam = false;
            newCamera.suffix = suffix;
            Setting.updateTitle(newCamera, dvr);
            newCamera.tag = tag;
            toAdd.addElement(newCamera);
          }
        }
      }
      // Finally add all new camera settings.
      Enumeration ae = toAdd.elements();
      while (ae.hasMoreElements()) {
        Setting cam = (Setting) ae.nextElement();
        CameraRegistry.getInstance().addCamera(cam);
      }
    }
  }
}

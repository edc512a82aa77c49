/*
 * Fetches the DVR model names using the session token and stores them in the registry. A null or
 * empty response reports the connection error and leaves the stored list untouched. Otherwise the
 * body is split on "~", and the whole list replaces the stored DVR models in one call.
 */
package app.camera;

import java.io.IOException;
import java.util.Vector;

/**
 * Loads the DVR model names from the server.
 */
class DvrModelListTask extends HttpRequestTask {
  DvrModelListTask() {
  }

  protected void runInternal() throws IOException {
    String token = AppSettings.getInstance().getSessionToken();
    String url = CameraUrlBuilder.getInstance().buildDvrModelListUrl(token);
    Vector items = new Vector();
    String terminator = "~";
    String data = fetchUrl(url);
    if (data == null) {
      reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } else if (data.compareTo("") == 0) {
      reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } else {
      // Parse and update the list.
      data = data + terminator;
      int off = 0;
      int p = 0;
      // Each pass takes the text from off up to the next "~" and steps past it. Because a
      // terminator was appended, "x~y" becomes "x~y~" and yields "x" then "y". Input like "x~~y"
      // also yields an empty name between them.
      while ((p = data.indexOf(terminator, off)) != -1) {
        String n = data.substring(off, p);
        off = p + terminator.length();
        items.addElement(n);
      }
      CameraRegistry.getInstance().setDvrModels(items);
    }
  }
}

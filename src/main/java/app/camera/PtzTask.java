/*
 * Sends one command for the selected camera as an HTTP request, building the URL with
 * buildSitePtzUrl or buildPtzUrl depending on the entry's fields and passing it to the inherited
 * fetchUrl.
 */
package app.camera;

import com.alberia.webcamviewer.Setting;
import java.io.IOException;

class PtzTask extends HttpRequestTask {
    private int command;

    public PtzTask(int command) {
        this.command = command;
    }

    @Override
    protected void runInternal() throws IOException {
        String url;
        // The camera comes from the selected entry; the command only goes into the URL.
        Setting cam = CameraRegistry.getInstance().getSelectedCamera();

        // An entry with a parent uses the site URL with the session token. Demo and plain entries
        // both use buildPtzUrl.
        if (cam.parent != null) {
            url = CameraUrlBuilder.getInstance().buildSitePtzUrl(cam, AppSettings.getInstance().getSessionToken(), this.command);
        } else if (cam.demo) {
            String viewMode = "all";
            // Demo entries use the tag unless it is empty, and title otherwise; the fixed view
            // mode takes the token's place, and no owner is passed.
            String title = (cam.tag.compareTo("") == 0) ? cam.title : cam.tag;
            url = CameraUrlBuilder.getInstance().buildPtzUrl(title, viewMode, this.command, null);

            TextLayout.log("Connect: " + this.command);
        } else {
            String t = cam.title;
            // An owned entry is addressed by its tag, others by title.
            if (cam.owner != null) {
                t = cam.tag;
            }
            url = CameraUrlBuilder.getInstance().buildPtzUrl(t, AppSettings.getInstance().getSessionToken(), this.command, cam.owner);
        }
        fetchUrl(url);
    }
}

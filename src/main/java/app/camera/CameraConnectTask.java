package app.camera;

import com.alberia.webcamviewer.Setting;
import java.io.IOException;

class CameraConnectTask extends HttpRequestTask {
    private int cameraIndex;

    public CameraConnectTask(int idx) {
        this.cameraIndex = idx;
    }

    @Override
    protected void runInternal() throws IOException {
        String url;
        // The camera comes from the pending-delete entry; cameraIndex only goes into the URL.
        Setting cam = CameraRegistry.getInstance().getPendingDeleteCamera();

        if (cam.parent != null) {
            url = CameraUrlBuilder.getInstance().buildSitePtzUrl(cam, AppSettings.getInstance().getSessionToken(), this.cameraIndex);
        } else if (cam.flagG) {
            // Passes "all" where the last branch passes the session token, and null as owner.
            String viewMode = "all";
            // An empty tag falls back to the title.
            String title = (cam.tag.compareTo("") == 0) ? cam.title : cam.tag;
            url = CameraUrlBuilder.getInstance().buildPtzUrl(title, viewMode, this.cameraIndex, null);

            TextLayout.log("Connect: " + this.cameraIndex);
        } else {
            String t = cam.title;
            // Cameras with an owner use their tag instead of their title.
            if (cam.owner != null) {
                t = cam.tag;
            }
            url = CameraUrlBuilder.getInstance().buildPtzUrl(t, AppSettings.getInstance().getSessionToken(), this.cameraIndex, cam.owner);
        }
        fetchUrl(url);
    }
}

package app.camera;

import java.io.IOException;

import com.alberia.webcamviewer.CameraConfig;

class AddDvrTask extends HttpRequestTask {

    /**
     * Builds an add-DVR URL from the DVR the registry returns as selected, plus the
     * session token. That DVR must be non-null.
     */
    protected void runInternal() throws IOException {
        CameraRegistry registry = CameraRegistry.getInstance();
        CameraConfig camera = registry.getSelectedDvr();
        String url = CameraUrlBuilder.getInstance().buildAddDvrUrl(
                camera.name, camera.url, camera.port, camera.model,
                camera.username, camera.password, AppSettings.getInstance().getSessionToken());
        fetchUrl(url);
    }

}

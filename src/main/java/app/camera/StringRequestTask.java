package app.camera;

import com.alberia.webcamviewer.Setting;
import java.io.IOException;

/**
 * Sends the given query to the delete URL that matches the pending-delete camera's kind.
 */
class StringRequestTask extends HttpRequestTask {
    private String query;

    StringRequestTask(String value) {
        query = value;
    }

    protected void runInternal() throws IOException {
        String url;

        // The pending-delete camera must be set before this runs, or reading flagH throws
        // NullPointerException.
        Setting camera = CameraRegistry.getInstance().getPendingDeleteCamera();

        if ( camera.flagH ) {
            url = CameraUrlBuilder.getInstance()
                    .buildDeleteWebCamUrl( query,
                            AppSettings.getInstance().getSessionToken());

        } else {

        url = CameraUrlBuilder.getInstance()
                .buildDeleteCameraUrl( query,
                        AppSettings.getInstance().getSessionToken());
        }
        fetchUrl(url);
    }
}

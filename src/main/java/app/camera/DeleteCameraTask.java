package app.camera;

import com.alberia.webcamviewer.Setting;
import java.io.IOException;

/**
 * Sends the given camera name to the delete URL that matches the selected camera's kind.
 */
class DeleteCameraTask extends HttpRequestTask {
    private String cameraName;

    DeleteCameraTask(String cameraName) {
        this.cameraName = cameraName;
    }

    protected void runInternal() throws IOException {
        String url;

        // The selected camera must be set before this runs, or reading webcam throws
        // NullPointerException.
        Setting camera = CameraRegistry.getInstance().getSelectedCamera();

        if ( camera.webcam ) {
            url = CameraUrlBuilder.getInstance()
                    .buildDeleteWebCamUrl( cameraName,
                            AppSettings.getInstance().getSessionToken());

        } else {

        url = CameraUrlBuilder.getInstance()
                .buildDeleteCameraUrl( cameraName,
                        AppSettings.getInstance().getSessionToken());
        }
        fetchUrl(url);
    }
}

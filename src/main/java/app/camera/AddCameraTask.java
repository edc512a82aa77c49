package app.camera;

import com.alberia.webcamviewer.Setting;
import java.io.IOException;

/**
 * Sends submission of new camera URLs to the server. 
 */
class AddCameraTask extends HttpRequestTask {
	protected void runInternal() throws IOException {
		// The camera comes from the registry's pending-delete slot. It must be set before this
		// runs, or reading flagH throws NullPointerException.
		Setting camera = CameraRegistry.getInstance().getPendingDeleteCamera();
    	String url;

      	// Webcams send title, extra and label only; other cameras also send detail, host and path.
      	if ( camera.flagH ) {
    		url = CameraUrlBuilder.getInstance().buildAddWebCamUrl(
    				camera.title,
    				camera.extra,
    				camera.label,
    				AppSettings.getInstance().getSessionToken());
    	} else {

    		url = CameraUrlBuilder.getInstance()
    			.buildAddCameraUrl( camera.title,
    					camera.detail,
    					camera.host,
    					camera.path,
    					camera.extra,
    					camera.label,
    					AppSettings.getInstance().getSessionToken());
    	}
        fetchUrl(url);
	}
}

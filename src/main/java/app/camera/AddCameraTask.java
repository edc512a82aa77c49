package app.camera;

import com.alberia.webcamviewer.Setting;
import java.io.IOException;

/**
 * Sends submission of new camera URLs to the server. 
 */
class AddCameraTask extends HttpRequestTask {
	protected void runInternal() throws IOException {
		// The camera comes from the registry's selected-camera slot. It must be set before this
		// runs, or reading webcam throws NullPointerException.
		Setting camera = CameraRegistry.getInstance().getSelectedCamera();
    	String url;

      	// Webcams send title, username and password only; other cameras also send url, port and model.
      	if ( camera.webcam ) {
    		url = CameraUrlBuilder.getInstance().buildAddWebCamUrl(
    				camera.title,
    				camera.username,
    				camera.password,
    				AppSettings.getInstance().getSessionToken());
    	} else {

    		url = CameraUrlBuilder.getInstance()
    			.buildAddCameraUrl( camera.title,
    					camera.url,
    					camera.port,
    					camera.model,
    					camera.username,
    					camera.password,
    					AppSettings.getInstance().getSessionToken());
    	}
        fetchUrl(url);
	}
}

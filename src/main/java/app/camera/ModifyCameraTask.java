/*
 * Sends an edit of the registry's selected camera to the server. Webcams send title, credentials
 * and key, and other cameras also send url, port and model. Both URLs carry the session token, and
 * the fetched response is not read.
 */
package app.camera;

import java.io.IOException;

import com.alberia.webcamviewer.Setting;

class ModifyCameraTask extends HttpRequestTask
{
    public void runInternal() throws IOException 
    {
    	// The selected camera must be set before this runs, or reading camera.webcam throws
    	// NullPointerException.
    	Setting camera = CameraRegistry.getInstance().getSelectedCamera();
    	String url;
    	if (camera.webcam)
    	{
    		url = CameraUrlBuilder.getInstance().buildModifyWebCamUrl(camera.title, camera.username,
    				camera.password, camera.key, AppSettings.getInstance().getSessionToken());
    	}
    	else
    	{
    		url = CameraUrlBuilder.getInstance().buildModifyCameraUrl(camera.title, camera.url,
    				camera.port, camera.model, camera.username, camera.password, camera.key, AppSettings.getInstance().getSessionToken());
    	}
    	fetchUrl(url);
    }
}

package app.camera;

import java.io.IOException;

import com.alberia.webcamviewer.Setting;

class ModifyCameraTask extends HttpRequestTask
{
    public void runInternal() throws IOException 
    {
    	// The pending-delete camera must be set before this runs, or reading camera.flagH throws
    	// NullPointerException.
    	Setting camera = CameraRegistry.getInstance().getPendingDeleteCamera();
    	String url;
    	if (camera.flagH)
    	{
    		url = CameraUrlBuilder.getInstance().buildModifyWebCamUrl(camera.title, camera.extra,
    				camera.label, camera.key, AppSettings.getInstance().getSessionToken());
    	}
    	else
    	{
    		url = CameraUrlBuilder.getInstance().buildModifyCameraUrl(camera.title, camera.detail,
    				camera.host, camera.path, camera.extra, camera.label, camera.key, AppSettings.getInstance().getSessionToken());
    	}
    	fetchUrl(url);
    }
}

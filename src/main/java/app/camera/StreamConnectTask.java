/*
 * Opens the image stream for one camera: it works out the frame size to request, picks a URL
 * builder by the camera's demo, parent, owner and webcam fields, opens the connection and leaves
 * it in the inherited connection and inputStream fields. connect reports the outcome as a code
 * rather than throwing: 0 for success, 1 for HTTP OK with the status header reading error, 2 for
 * any other HTTP status, 3 when no connection is made or connecting throws IOException.
 */
package app.camera;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

import com.alberia.webcamviewer.Setting;

import net.HttpClient;

class StreamConnectTask extends HttpRequestTask
{
	/**
	 * Screen size given at construction, passed through the AppSettings image size methods in
	 * connect.
	 */
	private int width;
	private int height;
	private Setting camera;
	
	StreamConnectTask(Setting camera, int width, int height)
	{
		this.width = width;
		this.height = height;
		this.camera = camera;
	}

	public void runInternal() throws IOException
	{
	}

	public int connect() throws IOException
	{
		int imageType = AppSettings.getImageType();
		String sessionToken = AppSettings.getInstance().getSessionToken();
		int imageWidth = AppSettings.getImageWidth(width);
		int imageHeight = AppSettings.getImageHeight(height);
		// Size left unchanged by the settings: fit it to a 4:3 frame
		if (imageWidth == width && imageHeight == height)
		{
			// Landscape cuts width to match height: 320 by 240 gives 240*4/3 = 320. Otherwise
			// height is cut: 240 by 320 gives 240*3/4 = 180, and a square 300 by 300 gives 225.
			if (imageWidth > imageHeight)
			{
				imageWidth = (imageHeight * 4) / 3;
			}
			else
			{
				imageHeight = (imageWidth * 3) / 4;
			}
		}
		
		String urls[];
		// For a demo camera, the name is the tag, or the title if the tag is empty, and the fixed
		// "all" is sent in place of the session token.
		if (camera.demo)
		{
			String userpw = "all";
			String groupName = camera.tag;
			if (groupName.compareTo("") == 0)
				groupName = camera.title;
			if (camera.webcam)
				urls = CameraUrlBuilder.getInstance().buildViewWebCamUrls(groupName, 
						imageType, imageWidth, imageHeight, userpw);
			else
				urls = CameraUrlBuilder.getInstance().buildViewCameraUrls(groupName, 
						imageType, imageWidth, imageHeight, userpw, null);
		}
		else
		{
			String cameraName = camera.title;
			// A camera with a parent is handed whole to the site builder; owner and webcam are not
			// looked at on this path.
			if (camera.parent != null)
			{
				urls = CameraUrlBuilder.getInstance().buildViewSiteCameraUrls(
						camera, imageType, imageWidth, imageHeight, sessionToken);				
			}
			else
			{
				// An owned camera is addressed by its tag instead of its title, and the owner is
				// passed on to the camera URL builder.
				if (camera.owner != null)
				{
					cameraName = camera.tag;
				}
				if (camera.webcam)
					urls = CameraUrlBuilder.getInstance().buildViewWebCamUrls(cameraName, 
						imageType, imageWidth, imageHeight, sessionToken);
				else
					urls = CameraUrlBuilder.getInstance().buildViewCameraUrls(cameraName, 
						imageType, imageWidth, imageHeight, sessionToken, camera.owner);
			}
		}
		
		TextLayout.log("Connect: "+urls[0]+" "+urls[1]);
		int ret;
		try
		{
			// Both entries of the builder's array go to openFollowingRedirects; an IOException
			// here or from getResponseCode yields 3.
			connection = HttpClient.openFollowingRedirects(urls[0], urls[1], 0);
		
			if (connection == null)
			{
				TextLayout.log("Connect e: null connector");
				return 3;
			}
		
			TextLayout.log("Connect 1");
			ret = connection.getResponseCode();
		}
		catch (IOException e)
		{
			TextLayout.log("Connect e: "+e.getMessage());
			return 3;
		}
		
		TextLayout.log("Connect 2");
		// The header is matched after trimming and lowercasing, so a padded Error still counts; a
		// missing header leaves serverError false.
		String statusStr = connection.getHeaderField("X-albeRia-Status");
		TextLayout.log("Connect 3");
		
		boolean serverError = false;
		if (statusStr != null)
		{
			TextLayout.log("Got Header: "+statusStr);
			statusStr = statusStr.trim();
			statusStr = statusStr.toLowerCase();
			if (statusStr.compareTo("error") == 0)
				serverError = true;
		}
		
		String message;
		switch (ret)
		{
		case HttpConnection.HTTP_OK:
			TextLayout.log("Got HTTPOK");
			// The input stream is opened for every HTTP OK, even when the header reports an error.
			inputStream = connection.openInputStream();
			TextLayout.log("Connect 4");
			if (serverError)
				ret = 1;
			else
				ret = 0;
			break;
		default:
			// Any status other than OK sends this one fixed message through reportError and yields
			// 2.
			message = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
			reportError(message);
			TextLayout.log("Got "+ret);
			ret = 2;
			break;
		}
		return ret;
	}
}

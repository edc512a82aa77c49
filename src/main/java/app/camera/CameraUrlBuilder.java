package app.camera;

import com.alberia.webcamviewer.CameraConfig;
import com.alberia.webcamviewer.Setting;

public class CameraUrlBuilder {
	/**
	 * Created eagerly when the class loads. Together with the private constructor it is the only
	 * instance, so the urls array below is shared by every caller.
	 */
	private static CameraUrlBuilder instance = new CameraUrlBuilder();
	/**
	 * Array handed back by the view builders: after each such call slot 0 holds the full URL and
	 * slot 1 is null. The same array object is returned every time, so a later view call
	 * overwrites what an earlier caller received; read or copy urls[0] before building another
	 * view URL.
	 */
	private String[] urls = new String[2];
	
	private CameraUrlBuilder() {
	
	}
	
	// ptz 0-7 are pan/tilt directions, 8 and 9 are zoom in and out
	private void appendPtzParameter(int ptz, StringBuffer sb) {
		// The first switch picks the parameter name and the second its value, so the two must
		// agree case by case: ptz 5 appends &pan_tilt=up_right and ptz 9 appends &zoom=wide. A
		// value outside 0 to 9 matches neither switch and appends nothing, leaving the URL without
		// any PTZ parameter.
		switch(ptz) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				sb.append("&pan_tilt=");
				break;
			}
			case 8:
			case 9: {
				sb.append("&zoom=");
				break;
			}
		}

		switch(ptz) {
			case 0:
				sb.append("up");
				break;
			case 1:
				sb.append("down");
				break;
			case 2:
				sb.append("left");
				break;
			case 3:
				sb.append("right");
				break;
			case 4:
				sb.append("up_left");
				break;
			case 5:
				sb.append("up_right");
				break;
			case 6:
				sb.append("down_left");
				break;
			case 7:
				sb.append("down_right");
				break;
			case 8:
				sb.append("tele");
				break;
			case 9:
				sb.append("wide");
				break;
		}
	}
	
	/**
	 * Identifies a site camera by the host of the setting's parent, sent as siteid; the PTZ
	 * parameter is appended last, after newClient=true.
	 */
	public String buildSitePtzUrl(Setting setting, String id, int ptz) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=ModifySitePTZ&siteid=").
		append(UrlEncoder.encode(setting.parent.host));

		// With an owner set, the owner's name goes as camname and this setting's title as
		// channelname. Without an owner, the title alone is sent as camname.
		// buildViewSiteCameraUrls uses the same rule.
		if (setting.owner != null) {
			sb.append("&camname=");
			sb.append(UrlEncoder.encode(setting.owner.name));
			sb.append("&channelname=");
			sb.append(UrlEncoder.encode(setting.title));
		} else {
			sb.append("&camname=");
			sb.append(UrlEncoder.encode(setting.title));
		}
				
		sb.append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		appendPtzParameter(ptz, sb);
		return toUrl(sb);
	}
	
	/**
	 * Names the camera directly instead of through a Setting. When dvr is given, its name is
	 * appended as dvrname after the PTZ parameter.
	 */
	public String buildPtzUrl(String camName, String id, int ptz, CameraConfig dvr) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=modifyPTZ&camname=").
		append(UrlEncoder.encode(camName)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		appendPtzParameter(ptz, sb);
		if (dvr != null) {
			sb.append("&dvrname=").append(UrlEncoder.encode(dvr.name));
		}
		return toUrl(sb);
	}
	
	public static CameraUrlBuilder getInstance() {
		return instance;
	}
	
	public String buildCameraModelListUrl(String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=CameraModelList&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}
	
	public String buildDvrModelListUrl(String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=DVRModelList&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}
	
	/**
	 * The DVR name comes before id here, unlike the add, modify and delete builders, which put id
	 * last or near last.
	 */
	public String buildDvrCameraListUrl(String id, String dvr) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=GetDVRCameraList&dvrname=").
		append(UrlEncoder.encode(dvr)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);	
	}

	/**
	 * The login and password are sent as camid and campwd; no address, port or type is needed for
	 * this action.
	 */
	public String buildAddWebCamUrl(String name, String login,
		String password, String id) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://")
		.append(AppSettings.getServerUrl())
		.append(":")
		.append(AppSettings.getServerPort())
		.append("/mobile?act=AddWebCam&camname=")
		.append(UrlEncoder.encode(name))
		.append("&camid=")
		.append(UrlEncoder.encode(login))
		.append("&campwd=")
		.append(UrlEncoder.encode(password))
		.append("&id=")
		.append(UrlEncoder.encode(id))
		.append("&newClient=true");
		return toUrl(sb);	
	}

	/**
	 * Each argument maps to a cam-prefixed parameter in the order name, ip, port, type, login,
	 * password, and id follows them.
	 */
	public String buildAddCameraUrl(String name, String ip, String port,
			String type,  String login, String password, String id) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://")
		.append(AppSettings.getServerUrl())
		.append(":")
		.append(AppSettings.getServerPort())
		.append("/mobile?act=AddCamera&camname=")
		.append(UrlEncoder.encode(name))
		.append("&camip=")
		.append(UrlEncoder.encode(ip))
		.append("&camport=")
		.append(UrlEncoder.encode(port))
		.append("&camtype=")
		.append(UrlEncoder.encode(type))
		.append("&camid=")
		.append(UrlEncoder.encode(login))
		.append("&campwd=")
		.append(UrlEncoder.encode(password))
		.append("&id=")
		.append(UrlEncoder.encode(id))
		.append("&newClient=true");
		return toUrl(sb);
	}

	/**
	 * Same shape as buildAddCameraUrl, but with dvr-prefixed parameter names and act=AddDVR.
	 */
	public String buildAddDvrUrl(String name, String ip, String port,
			String type, String login, String password, String id) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://")
		.append(AppSettings.getServerUrl())
		.append(":")
		.append(AppSettings.getServerPort())
		.append("/mobile?act=AddDVR&dvrname=")
		.append(UrlEncoder.encode(name))
		.append("&dvrip=")
		.append(UrlEncoder.encode(ip))
		.append("&dvrport=")
		.append(UrlEncoder.encode(port))
		.append("&dvrtype=")
		.append(UrlEncoder.encode(type))
		.append("&dvrid=")
		.append(UrlEncoder.encode(login))
		.append("&dvrpwd=")
		.append(UrlEncoder.encode(password))
		.append("&id=")
		.append(UrlEncoder.encode(id))
		.append("&newClient=true");
		return toUrl(sb);
	}
	
	/**
	 * The new values use newcam-prefixed parameters, while realname, sent as oldcamname, names the
	 * existing camera to change.
	 */
	public String buildModifyCameraUrl(String name, String ip, String port,
			String type, String login, String password, String realname,
			String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=ModifyCamera&newcamname=").
		append(UrlEncoder.encode(name)).
		append("&newcamip=").
		append(UrlEncoder.encode(ip)).
		append("&newcamport=").
		append(UrlEncoder.encode(port)).
		append("&newcamtype=").
		append(UrlEncoder.encode(type)).
		append("&newcamid=").
		append(UrlEncoder.encode(login)).
		append("&newcampwd=").
		append(UrlEncoder.encode(password)).
		append("&oldcamname=").
		append(UrlEncoder.encode(realname)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}
	
	/**
	 * Here oldcamname comes after id, and there are no ip, port or type parameters.
	 */
	public String buildModifyWebCamUrl(String name, String login, String password,
            String realName, String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=ModifyWebCam&newcamname=").
		append(UrlEncoder.encode(name)).
		append("&newcamid=").
		append(UrlEncoder.encode(login)).
		append("&newcampwd=").
		append(UrlEncoder.encode(password)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&oldcamname=").
		append(UrlEncoder.encode(realName)).
		append("&newClient=true");
		return toUrl(sb);
    }
	
	/**
	 * Follows buildModifyCameraUrl with newdvr-prefixed names, and realname sent as olddvrname.
	 */
	public String buildModifyDvrUrl(String name, String ip, String port,
			String type, String login, String password, String realname,
			String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=ModifyDVR&newdvrname=").
		append(UrlEncoder.encode(name)).
		append("&newdvrip=").
		append(UrlEncoder.encode(ip)).
		append("&newdvrport=").
		append(UrlEncoder.encode(port)).
		append("&newdvrtype=").
		append(UrlEncoder.encode(type)).
		append("&newdvrid=").
		append(UrlEncoder.encode(login)).
		append("&newdvrpwd=").
		append(UrlEncoder.encode(password)).
		append("&olddvrname=").
		append(UrlEncoder.encode(realname)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}
	
	/**
	 * Only the existing name and the id are needed to remove an entry; buildDeleteCameraUrl and
	 * buildDeleteDvrUrl follow the same pattern.
	 */
	public String buildDeleteWebCamUrl(String realName, String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=DeleteWebCam&camname=").
		append(UrlEncoder.encode(realName)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}
	
	public String buildDeleteCameraUrl(String realName, String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=DeleteCamera&camname=").
		append(UrlEncoder.encode(realName)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}
	
	public String buildDeleteDvrUrl(String realName, String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=DeleteDVR&dvrname=").
		append(UrlEncoder.encode(realName)).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&newClient=true");
		return toUrl(sb);
	}

	/**
	 * The login is sent as the id parameter together with password, and no newClient flag is
	 * added.
	 */
	public String buildAddUserUrl(String login, String password) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=AddUser&id=").
		append(UrlEncoder.encode(login)).
		append("&password=").
		append(UrlEncoder.encode(password));
		return toUrl(sb);		
	}

	/**
	 * The login is sent as code rather than id, and device_id follows newClient=true.
	 */
	public String buildCheckValidityUrl(String login, String deviceId) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile?act=CheckValidity&code=").
		append(UrlEncoder.encode(login)).
		append("&newClient=true").
		append("&device_id=").
		append(UrlEncoder.encode(deviceId));
		return toUrl(sb);		
	}
	
	/**
	 * Single point where every builder turns its buffer into the returned string.
	 */
	private String toUrl(StringBuffer sb) {
		return sb.toString();
	}
	
	public String[] buildViewWebCamUrls(String camName, int imageType, int scrW, int scrH, String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile");
		urls[0] = toUrl(sb);
		// Empties the buffer so it can be reused for the query; urls[0] already holds the base as
		// its own string.
		sb.setLength(0);
		sb.append("act=ViewWebCam&camname=").
		append(UrlEncoder.encode(camName)).
		append("&scrW=").
		append(scrW).
		append("&scrH=").
		append(scrH).
		append("&id=").
		append(UrlEncoder.encode(id)).
		append("&model=").
		append(imageType).
		append("&clientType=").
		append(AppSettings.getClientType()).
		append("&newClient=true");
		urls[1] = toUrl(sb);
		// Joins base and query with a question mark, then clears slot 1 so that callers only find
		// the complete URL in slot 0.
		urls[0] = new StringBuffer().append(urls[0]).append("?").append(urls[1]).toString();
		urls[1] = null;
		return urls;
	}
	
	/**
	 * Uses the same siteid and owner rules as buildSitePtzUrl, but puts clientType after
	 * newClient.
	 */
	public String[] buildViewSiteCameraUrls(Setting camera,  int imageType, int scrW, int scrH, String id) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile");
		urls[0] = toUrl(sb);
		sb.setLength(0);
		sb.append("act=ViewSiteCamera&siteid=").
		append(UrlEncoder.encode(camera.parent.host));
		if (camera.owner != null) {
			sb.append("&camname=");
			sb.append(UrlEncoder.encode(camera.owner.name));
			sb.append("&channelname=");
			sb.append(UrlEncoder.encode(camera.title));
		} else {
			sb.append("&camname=");
			sb.append(UrlEncoder.encode(camera.title));
		}
		
		sb.append("&scrW=").
		append(scrW).
		append("&scrH=").
		append(scrH).
		append("&model=").
		append(imageType).
		append("&id=").
		append(UrlEncoder.encode(id));
		sb.append("&newClient=true").
		append("&clientType=").
		append(AppSettings.getClientType());
		
		urls[1] = toUrl(sb);
		
		urls[0] = new StringBuffer().append(urls[0]).append("?").append(urls[1]).toString();
		
		urls[1] = null;
		
		return urls;
	}
	
	/**
	 * Adds the frame rate from AppSettings as fps, and adds dvrname when dvr is given, before the
	 * trailing flags.
	 */
	public String[] buildViewCameraUrls(String camName, int imageType, int scrW, int scrH, String id, CameraConfig dvr) {
		StringBuffer sb = new StringBuffer("http://").
		append(AppSettings.getServerUrl()).
		append(":").
		append(AppSettings.getServerPort()).
		append("/mobile");
		urls[0] = toUrl(sb);
		sb.setLength(0);
		sb.append("act=ViewCamera&camname=").
		append(UrlEncoder.encode(camName)).
		append("&scrW=").
		append(scrW).
		append("&scrH=").
		append(scrH).
		append("&model=").
		append(imageType).
		append("&id=").
		append(UrlEncoder.encode(id));
		if (dvr != null) {
			sb.append("&dvrname=").append(UrlEncoder.encode(dvr.name));
		}
		sb.append("&newClient=true").
		append("&fps=").
		append(AppSettings.getFps()).
		append("&clientType=").
		append(AppSettings.getClientType());
		
		urls[1] = toUrl(sb);
		
		urls[0] = new StringBuffer().append(urls[0]).append("?").append(urls[1]).toString();
		
		urls[1] = null;
		
		return urls;
	}
}

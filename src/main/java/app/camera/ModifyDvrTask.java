package app.camera;

import com.alberia.webcamviewer.CameraConfig;
import java.io.IOException;

class ModifyDvrTask extends HttpRequestTask
{
  /**
   * Builds the modify-DVR request from the registry's selected DVR and the current session token,
   * then fetches it.
   */
  public void runInternal() throws IOException
  {
    CameraConfig cc = CameraRegistry.getInstance().getSelectedDvr();
    
    String url = CameraUrlBuilder.getInstance().buildModifyDvrUrl(
        cc.name,
        cc.url,
        cc.port,
        cc.model,
        cc.username,
        cc.password,
        cc.oldName,
        AppSettings.getInstance().getSessionToken());
    
    fetchUrl(url);
  }
}

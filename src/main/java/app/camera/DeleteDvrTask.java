package app.camera;

import java.io.IOException;

class DeleteDvrTask extends HttpRequestTask
{
    private String dvrName;
   
    DeleteDvrTask(String dvrName)
    {
    	this.dvrName = dvrName;
    }
   
    /**
     * Fetches the URL built by buildDeleteDvrUrl from the stored DVR name and the current session
     * token.
     */
    protected void runInternal() throws IOException
    {
       String sessionToken = AppSettings.getInstance().getSessionToken();
       
       String url = CameraUrlBuilder.getInstance().buildDeleteDvrUrl(
    		   dvrName, sessionToken);
      
       fetchUrl(url);
    } 
}

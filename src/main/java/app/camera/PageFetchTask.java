package app.camera;

import java.io.IOException;

class PageFetchTask extends HttpRequestTask
{
    private String path;
   
    PageFetchTask(String path)
    {
    	this.path = path;
    }
   
    /**
     * Fetches the URL built by buildDeleteDvrUrl from the stored path and the current session
     * token.
     */
    protected void runInternal() throws IOException
    {
       String sessionToken = AppSettings.getInstance().getSessionToken();
       
       String url = CameraUrlBuilder.getInstance().buildDeleteDvrUrl(
    		   path, sessionToken);
      
       fetchUrl(url);
    } 
}

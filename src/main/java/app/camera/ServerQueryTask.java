package app.camera;

import java.io.IOException;

class ServerQueryTask extends HttpRequestTask {
    private String host;
    private String path;

    /**
     * Builds the add-user URL from host and path, then fetches it.
     */
    public ServerQueryTask(String hostName, String pathName) {
        this.host = hostName;
        this.path = pathName;
    }

    @Override
    protected void runInternal() throws IOException {
        String url = CameraUrlBuilder.getInstance().buildAddUserUrl(this.host, this.path);
        fetchUrl(url);
    }
}

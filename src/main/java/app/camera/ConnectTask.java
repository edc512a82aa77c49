package app.camera;

import java.io.IOException;

/**
 * Builds the validity-check URL from host and path, then fetches it.
 */
class ConnectTask extends HttpRequestTask {
    private String host;
    private String path;

    public ConnectTask(String hostName, String pathName) {
        this.host = hostName;
        this.path = pathName;
    }

    @Override
    protected void runInternal() throws IOException {
        String url = CameraUrlBuilder.getInstance().buildCheckValidityUrl(this.host, this.path);
        fetchUrl(url);
    }
}

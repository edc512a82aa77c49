package app.camera;

import java.io.IOException;

/**
 * Builds the validity-check URL from code and device id, then fetches it.
 */
class CheckValidityTask extends HttpRequestTask {
    private String code;
    private String deviceId;

    public CheckValidityTask(String code, String deviceId) {
        this.code = code;
        this.deviceId = deviceId;
    }

    @Override
    protected void runInternal() throws IOException {
        String url = CameraUrlBuilder.getInstance().buildCheckValidityUrl(this.code, this.deviceId);
        fetchUrl(url);
    }
}

package app.camera;

import java.io.IOException;

class AddUserTask extends HttpRequestTask {
    private String login;
    private String password;

    /**
     * Builds the add-user URL from login and password, then fetches it.
     */
    public AddUserTask(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    protected void runInternal() throws IOException {
        String url = CameraUrlBuilder.getInstance().buildAddUserUrl(this.login, this.password);
        fetchUrl(url);
    }
}

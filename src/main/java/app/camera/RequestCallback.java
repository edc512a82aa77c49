/*
 * Called by HttpRequestTask.run once a request ends, on success or failure.
 */
package app.camera;

interface RequestCallback {
	public void requestFinished();
}

/*
 * Base class for background HTTP requests: a subclass implements runInternal, which can call
 * fetchUrl, and the task runs as a Runnable. fetchUrl opens a GET, reads the X-albeRia-Status
 * header and the status code, and passes the body to handleResponse, which either returns the text
 * or records an error. Only the first error is kept, readable through getErrorMessage. run catches
 * any failure, then notifies the RequestCallback and closes the connection and stream held in the
 * shared fields.
 */
package app.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import net.HttpClient;

abstract class HttpRequestTask implements Runnable {
	/**
	 * Holds only the first error recorded; null means no error so far.
	 */
	private String errorMessage = null;
	/**
	 * Set by fetchUrl together with inputStream, so that closeConnections can release both however
	 * runInternal ends.
	 */
	protected HttpConnection connection;
	protected InputStream inputStream;
	private RequestCallback callback;
	
	abstract protected void runInternal() throws IOException;
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Closes the connection, then the stream, ignoring any failure so that one close error cannot
	 * skip the other. Both fields are nulled, so a second call does nothing.
	 */
	public void closeConnections() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Throwable t) {
		}
		
        connection = null;

        try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Throwable t) {
		}
		
		inputStream = null;

	}
	
	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}
	
	protected void reportError(String message) {
		if (errorMessage != null) {
			// ignore non-first errors.
			return;
		}
		
		storeError(message);			
	}
	
	/**
	 * Maps a null or empty message to the generic connection text. It returns early once an error
	 * is stored, which makes setAdditionalError first-wins too.
	 */
	private void storeError(String message) {
		if (errorMessage != null) {
			return;
		}
		
		if (message != null) {
			if (message.compareTo("") == 0) {
				errorMessage = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
			} else {
				errorMessage = message;
			}
			
		} else {
			errorMessage = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
		}
	}
	
	/**
	 * Unlike storeError, this trims first, so a message of only spaces gets the generic text. Real
	 * text is prefixed: " Camera offline " becomes "MobileCamViewer Message:\nCamera offline".
	 */
	protected void setAdditionalError(String message) {
		TextLayout.log("Setting addtional error: " + message);
		if (message != null) {
			message = message.trim();
			if (message.compareTo("") == 0) {
				storeError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
			} else {
				storeError("MobileCamViewer Message:\n" + message);
			}
			
		} else {
			storeError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
		}
	}
	
	/**
	 * Final, so every task keeps this order: a Throwable from runInternal becomes the error
	 * through its message, then the callback fires, then the connections close. The callback can
	 * therefore already read getErrorMessage.
	 */
	public final void run() {
		try {
			runInternal();
		} catch (Throwable t) {
			t.printStackTrace();
			setAdditionalError(t.getMessage());
		} finally {
			if (callback != null) {
				callback.requestFinished();	
			}
			closeConnections();
		}
	}
	
	
	protected String readResponseBody(HttpConnection connection, InputStream in) throws IOException {

        String responseText = null;

        // getLength gives -1 when the length is unknown, which selects the byte-by-byte path
        // below.
        int len = (int) connection.getLength();
        if (len != -1) {
            // Read up to Content-Length bytes
            byte[] data = new byte[len];
            int bytesRead = 0;
            int offset = 0;
            while (offset < data.length) {
                // A read can return fewer bytes than asked for, so the loop continues until the
                // array is full or read reports nothing more.
                bytesRead = in.read(data, offset, data.length - offset);
                if (bytesRead <= 0) {
                    break;
                }
                offset += bytesRead;
            }
            responseText = new String(data);
        } else {
            // If Content-Length is not specified, have to read until result code from a
            // read returns -1

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                bout.write(ch);
            }

            responseText = new String(bout.toByteArray());
        }
        return responseText;
	}
	
	/**
	 * A null, empty or "ok" body returns null and counts as an error only when the header flagged
	 * one. An "error" body always records the generic error. Any other body is returned, or
	 * becomes the prefixed error text when flagged. Example: flag set and body "Camera offline"
	 * gives null and "MobileCamViewer Message:\nCamera offline".
	 */
	protected String handleResponse(HttpConnection connection, InputStream in, boolean haveServerError) throws IOException {
		String responseText = readResponseBody(connection, in);
		TextLayout.log("Server returned: " + responseText);
		
		if (responseText == null) {
			if (haveServerError) {
				reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
			}
			return null;
		}
		
		// a blank response is only reported as an error when the server flagged one
		if (responseText.compareTo("") == 0) {
			if (haveServerError) {
				reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
			}
			return null;
		}
		
		if (responseText.toLowerCase().compareTo("ok") == 0) {
			if (haveServerError) {
				reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
			}
			return null;
		}
		
		if (responseText.toLowerCase().compareTo("error") == 0) {
			reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
			return null;
		}
		
		if (haveServerError) {
			setAdditionalError(responseText);
			return null;
		}
		
		return responseText;
	}
	
	protected String fetchUrl(String url) throws IOException {
		// the query can carry passwords, so only the address part is logged
		int queryStart = url != null ? url.indexOf('?') : -1;
		TextLayout.log(queryStart >= 0 ? url.substring(0, queryStart) : url);
		connection = HttpClient.openGet(url);
		int status = connection.getResponseCode();
		InputStream in = null;
		
		// The value is trimmed and lowercased before the comparison, so " Error " also sets the
		// flag.
		String haveError = connection.getHeaderField("X-albeRia-Status");
		boolean haveServerError = false;
		
		if (haveError != null) {
			TextLayout.log("Got Header: " + haveError);
			if (haveError.trim().toLowerCase().compareTo("error") == 0) {
				// signalled as error
				haveServerError = true;
			}
		}
		
		// The body is read only for status 200. Any other status records the generic error and
		// returns null without opening the stream.
		switch (status) {
		case HttpConnection.HTTP_OK:
			TextLayout.log("Got HTTPOK ");
			in = this.inputStream = connection.openInputStream();
			return handleResponse(connection, in, haveServerError);
		default:
			TextLayout.log("Got HTTP ERROR: " + status);
			reportError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
			return null;
		}
	}
	
}

/*
 * Asks the subscription server whether a subscription id is valid and reports any problem through
 * the error methods of HttpRequestTask. runInternal opens a read connection to the subscription
 * URL and sends the id and a product id as request headers. Any status other than 200 reports a
 * connectivity message; otherwise handleResponse reads the body, splits it at ':' and walks the
 * tokens through a small state machine. Any Throwable is caught, and its message is stored with
 * setAdditionalError.
 */
package app.camera;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import net.HttpClient;

class SubscriptionCheck extends HttpRequestTask {

    private String subscriptionId;

    public SubscriptionCheck(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    protected void runInternal() {
        try {
            TextLayout.log("HGO: " + AppSettings.getSubscriptionUrl());
            // The connection is kept in the inherited connection field.
            connection = HttpClient.openConnection(
                        AppSettings.getSubscriptionUrl(),
                        null,
                        Connector.READ);
            TextLayout.log("HGO: SUBID: *" + subscriptionId + "*");
            connection.setRequestProperty("X-AlbeRia-SubscriptionID", subscriptionId);
            connection.setRequestProperty("X-AlbeRia-ProductID", "YOUR_PRODUCT_ID");

            int responseCode = connection.getResponseCode();
            // Any status other than 200 gets the same connectivity message.
            if (responseCode != HttpConnection.HTTP_OK) {
                TextLayout.log("HGO: HTTP: " + responseCode);
                reportError("Unable to process your request, this is due to data" +
                            " connection between your phone and the Internet, please" +
                            " make sure you are in a location where you have good" +
                            " network signal strength and you have the correct data" +
                            " plan to access the Internet");
            } else {
                // The stream is opened through InputConnection and kept in the inherited
                // inputStream field.
                inputStream = ((InputConnection) connection).openInputStream();
                handleResponse(connection, inputStream);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            setAdditionalError(e.getMessage());
        }
    }

    /**
     * A null or empty detail gives the plain message, and any other text is appended after a
     * colon.
     */
    protected void reportSubscriptionInvalid(String error) {
        if (error != null) {
            if (error.compareTo("") == 0)
                reportError("Subscription not valid");
            else
                reportError("Subscription not valid: " + error);
        } else
            reportError("Subscription not valid");
    }

    /**
     * Tokens are trimmed and empty ones are skipped, so "result: 5 ::x" gives "result", "5" and
     * "x".
     */
    private void splitTokens(String data, char separator, Vector res) {
        StringBuffer sb = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == separator) {
                if (sb.length() > 0) {
                    String ustr = sb.toString().trim();
                    if (ustr.compareTo("") != 0) {
                        TextLayout.log(ustr);
                        res.addElement(ustr);
                        sb.setLength(0);
                    }
                }
            } else
                sb.append(data.charAt(i));
        }
        if (sb.length() > 0) {
            String ustr = sb.toString().trim();
            if (ustr.compareTo("") != 0) {
                TextLayout.log(ustr);
                res.addElement(ustr);
            }
        }
    }

    /**
     * The tokens must be "result", then a code, then a message, then up to two more values. Code 4
     * stops without reporting anything, and 5 or 6 go on. The fourth token is reported as the
     * invalid-subscription detail only if the code was read, and a fifth token is always reported
     * that way: "result:5:msg:E12" reports "Subscription not valid: E12". If there are fewer
     * tokens, the loop just ends.
     */
    private void handleResponse(HttpConnection conn, InputStream is) throws IOException {
        final int WAITING_RESULT = 0;
        final int WAITING_RESULT_CODEID = 1;
        final int WAITING_RESULT_MESSAGE = 2;
        final int WAITING_RESULT_ERRORCODE = 3;
        final int WAITING_RESULT_SUCCESS = 4;

        // A null body counts as a connection failure; a body without "result" gets the generic
        // message.
        String data = readResponseBody(conn, is);
        TextLayout.log("HGO: " + data);
        Vector res = new Vector();
        boolean success = false;
        int current_state = WAITING_RESULT;
        if (data != null) {
            if (data.indexOf("result") >= 0) {
                splitTokens(data, ':', res);
                int value = 0;
loop:
                for (Enumeration e = res.elements(); e.hasMoreElements();) {
                    String ustr = (String) e.nextElement();
                    switch (current_state) {
                    case WAITING_RESULT:
                        // A first token other than "result" stops parsing with the generic
                        // message.
                        if (ustr.compareTo("result") == 0)
                            current_state++;
                        else {
                            reportError("MobileCamViewer Message:");
                            break loop;
                        }
                        break;
                    case WAITING_RESULT_CODEID:
                        try {
                            // A code that is not a number stops parsing with the generic message.
                            value = Integer.parseInt(ustr);
                        } catch (NumberFormatException ex) {
                            reportError("MobileCamViewer Message:");
                            break loop;
                        }
                        switch (value) {
                        case 4:
                            success = false;
                            break loop;
                        case 5:
                        case 6:
                            success = true;
                            current_state++;
                            break;
                        default:
                            reportError("MobileCamViewer Message:");
                            break loop;
                        }
                        break;
                    // The message token is skipped without being read.
                    case WAITING_RESULT_MESSAGE:
                        current_state++;
                        break;
                    case WAITING_RESULT_ERRORCODE:
                        if (success)
                            reportSubscriptionInvalid(ustr);
                        current_state++;
                        break;
                    case WAITING_RESULT_SUCCESS:
                        reportSubscriptionInvalid(ustr);
                        break loop;
                    default:
                        reportError("MobileCamViewer Message:");
                        break loop;
                    }
                }
            } else
                reportError("MobileCamViewer Message:");
        } else {
            reportError("Unable to process your request, this is due to data" +
                        " connection between your phone and the Internet, please" +
                        " make sure you are in a location where you have good" +
                        " network signal strength and you have the correct data" +
                        " plan to access the Internet");
        }
    }
}

/*
 * Opens MIDP HttpConnection objects in read-write mode with timeout exceptions enabled. It can
 * switch the request to POST and write a body before the caller reads the response. openConnection
 * returns as soon as the body is written. openFollowingRedirects also reads the status code; on a
 * redirect that carries a Location header, it closes the connection and repeats the same request
 * at the new address. openGet is a GET with no body, sent through that redirect path.
 */
package net;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class HttpClient
{

    public static HttpConnection openConnection(String url, String body, int method)
        throws IOException
    {
        // Mode 3 is Connector.READ_WRITE, which is needed so the body's output stream can be
        // opened; true asks for timeout exceptions.
        HttpConnection conn = (HttpConnection)Connector.open(url, 3, true);
        // Only 0 selects POST; any other value leaves the HttpConnection default, GET.
        switch(method)
        {
        case 0:
            conn.setRequestMethod("POST");
            break;
        }
        if(body != null)
        {
            DataOutputStream data = ((OutputConnection) (conn)).openDataOutputStream();
            for(int i = 0; i < body.length(); i++)
                data.writeByte((byte)(body.charAt(i) & 0xff));

            try
            {
                // Closing the stream ends the body; a failure here is ignored and the connection
                // is still returned.
                data.close();
            }
            catch(Exception e) { }
        }
        return conn;
    }

    public static HttpConnection openFollowingRedirects(String url, String body, int method)
        throws IOException
    {
        HttpConnection conn = (HttpConnection)Connector.open(url, 3, true);
        switch(method)
        {
        case 0:
            conn.setRequestMethod("POST");
            break;
        }
        if(body != null)
        {
            DataOutputStream dataout = ((OutputConnection) (conn)).openDataOutputStream();
            for(int i = 0; i < body.length(); i++)
                dataout.writeByte((byte)(body.charAt(i) & 0xff));

            try
            {
                dataout.close();
            }
            catch(Exception e) { }
        }
        // Asking for the response code sends the request and waits for the status line.
        switch(conn.getResponseCode())
        {
        case 301:
        case 302:
        case 303:
        case 307:
            String newUrl = conn.getHeaderField("Location");
            if(newUrl != null)
            {
                ((Connection) (conn)).close();
                // The recursive call resends the same body and method, and repeats for each
                // further redirect in the chain.
                conn = openFollowingRedirects(newUrl, body, method);
            }
            break;
        }
        return conn;
    }

    public static HttpConnection openGet(String url)
        throws IOException
    {
        // 1 is not the POST code, so the request stays GET.
        return openFollowingRedirects(url, null, 1);
    }

    private HttpClient()
    {
    }
}

/*
 * Holds the host, URL, credentials and two flags for a connection. create() returns an instance
 * with empty strings and both flags set to false.
 */
package com.alberia.webcamviewer;

public class ConnectionSettings
{
    public String host;

    public String url;

    public String credentials;

    public boolean secure;

    public boolean enabled;

    private ConnectionSettings()
    {
        host = "";
        url = "";
        credentials = "";
        secure = false;
        enabled = false;
    }

    public static ConnectionSettings create()
    {
        return new ConnectionSettings();
    }

    public void copyFrom(ConnectionSettings other)
    {
        // Only the three strings are copied. secure and enabled keep their current values.
        host = other.host;
        url = other.url;
        credentials = other.credentials;
    }
}

package com.alberia.webcamviewer;

public class CameraConfig
{

    public String name;

    public String oldName;

    public String url;

    public String port;

    public String model;

    public String username;

    public String password;

    public boolean enabled;

    public String notes;

    public ConnectionSettings settings;

    public boolean configured;

    /**
     * Every string starts empty except oldName, which stays null. NvrEditForm picks its
     * heading and its return rule from that null.
     */
    private CameraConfig()
    {
        name = "";
        url = "";
        port = "";
        model = "";
        username = "";
        password = "";
        notes = "";
        enabled = false;
        configured = false;
        settings = null;
    }

    public static CameraConfig create()
    {
        return new CameraConfig();
    }

    /**
     * After the copy, settings is the same object as other's. oldName and configured keep
     * their current values.
     */
    public void copyFrom(CameraConfig other)
    {
        settings = other.settings;
        model = other.model;
        name = other.name;
        url = other.url;
        port = other.port;
        username = other.username;
        password = other.password;
        enabled = other.enabled;
        notes = other.notes;
    }


}

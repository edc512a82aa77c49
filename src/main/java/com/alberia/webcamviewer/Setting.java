/*
 * Mutable record for one camera connection entry, with owner and parent links and public fields
 * read and written directly. create builds an entry whose strings are all empty and flags false,
 * while key is left null.
 */
package com.alberia.webcamviewer;

public class Setting {
    public String key;
    public String title;
    public String url;
    public String port;
    public String model;
    public String username;
    public String password;
    public CameraConfig owner;
    public ConnectionSettings parent;
    public String suffix;
    public boolean demo;
    public boolean webcam;
    public String tag;
    public boolean modified;

    public static void updateTitle(Setting setting, CameraConfig config) {
        // A config named "Garage" and suffix "Front" give "Garage - Front"; an empty suffix leaves
        // a trailing "Garage - ".
        setting.title = new StringBuffer().append(config.name).append(" - ").append(setting.suffix).toString();
    }

    /**
     * Private, so outside code gets instances only through create.
     */
    private Setting() {
        this.modified = false;
        this.owner = null;
        this.parent = null;
        this.title = "";
        this.url = "";
        this.port = "";
        this.model = "";
        this.username = "";
        this.password = "";
        this.tag = "";
        this.suffix = "";
        this.demo = false;
        this.webcam = false;
    }

    public static Setting create() {
        Setting entry = new Setting();
        return entry;
    }

    /**
     * Copies references only, so owner and parent are shared with the source. key and modified are
     * not copied.
     */
    public void copyFrom(Setting source) {
        this.parent = source.parent;
        this.owner = source.owner;
        this.model = source.model;
        this.title = source.title;
        this.url = source.url;
        this.port = source.port;
        this.username = source.username;
        this.password = source.password;
        this.demo = source.demo;
        this.tag = source.tag;
        this.suffix = source.suffix;
        this.webcam = source.webcam;
    }
}

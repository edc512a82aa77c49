package com.alberia.webcamviewer;

public class Setting {
    public String key;
    public String title;
    public String detail;
    public String host;
    public String path;
    public String extra;
    public String label;
    public CameraConfig owner;
    public ConnectionSettings parent;
    public String suffix;
    public boolean flagG;
    public boolean flagH;
    public String tag;
    public boolean flagL;

    /**
     * The title becomes the camera name, " - ", then the suffix, for example "Door - Low".
     */
    public static void updateTitle(Setting setting, CameraConfig config) {
        setting.title = new StringBuffer().append(config.name).append(" - ").append(setting.suffix).toString();
    }

    /**
     * Every string field except key starts as "" rather than null, and owner and parent start as
     * null. Instances are created only through create().
     */
    private Setting() {
        this.flagL = false;
        this.owner = null;
        this.parent = null;
        this.title = "";
        this.detail = "";
        this.host = "";
        this.path = "";
        this.extra = "";
        this.label = "";
        this.tag = "";
        this.suffix = "";
        this.flagG = false;
        this.flagH = false;
    }

    public static Setting create() {
        Setting entry = new Setting();
        return entry;
    }

    /**
     * Copies references only, so owner and parent are shared with the source. key and flagL are
     * not copied.
     */
    public void copyFrom(Setting source) {
        this.parent = source.parent;
        this.owner = source.owner;
        this.path = source.path;
        this.title = source.title;
        this.detail = source.detail;
        this.host = source.host;
        this.extra = source.extra;
        this.label = source.label;
        this.flagG = source.flagG;
        this.tag = source.tag;
        this.suffix = source.suffix;
        this.flagH = source.flagH;
    }
}

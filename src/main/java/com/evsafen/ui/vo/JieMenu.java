package com.evsafen.ui.vo;

/**
 * One row of the home menu: what it opens (an activity class or a URL) and how it shows.
 */
public class JieMenu {

    public String type;
    public String title;
    public String desc;
    public Object activityClass;
    public String url;
    public int iconResource;
    public int color;

    public JieMenu(String type, String title, String desc, Object activityClass, String url, int iconResource, int color) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.activityClass = activityClass;
        this.url = url;
        this.iconResource = iconResource;
        this.color = color;
    }
}

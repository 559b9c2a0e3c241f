package com.evsafen.ui.vo;

/**
 * The HTML of a web page, read by JieUIWebContent.printHtml(tag, url).
 */
public class JieHTML {

    public String tag;
    public String url;
    public String data;

    public JieHTML(String tag, String url, String data) {
        this.tag = tag;
        this.url = url;
        this.data = data;
    }
}

/*
 * Shows a hotel search as one web page: initView takes the optional location from slot 0, titles
 * the screen, adds a web content as the only body page and loads the address from getHotelUrl.
 */
package com.evsafen.ui.activity;

import android.net.Uri;

import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * A hotel search page near the location handed in (slot 0), or anywhere without one.
 */
public class JieUIHotelSiteActivity extends JieUIActivity {

    protected JieUIWebContent webContent;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        // A null slot casts without error and leads to the general search page rather than closing
        // the screen.
        JieLocation location = (JieLocation) passObject.getObject(0);
        setTitle("預訂飯店住宿");
        webContent = new JieUIWebContent();
        addBodyContent(webContent);
        webContent.loadUrl(getHotelUrl(location));
    }

    public static String getHotelUrl(JieLocation location) {
        if (location == null) {
            return "https://www.google.com/travel/hotels";
        }
        // Uri.encode escapes the name and the appended word, spaces and slashes included, so they
        // stay one path segment ahead of the coordinates and zoom 15.
        return "https://www.google.com/maps/search/" + Uri.encode(location.name + " 住宿") + "/@" + location.lat + "," + location.lng + ",15z";
    }
}

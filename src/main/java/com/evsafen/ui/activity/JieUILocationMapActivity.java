/*
 * Shows a map of one place as a web page: initView needs a location in slot 0, titles the screen
 * with its name, adds a web content as the only body page and loads getMapUrl's address.
 */
package com.evsafen.ui.activity;

import android.net.Uri;

import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * A map of the location handed in (slot 0), shown as a map web page.
 */
public class JieUILocationMapActivity extends JieUIActivity {

    protected JieUIWebContent webContent;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        // Without a location the screen closes and nothing is built, so getMapUrl never sees null
        // from here.
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            JieLocation location = (JieLocation) passObject.getObject(0);
            setTitle(location.name);
            webContent = new JieUIWebContent();
            addBodyContent(webContent);
            webContent.loadUrl(getMapUrl(location));
        }
    }

    public static String getMapUrl(JieLocation location) {
        // For example lat 25.0, lng 121.5 and name "A B" give
        // query=25.0,121.5&query_place_id=A%20B.
        return "https://www.google.com/maps/search/?api=1&query=" + location.lat + "," + location.lng
                + "&query_place_id=" + Uri.encode(location.name);
    }
}

package com.evsafen.ui.activity;

import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Route planning by public transport, to the location handed in (slot 0) or from the map's
 * start when there is none.
 */
public class JieUINearbyActivity extends JieUIActivity {

    protected JieUIWebContent webContent;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        JieLocation location = (JieLocation) passObject.getObject(0);
        setTitle("路線規劃");
        webContent = new JieUIWebContent();
        addBodyContent(webContent);
        webContent.loadUrl(getRouteUrl(location));
    }

    public static String getRouteUrl(JieLocation location) {
        String url = "https://www.google.com/maps/dir/?api=1&travelmode=transit";
        return location == null ? url : url + "&destination=" + location.lat + "," + location.lng;
    }
}

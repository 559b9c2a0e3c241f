/*
 * Builds the list of selectable cities and rail lines from a bundled asset. The asset text is read
 * once into cityAndStationSourceData. On the first call, the arrays assigned to cityList and
 * lineList are cut out, cleaned and cached in the two private fields. Later calls reuse them but
 * parse them into new JieRailCity objects each time.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.vo.JieRailCity;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

public class JieRailCityTRADAO {

    private static String citySourceData;
    private static String lineSourceData;
    /**
     * This field is public, so a value set here before the first getCityList call is used instead
     * of the asset.
     */
    public static String cityAndStationSourceData;

    public static ArrayList<JieRailCity> getCityList() {
        if (cityAndStationSourceData == null) {
            cityAndStationSourceData = JieIOTools.readAssets("TRA_CITY_AND_STATION.json");
        }
        // Each section runs from its var assignment to the first semicolon, so the arrays must not
        // contain one. Removing newlines and spaces also strips spaces inside names, and replacing
        // ',}' with '}' drops trailing commas that strict JSON forbids.
        if (citySourceData == null || lineSourceData == null) {
            citySourceData = JieStringTools.substringAfterFromTo(cityAndStationSourceData, "var cityList = ", ";");
            citySourceData = JieStringTools.removeAllNextLineAndSpaces(citySourceData);
            citySourceData = citySourceData.replace(",}", "}");
            lineSourceData = JieStringTools.substringAfterFromTo(cityAndStationSourceData, "var lineList = ", ";");
            lineSourceData = JieStringTools.removeAllNextLineAndSpaces(lineSourceData);
            lineSourceData = lineSourceData.replace(",}", "}");

        }
        // Cities come first, then lines, all as code and name pairs in one list.
        ArrayList<JieRailCity> cityList = new ArrayList<>();
        for (JieJSONObject cityObject : new JieJSONObject(citySourceData).getJSONArrayList()) {
            JieRailCity city = new JieRailCity();
            city.code = cityObject.getString("code");
            city.name = cityObject.getString("name");
            cityList.add(city);
        }
        for (JieJSONObject lineObject : new JieJSONObject(lineSourceData).getJSONArrayList()) {
            JieRailCity city = new JieRailCity();
            city.code = lineObject.getString("code");
            city.name = lineObject.getString("name");
            cityList.add(city);
        }
        return cityList;
    }

}

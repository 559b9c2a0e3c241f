/*
 * Holds the query type codes used by the rail DAOs and the display mode, which is read from app
 * resources when the class loads. It also maps a type code to its Chinese label; any code other
 * than THSR, including ALL, is labelled as TRA.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.R;
import com.evsafen.ui.util.JieResource;

/**
 * 車次查詢種類資料存取類別
 *
 */
public class JieRailQueryTypeDAO {


    // 台鐵
    public static final String TRA = "TRA";

    // 高鐵
    public static final String THSR = "THSR";

    // 全選
    public static final String ALL = "ALL";

    // 預設顯示模式 (TRA:僅顯示台鐵、THSR:僅顯示高鐵、ALL:顯示台鐵+高鐵)
    public static String defaultQueryType = JieResource.getString(R.string.defaultQueryType);

    public static String getQueryTypeName(String queryType) {
        String name;
        if (queryType.equals(THSR)) {
            name = "高鐵";
        } else {
            name = "台鐵";
        }
        return name;
    }

}

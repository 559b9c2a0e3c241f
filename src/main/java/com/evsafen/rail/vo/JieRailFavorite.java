/*
 * Saved favorite route; it adds nothing to JieRailQuery and keeps only station names.
 */
package com.evsafen.rail.vo;

public class JieRailFavorite extends JieRailQuery {

    public JieRailFavorite(String queryType, JieRailStation fromStation, JieRailStation toStation) {
        super(queryType, fromStation, toStation);
    }
}

/*
 * Stored user identity with a masked form of the person id.
 */
package com.evsafen.rail.vo;

public class JieRailUser {

    public String personId = "";
    public String phoneNumber = "";

    /**
     * Keeps characters 0 to 2 and 7 onward, masking the four between. An id shorter than 7
     * characters throws.
     */
    public String getPersonIdWithStar() {
        return personId.substring(0, 3) + "****" + personId.substring(7);
    }
}

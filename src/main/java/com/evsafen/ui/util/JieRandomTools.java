/*
 * One shared Random supplies coin flips, with true and false equally likely.
 */
package com.evsafen.ui.util;

import java.util.Random;

public class JieRandomTools {

    private static final Random random = new Random();

    /**
     * A fair coin flip.
     */
    public static boolean getHalFProbability() {
        return random.nextBoolean();
    }
}

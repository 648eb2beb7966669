/*
 * Integer arithmetic on an eCPM. For example, 800 gives a loss notice of 880 and a second-price
 * notice of 720. Below 10, ecpm / 10 is 0, so the loss notice still adds 1 and 5 gives 6.
 */
package com.brilavan.ad.util;

/**
 * Prices reported back to the ad network after a bid, in the eCPM's unit.
 */
public class CommonUtils {

    /**
     * The price that beat a losing ad: a tenth (at least 1) above its eCPM.
     */
    public static int getLossNotice(int ecpm) {
        return ecpm + Math.max(1, ecpm / 10);
    }

    /**
     * The second price a winning ad pays: a tenth below its eCPM.
     */
    public static int getSecondWinNotice(int ecpm) {
        return ecpm - ecpm / 10;
    }
}

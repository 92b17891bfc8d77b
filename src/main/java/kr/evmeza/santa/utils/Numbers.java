/*
 * Number conversions for the countdown.
 */
package kr.evmeza.santa.utils;

public final class Numbers {
    private Numbers() {
    }

    /**
     * 1 ms to 1000 ms give 1 s, 1001 ms gives 2 s; zero and negative values give 0.
     */
    public static long convertMillisecondsToSecondsRoundedUp(long millis) {
        return millis <= 0 ? 0 : (millis + 999) / 1000;
    }
}

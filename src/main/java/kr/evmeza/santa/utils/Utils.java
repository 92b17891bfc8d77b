/*
 * Ids unique in the process: positive, so that cast to int they also serve as view ids, and used
 * as the identifier that ties an interstitial to the broadcasts of its activity.
 */
package kr.evmeza.santa.utils;

public final class Utils {
    private static int nextId = 1;

    private Utils() {
    }

    public static synchronized long generateUniqueId() {
        int id = nextId;
        // Wraps back to 1 before the int range overflows, so the id stays positive.
        nextId = id == Integer.MAX_VALUE ? 1 : id + 1;
        return id;
    }
}

/*
 * Ids unique in the process: positive, so that cast to int they also serve as view ids, and used
 * as the identifier that ties an interstitial to the broadcasts of its activity.
 */
package kr.evmeza.santa.utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class Utils {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private Utils() {
    }

    public static long generateUniqueId() {
        // Wraps back to 1 before the int range overflows, so the id stays positive.
        return nextId.getAndUpdate(id -> id == Integer.MAX_VALUE ? 1 : id + 1);
    }
}

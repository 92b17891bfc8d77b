/*
 * Contract driven by CountdownTicker: onTick on each run, then isDone, then onDone when isDone
 * returns true.
 */
package widget;

public interface CountdownListener {
    void onTick();
    boolean isDone();
    void onDone();
}

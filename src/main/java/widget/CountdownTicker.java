/*
 * Drives a CountdownListener from a repeating Handler task; each doWork call ticks the listener
 * and then checks whether to finish.
 */
package widget;

import android.os.Handler;

import androidx.annotation.NonNull;

import kr.evmeza.santa.common.RepeatingHandlerRunnable;
import kr.evmeza.santa.utils.Preconditions;

public final class CountdownTicker extends RepeatingHandlerRunnable {
    @NonNull public final CountdownListener listener;

    public CountdownTicker(@NonNull final CountdownListener listener,
                           @NonNull final Handler handler) {
        super(handler);

        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(listener);
        this.listener = listener;
    }

    @Override
    public final void doWork() {
        // onTick runs before the isDone check, so the final tick is delivered before onDone. This
        // method does not stop the repetition, so onDone fires again on any later run while isDone
        // stays true.
        listener.onTick();

        if (listener.isDone()) {
            listener.onDone();
        }
    }
}

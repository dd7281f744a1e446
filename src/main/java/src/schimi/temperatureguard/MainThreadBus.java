/*
 * Otto bus that accepts posts from any thread (ThreadEnforcer.ANY) but runs subscribers on the
 * main thread. Posts made off the main thread are handed to a main-looper Handler.
 */
package src.schimi.temperatureguard;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

// Bus that always delivers posted events on the main thread.
public class MainThreadBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadBus() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public final void post(final Object event) {
        // On the main thread the event is delivered before post returns; from any other thread it
        // is queued and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // MainThreadBus.super reaches Bus.post, so the queued event is not routed back
                    // through this override.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}

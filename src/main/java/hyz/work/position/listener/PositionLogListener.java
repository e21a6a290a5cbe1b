package hyz.work.position.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Global registry for the position service's log lines. notifyLog may be called from any
 * thread; the listeners are called on the main thread, so register and unregister there.
 * Listeners stay referenced until unregistered.
 */
public class PositionLogListener {

    private static final Set<OnPositionLog> listeners = new HashSet<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnPositionLog {
        void onReceiveLog(String log);
    }

    public static void registerPositionLogListener(OnPositionLog listener) {
        listeners.add(listener);
    }

    public static void unregisterPositionLogListener(OnPositionLog listener) {
        listeners.remove(listener);
    }

    public static void notifyLog(final String log) {
        mainHandler.post(() -> {
            // A copy, so a listener may unregister itself inside its callback.
            for (OnPositionLog listener : new ArrayList<>(listeners)) {
                listener.onReceiveLog(log);
            }
        });
    }
}

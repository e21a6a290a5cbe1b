package hyz.work.position.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import hyz.work.position.bean.PositionLocationBean;
import hyz.work.position.bean.PositionMapBean;

/**
 * Global registry for what the position server sends. The notify methods may be called from any
 * thread; the listeners are called on the main thread, so register and unregister there.
 * Listeners stay referenced until unregistered.
 */
public class PositionReceiveListener {

    private static final Set<OnPositionReceive> listeners = new HashSet<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnPositionReceive {
        void onReceivePosition(PositionLocationBean position);

        void onReceiveMapInfo(PositionMapBean mapInfo);
    }

    public static void registerPositionReceiveListener(OnPositionReceive listener) {
        listeners.add(listener);
    }

    public static void unregisterPositionReceiveListener(OnPositionReceive listener) {
        listeners.remove(listener);
    }

    public static void notifyPosition(final PositionLocationBean position) {
        mainHandler.post(() -> {
            for (OnPositionReceive listener : new ArrayList<>(listeners)) {
                listener.onReceivePosition(position);
            }
        });
    }

    public static void notifyMapInfo(final PositionMapBean mapInfo) {
        mainHandler.post(() -> {
            for (OnPositionReceive listener : new ArrayList<>(listeners)) {
                listener.onReceiveMapInfo(mapInfo);
            }
        });
    }
}

package hd.smart.banner.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Added to an owner's lifecycle; forwards its start, stop and destroy events to a
 * BannerLifecycleObserver and removes itself on destroy.
 */
public class BannerLifecycle implements LifecycleEventObserver {

    private final BannerLifecycleObserver mObserver;

    public BannerLifecycle(BannerLifecycleObserver observer) {
        mObserver = observer;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            mObserver.onStart(source);
        } else if (event == Lifecycle.Event.ON_STOP) {
            mObserver.onStop(source);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            mObserver.onDestroy(source);
        }
    }
}

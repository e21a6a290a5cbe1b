/*
 * Lifecycle observer contract for banners that declares start, stop and destroy callbacks, each of
 * which is given the LifecycleOwner.
 */
package hd.smart.banner.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface BannerLifecycleObserver extends LifecycleObserver {

    void onStart(@NonNull LifecycleOwner owner);

    void onStop(@NonNull LifecycleOwner owner);

    void onDestroy(@NonNull LifecycleOwner owner);
}

// Stand-in for AndroidX Lifecycle LifecycleObserver: a marker type for objects given to Lifecycle.addObserver. Only the members the app calls.
package androidx.lifecycle;

public interface LifecycleObserver {
}

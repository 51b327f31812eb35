// Stand-in for AndroidX Lifecycle Lifecycle: what a fragment view's LifecycleOwner answers; it dispatches no events. Only the members the app calls.
package androidx.lifecycle;

public class Lifecycle {

    /** Accepted and not called back: no lifecycle events are dispatched here. */
    public void addObserver(LifecycleObserver observer) {
    }
}

// Stand-in for AndroidX Lifecycle LifecycleOwner: what Fragment.getViewLifecycleOwner answers. Only the members the app calls.
package androidx.lifecycle;

public interface LifecycleOwner {

    Lifecycle getLifecycle();
}

// Stand-in for AndroidX Activity ActivityResultCallback: the callback FragmentActivity hands a launcher's parsed result to. Only the members the app calls.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}

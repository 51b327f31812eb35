// Stand-in for AndroidX Activity ActivityResultLauncher: made by FragmentActivity.registerForActivityResult, hands on to Activity.startActivityForResult. Only the members the app calls.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}

// Stand-in for AndroidX Activity ActivityResult: the result code StartActivityForResult answers. Only the members the app calls.
package androidx.activity.result;

public final class ActivityResult {

    private final int mResultCode;

    public ActivityResult(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}

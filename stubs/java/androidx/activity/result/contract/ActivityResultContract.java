// Stand-in for AndroidX Activity ActivityResultContract: the intent to start and how to read its result, used by FragmentActivity's launchers. Only the members the app's contracts need.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}

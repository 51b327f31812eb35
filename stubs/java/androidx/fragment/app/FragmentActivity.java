// Stand-in for AndroidX FragmentActivity (with ComponentActivity's registerForActivityResult): hands on to android.app.Activity and its android.app.FragmentManager. Only the members the app calls.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {

    /** Launcher request codes start here, above the 16-bit codes the app passes to startActivityForResult itself. */
    private static final int FIRST_LAUNCHER_REQUEST_CODE = 0x10000;

    private final List<Registration<?, ?>> mRegistrations = new ArrayList<>();
    private FragmentManager mFragmentManager;

    /** Fragment.Host cannot be rebuilt from saved state, so a re-created activity starts without its old fragments (the pager adds them again). */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    public FragmentManager getSupportFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mFragmentManager;
    }

    /** May be called before the activity is created (field initialisers, constructor): it only records the contract and callback. */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        final int requestCode = FIRST_LAUNCHER_REQUEST_CODE + mRegistrations.size();
        mRegistrations.add(new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(FragmentActivity.this, input), requestCode);
            }
        };
    }

    /** Hands a launcher's result to its callback; other request codes are the app's own. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_LAUNCHER_REQUEST_CODE;
        if (index >= 0 && index < mRegistrations.size()) {
            mRegistrations.get(index).deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}

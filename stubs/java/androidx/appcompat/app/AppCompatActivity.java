// Stand-in for AndroidX AppCompat AppCompatActivity: hands on to FragmentActivity (over android.app.Activity). Only the members the app calls.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}

// Stand-in for AndroidX WorkManager ListenableWorker and its Result: the base of Worker, run by the WorkManager stand-in. Only the members the app's worker calls.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context mAppContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public static final class Result {

        private Result() {
        }

        public static Result success() {
            return new Result();
        }

        public static Result failure() {
            return new Result();
        }
    }
}

// Stand-in for AndroidX WorkManager Worker: its doWork() is called by the WorkManager stand-in on the calling thread. Only the members the app calls.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}

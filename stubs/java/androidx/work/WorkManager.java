// Stand-in for AndroidX WorkManager: runs an enqueued worker's doWork() at once on the calling thread and keeps a WorkInfo per unique name; lookups answer completed Guava futures. Only the members the app calls.
package androidx.work;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkManager {

    private static final String TAG = "WorkManager";
    private static WorkManager sInstance;

    private final Context mContext;
    private final Map<String, WorkInfo> mWorkByName = new LinkedHashMap<>();

    private WorkManager(Context context) {
        mContext = context;
    }

    /** One per Application: a new Application (as each Robolectric test makes) gets a new, empty one. */
    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new WorkManager(appContext);
        }
        return sInstance;
    }

    /** KEEP leaves uncancelled work under the name alone; otherwise the worker runs once now and its work stays ENQUEUED, as periodic work does between runs. */
    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy, PeriodicWorkRequest periodicWork) {
        WorkInfo existing = mWorkByName.get(uniqueWorkName);
        if (existingPeriodicWorkPolicy == ExistingPeriodicWorkPolicy.KEEP && existing != null && existing.mState != WorkInfo.State.CANCELLED) {
            return;
        }
        mWorkByName.put(uniqueWorkName, new WorkInfo(periodicWork.mTags));
        Worker worker;
        try {
            worker = (Worker) periodicWork.mWorkerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + periodicWork.mWorkerClass, e);
        }
        try {
            worker.doWork();
        } catch (RuntimeException e) {
            // WorkManager catches a worker's failure and logs it; the app goes on.
            Log.e(TAG, "Work " + uniqueWorkName + " failed", e);
        }
    }

    public ListenableFuture<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (WorkInfo info : mWorkByName.values()) {
            if (info.mTags.contains(tag)) {
                infos.add(info);
            }
        }
        return Futures.immediateFuture(infos);
    }

    public void cancelAllWorkByTag(String tag) {
        for (WorkInfo info : mWorkByName.values()) {
            if (info.mTags.contains(tag)) {
                info.mState = WorkInfo.State.CANCELLED;
            }
        }
    }
}

// Stand-in for AndroidX WorkManager PeriodicWorkRequest: the worker class and tags that the WorkManager stand-in runs and keeps. Only the members the app calls.
package androidx.work;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {

    final Class<? extends ListenableWorker> mWorkerClass;
    final List<String> mTags;

    private PeriodicWorkRequest(Class<? extends ListenableWorker> workerClass, List<String> tags) {
        mWorkerClass = workerClass;
        mTags = tags;
    }

    public static final class Builder {

        private final Class<? extends ListenableWorker> mWorkerClass;
        private final List<String> mTags = new ArrayList<>();

        /** The interval is not kept: the stand-in runs the worker once, when it is enqueued. */
        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            mWorkerClass = workerClass;
        }

        public Builder addTag(String tag) {
            mTags.add(tag);
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(mWorkerClass, new ArrayList<>(mTags));
        }
    }
}

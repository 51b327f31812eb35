// Stand-in for AndroidX WorkManager WorkInfo: the state of one enqueued work, kept by the WorkManager stand-in. Only the members the app calls.
package androidx.work;

import java.util.List;

public final class WorkInfo {

    final List<String> mTags;
    State mState = State.ENQUEUED;

    WorkInfo(List<String> tags) {
        mTags = tags;
    }

    public State getState() {
        return mState;
    }

    public enum State {
        ENQUEUED,
        CANCELLED
    }
}

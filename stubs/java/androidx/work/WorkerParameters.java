// Stand-in for AndroidX WorkManager WorkerParameters: handed to a worker's (Context, WorkerParameters) constructor by the WorkManager stand-in. Only the members the app calls.
package androidx.work;

public final class WorkerParameters {

    WorkerParameters() {
    }
}

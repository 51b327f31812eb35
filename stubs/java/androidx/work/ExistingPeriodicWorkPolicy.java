// Stand-in for AndroidX WorkManager ExistingPeriodicWorkPolicy: what enqueueUniquePeriodicWork does with work already under the name. Only the members the app calls.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP
}

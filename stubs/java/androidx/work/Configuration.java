// Stand-in for AndroidX WorkManager Configuration and Configuration.Provider: built by the app; the WorkManager stand-in logs nothing, so it reads none of it. Only the members the app calls.
package androidx.work;

public final class Configuration {

    private Configuration() {
    }

    public interface Provider {
        Configuration getWorkManagerConfiguration();
    }

    public static final class Builder {

        public Builder setMinimumLoggingLevel(int loggingLevel) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}

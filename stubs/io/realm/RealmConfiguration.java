// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

/**
 * Settings of the default Realm. The store lives in memory for the life of the process, so there
 * is never a schema migration and no UI-thread check: the flags are recorded but change nothing.
 */
public class RealmConfiguration {
    private final boolean deleteRealmIfMigrationNeeded;
    private final boolean allowWritesOnUiThread;

    private RealmConfiguration(Builder builder) {
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        allowWritesOnUiThread = builder.allowWritesOnUiThread;
    }

    public static class Builder {
        private boolean deleteRealmIfMigrationNeeded;
        private boolean allowWritesOnUiThread;

        /** As in Realm, Realm.init(Context) must have been called first. */
        public Builder() {
            if (!Realm.isInitialized()) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            allowWritesOnUiThread = allow;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

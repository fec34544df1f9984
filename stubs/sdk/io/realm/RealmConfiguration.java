/**
 * Stand-in for the Realm configuration. The Realm stand-in keeps plain JSON rows in one file, so
 * there is no schema to migrate and no thread rule to set: the settings are accepted and not kept.
 */
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

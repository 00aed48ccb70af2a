// Stand-in for io.realm.RealmConfiguration (Realm's native core does not run here): the file
// name, schema version and migration policy of a store.
package io.realm;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    /**
     * schemaVersion and deleteIfMigrationNeeded are kept but never read in this stub, whereas
     * Realm uses them to migrate or delete an outdated file.
     */
    final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private boolean deleteIfMigrationNeeded;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

// Stand-in for io.realm.RealmConfiguration (Realm's native core does not run here): the file
// name, schema version and migration policy of a store.
package io.realm;

public class ac {
    final String name;
    final long schemaVersion;
    final boolean deleteIfMigrationNeeded;

    private ac(a_2 builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    /** RealmConfiguration.Builder. */
    public static class a_2 {
        private String name = "default.realm";
        private long schemaVersion;
        private boolean deleteIfMigrationNeeded;

        /** name */
        public a_2 a(String name) {
            this.name = name;
            return this;
        }

        /** schemaVersion */
        public a_2 a(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** deleteRealmIfMigrationNeeded */
        public a_2 a() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        /** build */
        public ac b() {
            return new ac(this);
        }
    }
}

// Stand-in for io.realm.RealmObject (Realm's native core does not run here): the base class of
// stored entities.
package io.realm;

/**
 * This class is empty, whereas Realm's RealmObject has isValid, isManaged and deleteFromRealm.
 */
public abstract class RealmObject {
}

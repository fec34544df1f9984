/** Stand-in for the Realm model base class: marks classes the Realm stand-in can store. */
package io.realm;

public abstract class RealmObject {
}

/** Stand-in for Realm query results: a plain list of detached copies. */
package io.realm;

import java.util.ArrayList;

/**
 * A mutable list, unlike Realm's live read-only results.
 */
public class RealmResults<E> extends ArrayList<E> {
}

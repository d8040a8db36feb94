// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

/** `realm.where<Deck>()` is `realm.where(Deck::class.java)`. */
inline fun <reified T : RealmObject> Realm.where(): RealmQuery<T> = this.where(T::class.java)

/*
 * Caches results of the abstract create per key in the map held by store, locking on that map so
 * concurrent lookups for a missing key call create once. Other constructors put a host or bundle
 * in store instead; release needs an o1_2 host.
 */
package app.cache

import android.content.Context
import android.os.Bundle
import q3.l1_2
import q3.o1_2
import q3.t0
import q3.u1_2
import s2.y_2
import x2.a_2
import y5.b_2

abstract class MemoizingCache private constructor(val store : Any) : u1_2 {

	/**
	 * Type 1 keeps insertion order; every other value gives a plain HashMap.
	 */
	constructor(type:Int) : this(when (type) {
		0 -> HashMap<Any?, Any?>()
		1 -> LinkedHashMap<Any?, Any?>()
		else -> HashMap<Any?, Any?>()
	})

	constructor(host : o1_2) : this(host as Any){
		y_2.g(host)
	}

	constructor(key : String?, data : Bundle)  : this(data)

	abstract fun create(key:Any?):Any?

	open fun getOrCreate(key:Any?): Any?{
		val map = store as HashMap<Any?, Any?>
		return synchronized(map){
			// containsKey rather than a null check, so a null result from create is cached and not
			// recomputed.
			if(map.containsKey(key)) map[key]
			else create(key).also {
				map[key] = it
			}
		}
	}

	open fun release() {
		val component = (store as o1_2).s
		o1_2.l(component)
		component.i()
	}

	override fun e(): a_2 =  throw NullPointerException()
	override fun a(): t0 =  throw NullPointerException()
	override fun d(): Context = throw NullPointerException()
	override fun b(): l1_2 =  throw NullPointerException()
	override fun c(): b_2 = throw NullPointerException()
}

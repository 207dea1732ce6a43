package app.tv

import android.os.Bundle
import app.cache.MemoizingCache

/**
 * A [MemoizingCache] whose type must not be empty.
 */
open class TypedPayload(type: String, store: Bundle) : MemoizingCache(type, store) {
    /**
     * Throws IllegalArgumentException after the superclass constructor has run.
     */
    init {
        require(type.isNotEmpty()) { "type should not be empty" }
    }

    /**
     * The value the payload's bundle holds under [key].
     */
    override fun create(key: Any?): Any? = (store as Bundle).get(key as String?)
}

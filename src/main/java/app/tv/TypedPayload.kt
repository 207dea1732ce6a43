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
}

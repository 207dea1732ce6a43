/*
 * Builds strings, wraps maps and converts between small 1-based integer codes and names, all as
 * static helpers on a singleton with no shared state. The string helpers either start a fresh
 * StringBuilder or append to the caller's builder, which then keeps the added text. The name
 * mappers turn codes into names, and the parse functions turn names back into codes. Unknown codes
 * and names end in an exception. The null-check helpers take an int flag, where 0 means null, and
 * throw NullPointerException.
 */
package app.util

import app.factory.IndexedFactory
import app.provider.IndexedProvider
import format.IntLabelFormatter
import java.util.Collections
import kotlin.jvm.internal.Intrinsics

object CommonHelpers {

    /**
     * Mutates the caller's builder, so the result includes any earlier contents: with sb holding
     * "a", text "b" and ',' it returns "ab,", and sb keeps "ab,".
     */
    @JvmStatic
    fun appendStringAndChar(
        sb: StringBuilder,
        text: String,
        separator: Char
    ): String {
        sb.append(text).append(separator)
        return sb.toString()
    }

    @JvmStatic
    fun concatWithInt(
        prefix: String,
        value: Int,
        suffix: String
    ): String {
        // Appends value in decimal with its sign: ("id=", -5, ";") gives "id=-5;".
        return StringBuilder(prefix).append(value).append(suffix).toString()
    }

    @JvmStatic
    fun concat2(a: String, b: String): String {
        return StringBuilder(a).append(b).toString()
    }

    @JvmStatic
    fun concatThree(a: String, b: String, c: String): String {
        val sb = StringBuilder(a)
        sb.append(b).append(c)
        return sb.toString()
    }

    @JvmStatic
    fun concatBuilder(
        prefix: String,
        sb: StringBuilder
    ): String {
        // Copies the builder's current text into a new builder, so sb itself is left unchanged.
        val result = StringBuilder(prefix)
        result.append(sb)
        return result.toString()
    }

    /**
     * Like appendStringAndChar, this grows the caller's builder, so repeated calls on one builder
     * accumulate text.
     */
    @JvmStatic
    fun appendThree(
        sb: StringBuilder,
        a: String,
        b: String,
        c: String
    ): String {
        sb.append(a)
        sb.append(b)
        sb.append(c)
        return sb.toString()
    }

    /**
     * Returns the builder instead of a String so the caller can keep appending: (42L, "[", "]")
     * gives a builder holding "[42]".
     */
    @JvmStatic
    fun buildLongString(
        value: Long,
        prefix: String,
        suffix: String
    ): StringBuilder {
        val sb = StringBuilder(prefix)
        sb.append(value)
        return sb.append(suffix)
    }

    // Accepts only the 1-based ordinals 1..4 and returns them unchanged.
    @JvmStatic
    fun toSectionIndex(value: Int): Int {
        // An out-of-range value such as 0 or 5 throws NullPointerException, as the name mappers
        // below do.
        return when (value) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun classMapFromIndexed(
        key: Class<*>,
        factory: IndexedFactory
    ): HashMap<Class<*>, IndexedFactory> {
        // Returns a mutable single-entry map that the caller can extend.
        val map = HashMap<Class<*>, IndexedFactory>()
        map[key] = factory
        return map
    }

    @JvmStatic
    fun classMapFromProvider(
        key: Class<*>,
        provider: IndexedProvider
    ): HashMap<Class<*>, IndexedProvider> {
        val map = HashMap<Class<*>, IndexedProvider>()
        map[key] = provider
        return map
    }

    @JvmStatic
    fun <K : Any, V : Any> unmodifiableCopy(map: HashMap<K, V>): Map<K, V> {
        // Copying first means later changes to the source map do not show through the view, and
        // writes to the returned map throw UnsupportedOperationException.
        return Collections.unmodifiableMap(HashMap(map))
    }

    @JvmStatic
    fun <K : Any, V : Any> createIndexed(
        map: HashMap<K, V>,
        index: Int
    ): IndexedFactory {
        val copy = Collections.unmodifiableMap(HashMap(map))
        return IndexedFactory(index)
    }

    @JvmStatic
    fun <K : Any, V : Any> createProvider(
        map: HashMap<K, V>,
        index: Int
    ): IndexedProvider {
        val copy = Collections.unmodifiableMap(HashMap(map))
        return IndexedProvider(index)
    }

    // A flag of 0 means the checked value was null.
    @JvmStatic
    fun throwNullArgument(value: Int) {
        if (value == 0) {
            // Any nonzero flag returns without side effects.
            Intrinsics.throwJavaNpe()
        }
    }

    // A flag of 0 means the parameter [name] was null; the message names the calling method.
    @JvmStatic
    fun throwNullParameter(value: Int, name: String) {
        if (value == 0) {
            // The first loop finds an Intrinsics frame, the second skips past the whole run. With
            // none on the stack, the frames of this helper are skipped instead.
            val stack = Thread.currentThread().stackTrace
            val intrinsicsClassName = Intrinsics::class.java.name
            var i = 0
            while (i < stack.size) {
                if (stack[i].className == intrinsicsClassName) break
                i++
            }
            // Example: for a stack of [Thread.getStackTrace, CommonHelpers.throwNullParameter,
            // Caller.run] with no Intrinsics frame, i stops at index 1 and then moves past the
            // helper frame to 2, Caller.run. The next loop leaves it there.
            if (i == stack.size) {
                val ownClassName = CommonHelpers::class.java.name
                i = 0
                while (i < stack.size && stack[i].className != ownClassName) i++
                while (i < stack.size && stack[i].className == ownClassName) i++
            }
            while (i < stack.size) {
                if (stack[i].className != intrinsicsClassName) break
                i++
            }
            // The first frame after the skipped frames is the method whose parameter was null.
            val frame = stack[i]
            // For that example with name "id", the message reads "Parameter specified as non-null
            // is null: method Caller.run, parameter id".
            val message = IntLabelFormatter.concatToBuilder(
                "Parameter specified as non-null is null: method ",
                frame.className,
                ".",
                frame.methodName,
                ", parameter "
            ).append(name).toString()
            Intrinsics.throwJavaNpe(message)
        }
    }

    @JvmStatic
    fun appendFour(
        sb: StringBuilder,
        a: String,
        b: String,
        c: String,
        d: String
    ) {
        // Returns nothing, so the caller reads the result from sb.
        sb.append(a)
        sb.append(b)
        sb.append(c)
        sb.append(d)
    }

    @JvmStatic
    fun <K : Any, V : Any> copyMap(map: HashMap<K, V>) {
        Collections.unmodifiableMap(HashMap(map))
    }

    @JvmStatic
    fun concatPair(a: String, b: String): String {
        return a + b
    }

    @JvmStatic
    fun concatTriple(a: String, b: String, c: String): String {
        val sb = StringBuilder(a)
        sb.append(b)
        sb.append(c)
        return sb.toString()
    }

    // Maps a 1-based landing section ordinal to its name.
    @JvmStatic
    fun landingSectionName(value: Int): String {
        // This is the inverse of parseLandingSection: code 2 gives "YOUTUBE", and parsing
        // "YOUTUBE" gives 2.
        return when (value) {
            1 -> "CONTENT"
            2 -> "YOUTUBE"
            3 -> "LOCAL"
            else -> throw NullPointerException()
        }
    }

    // Maps a 1-based player mode ordinal to its name.
    @JvmStatic
    fun playerModeName(value: Int): String {
        return when (value) {
            1 -> "OFF"
            2 -> "SELECTING"
            3 -> "DICTIONARY"
            else -> throw NullPointerException()
        }
    }

    // Maps a 1-based playback source ordinal to its name.
    @JvmStatic
    fun playbackSourceName(value: Int): String {
        return when (value) {
            1 -> "PLAY"
            2 -> "DIRECT"
            3 -> "UNKNOWN"
            else -> throw NullPointerException()
        }
    }

    // Maps a 1-based recommendation filter ordinal to its lowercase key.
    @JvmStatic
    fun youtubeFilterName(value: Int): String {
        // These keys are lowercase, but parseYoutubeFilter matches only uppercase names, so
        // parsing "series" throws IllegalArgumentException, while "SERIES" gives 2.
        return when (value) {
            1 -> "all"
            2 -> "series"
            3 -> "creators"
            4 -> "trailers"
            5 -> "documentaries"
            6 -> "talks"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun parseLandingSection(name: String?): Int {
        // Null gets a NullPointerException before any matching is tried. Matching is exact and
        // case-sensitive, so "content" is rejected.
        if (name == null) {
            throw NullPointerException("Name is null")
        }
        // Any other name throws IllegalArgumentException with the unmatched name appended to the
        // message.
        return when (name) {
            "CONTENT" -> 1
            "YOUTUBE" -> 2
            "LOCAL" -> 3
            else -> throw IllegalArgumentException(
                "No enum constant com.zenritor.tv.TvPlayerActivity.LandingSection." + name
            )
        }
    }

    @JvmStatic
    fun parseYoutubeFilter(name: String?): Int {
        if (name == null) {
            throw NullPointerException("Name is null")
        }
        // The codes follow the same 1..6 order as youtubeFilterName, so "TALKS" gives 6.
        return when (name) {
            "ALL" -> 1
            "SERIES" -> 2
            "CREATORS" -> 3
            "TRAILERS" -> 4
            "DOCUMENTARIES" -> 5
            "TALKS" -> 6
            else -> throw IllegalArgumentException(
                "No enum constant com.zenritor.tv.TvPlayerActivity.YoutubeRecommendationFilter." + name
            )
        }
    }
}
